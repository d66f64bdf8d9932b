// Stand-in for the Bukkit API (not the real server): only the members Plugin1 calls.
package org.bukkit;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public interface World {
    String getName();

    Block getBlockAt(int x, int y, int z);

    Chunk[] getLoadedChunks();

    int getMinHeight();

    int getMaxHeight();

    List<Player> getPlayers();
}
