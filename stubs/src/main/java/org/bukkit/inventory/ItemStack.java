// Stand-in for the Bukkit API (not the real server): only the members Plugin1 calls.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Equality is identity here; Bukkit's ItemStack compares type, amount and meta.
 */
public class ItemStack {
    private final Material type;
    private ItemMeta meta = new Meta();

    public ItemStack(Material type) {
        this.type = type;
    }

    public Material getType() {
        return type;
    }

    /** A copy: changes to it count once setItemMeta hands it back. */
    public ItemMeta getItemMeta() {
        return meta.clone();
    }

    /**
     * A null meta throws here; Bukkit accepts null to clear the meta.
     */
    public boolean setItemMeta(ItemMeta itemMeta) {
        this.meta = itemMeta.clone();
        return true;
    }

    @Override
    public String toString() {
        String name = meta.getDisplayName();
        return type + (name == null ? "" : " \"" + name + "\"")
                + (meta.getLore() == null ? "" : " " + meta.getLore());
    }

    private static final class Meta implements ItemMeta {
        private String displayName;
        private List<String> lore;

        @Override
        public String getDisplayName() {
            return displayName;
        }

        @Override
        public void setDisplayName(String name) {
            this.displayName = name;
        }

        @Override
        public List<String> getLore() {
            return lore;
        }

        @Override
        public void setLore(List<String> lore) {
            this.lore = lore == null ? null : new ArrayList<>(lore);
        }

        @Override
        public Meta clone() {
            Meta copy = new Meta();
            copy.displayName = displayName;
            copy.setLore(lore);
            return copy;
        }
    }
}
