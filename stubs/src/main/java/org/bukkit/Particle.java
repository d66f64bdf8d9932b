// Stand-in for the Bukkit API (not the real server): only the members Plugin1 calls.
package org.bukkit;

public enum Particle {
    FLAME, HEART, CLOUD, SMOKE_NORMAL, VILLAGER_HAPPY
}
