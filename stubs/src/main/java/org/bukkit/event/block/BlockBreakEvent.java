// Stand-in for the Bukkit API (not the real server): only the members Plugin1 calls.
package org.bukkit.event.block;

import org.bukkit.block.Block;

/** Plugin1 listens for it and does nothing; the stand-in never fires it. */
public class BlockBreakEvent extends BlockEvent {
    public BlockBreakEvent(Block theBlock) {
        super(theBlock);
    }
}
