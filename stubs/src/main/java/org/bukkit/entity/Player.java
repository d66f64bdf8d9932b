// Stand-in for the Bukkit API (not the real server): only the members Plugin1 calls.
package org.bukkit.entity;

import net.kyori.adventure.audience.Audience;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;

/** A player; the action bar comes from Audience.sendActionBar, as on Paper. */
public interface Player extends HumanEntity, Audience {
    void playSound(Location location, Sound sound, float volume, float pitch);

    void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
            double offsetZ, double extra);

    void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);

    void kickPlayer(String message);

    Spigot spigot();

    class Spigot {
        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }
}
