// Stand-in for the Bukkit API (not the real server): only the members Plugin1 calls.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public interface HumanEntity extends Entity {
    GameMode getGameMode();

    InventoryView openInventory(Inventory inventory);
}
