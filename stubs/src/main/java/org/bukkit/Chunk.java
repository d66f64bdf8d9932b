// Stand-in for the Bukkit API (not the real server): only the members Plugin1 calls.
package org.bukkit;

import org.bukkit.block.Block;

public interface Chunk {
    int getX();

    int getZ();

    World getWorld();

    /** x and z run from 0 to 15 inside the chunk; y is the world's height. */
    Block getBlock(int x, int y, int z);
}
