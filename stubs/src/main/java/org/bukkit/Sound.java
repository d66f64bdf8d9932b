// Stand-in for the Bukkit API (not the real server): only the members Plugin1 calls.
package org.bukkit;

public enum Sound {
    BLOCK_NOTE_BLOCK_BASS, ENTITY_ENDERMAN_TELEPORT, ENTITY_VILLAGER_NO
}
