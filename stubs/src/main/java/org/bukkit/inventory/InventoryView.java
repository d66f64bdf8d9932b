// Stand-in for the Bukkit API (not the real server): only the members Plugin1 calls.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public interface InventoryView {
    String getTitle();

    HumanEntity getPlayer();

    Inventory getTopInventory();

    ItemStack getItem(int slot);
}
