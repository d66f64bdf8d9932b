// Stand-in for a Paper/Bukkit server (not the real one): the console server that runs Plugin1.
package org.obvebex.standin;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;

/** A boss bar; showing it to a player, and taking it away, is printed with the player's name. */
final class StandInBossBar implements BossBar {
    private final Set<Player> players = new HashSet<>();
    private String title;

    StandInBossBar(String title) {
        this.title = title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void addPlayer(Player player) {
        players.add(player);
        ((StandInPlayer) player).print("bossbar", title);
    }

    @Override
    public void removePlayer(Player player) {
        if (players.remove(player)) {
            ((StandInPlayer) player).print("bossbar", "removed");
        }
    }
}
