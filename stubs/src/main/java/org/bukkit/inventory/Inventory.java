// Stand-in for the Bukkit API (not the real server): only the members Plugin1 calls.
package org.bukkit.inventory;

public interface Inventory {
    int getSize();

    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);
}
