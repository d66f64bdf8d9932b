// Stand-in for the Bukkit API (not the real server): only the members Plugin1 calls.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

/** One block of a world; two blocks are equal when they stand at the same place. */
public interface Block {
    Material getType();

    void setType(Material type);

    World getWorld();

    Location getLocation();

    int getX();

    int getY();

    int getZ();
}
