// Stand-in for the Bukkit API (not the real server): only the members Plugin1 calls.
package org.bukkit.boss;

import org.bukkit.entity.Player;

public interface BossBar {
    void setTitle(String title);

    void addPlayer(Player player);

    void removePlayer(Player player);
}
