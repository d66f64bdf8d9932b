// Stand-in for the Bukkit API (not the real server): only the members Plugin1 calls.
package org.bukkit.inventory;

public interface InventoryHolder {
}
