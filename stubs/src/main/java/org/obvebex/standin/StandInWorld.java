// Stand-in for a Paper/Bukkit server (not the real one): the console server that runs Plugin1.
package org.obvebex.standin;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

/**
 * A world whose blocks live in memory, air where nothing was set, from y -64 up to 320. A chunk is
 * loaded once a block in it is set or a player stands in it.
 */
final class StandInWorld implements World {
    private final String name;
    private final StandInServer server;
    private final Map<Block, Material> blocks = new HashMap<>();
    private final Set<Chunk> loadedChunks = new HashSet<>();

    StandInWorld(String name, StandInServer server) {
        this.name = name;
        this.server = server;
        // Only chunk 0,0 counts as loaded at first, the chunk where joining players are placed.
        loadedChunks.add(new StandInChunk(this, 0, 0));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new StandInBlock(this, x, y, z);
    }

    @Override
    public Chunk[] getLoadedChunks() {
        return loadedChunks.toArray(new Chunk[0]);
    }

    void loadChunkAt(Location location) {
        // Chunks are only ever added, so every chunk a player has stood in or a block was set in
        // stays loaded for good, whereas a real server unloads chunks that no one is near.
        loadedChunks.add(new StandInChunk(this, location.getBlockX() >> 4, location.getBlockZ() >> 4));
    }

    @Override
    public int getMinHeight() {
        return -64;
    }

    @Override
    public int getMaxHeight() {
        return 320;
    }

    @Override
    public List<Player> getPlayers() {
        return server.getOnlinePlayers().stream().filter(player -> player.getWorld() == this)
                .map(Player.class::cast).toList();
    }

    @Override
    public String toString() {
        return name;
    }

    private record StandInBlock(StandInWorld world, int x, int y, int z) implements Block {
        @Override
        public Material getType() {
            return world.blocks.getOrDefault(this, Material.AIR);
        }

        @Override
        public void setType(Material type) {
            // As on a real server, the world may be changed from its main thread alone.
            if (Thread.currentThread() != world.server.primaryThread) {
                throw new IllegalStateException("Block changed off the main thread at " + getLocation());
            }
            if (y < world.getMinHeight() || y >= world.getMaxHeight()) {
                return;
            }
            if (type == Material.AIR) {
                world.blocks.remove(this);
            } else {
                world.blocks.put(this, type);
                world.loadChunkAt(getLocation());
            }
        }

        @Override
        public World getWorld() {
            return world;
        }

        @Override
        public Location getLocation() {
            return new Location(world, x, y, z);
        }

        @Override
        public int getX() {
            return x;
        }

        @Override
        public int getY() {
            return y;
        }

        @Override
        public int getZ() {
            return z;
        }
    }

    private record StandInChunk(StandInWorld world, int x, int z) implements Chunk {
        @Override
        public int getX() {
            return x;
        }

        @Override
        public int getZ() {
            return z;
        }

        @Override
        public World getWorld() {
            return world;
        }

        @Override
        public Block getBlock(int blockX, int y, int blockZ) {
            return world.getBlockAt((x << 4) + blockX, y, (z << 4) + blockZ);
        }
    }
}
