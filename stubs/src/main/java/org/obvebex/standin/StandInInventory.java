// Stand-in for a Paper/Bukkit server (not the real one): the console server that runs Plugin1.
package org.obvebex.standin;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** A chest-like inventory with a title, and the view of it that a player has open. */
final class StandInInventory implements Inventory {
    private final String title;
    private final ItemStack[] items;

    StandInInventory(int size, String title) {
        this.title = title;
        this.items = new ItemStack[size];
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public ItemStack getItem(int index) {
        return items[index];
    }

    @Override
    public void setItem(int index, ItemStack item) {
        items[index] = item;
    }

    InventoryView viewFor(HumanEntity player) {
        return new InventoryView() {
            @Override
            public String getTitle() {
                return title;
            }

            @Override
            public HumanEntity getPlayer() {
                return player;
            }

            @Override
            public Inventory getTopInventory() {
                return StandInInventory.this;
            }

            @Override
            public ItemStack getItem(int slot) {
                return StandInInventory.this.getItem(slot);
            }
        };
    }
}
