// Stand-in for the Bukkit API (not the real server): only the members Plugin1 calls.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.ItemStack;

public class PlayerInteractEvent extends PlayerEvent implements Cancellable {
    private final ItemStack item;
    private final Block blockClicked;
    /**
     * A plain flag; Bukkit derives cancellation from the interacted-block result and sets item use
     * too.
     */
    private boolean cancel;

    public PlayerInteractEvent(Player who, ItemStack item, Block clickedBlock) {
        super(who);
        this.item = item;
        this.blockClicked = clickedBlock;
    }

    public ItemStack getItem() {
        return item;
    }

    public boolean hasBlock() {
        return blockClicked != null;
    }

    public Block getClickedBlock() {
        return blockClicked;
    }

    @Override
    public boolean isCancelled() {
        return cancel;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancel = cancel;
    }
}
