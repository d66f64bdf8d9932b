// Stand-in for a Paper/Bukkit server (not the real one): the console server that runs Plugin1.
package org.obvebex.standin;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/** A player that the console acts as; what reaches it is printed with its name. Ops hold every permission. */
final class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final UUID uuid;
    private final boolean op;
    private final GameMode gameMode;
    private Location location;
    private InventoryView openView;

    StandInPlayer(StandInServer server, String name, boolean op, GameMode gameMode, Location location) {
        this.server = server;
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.op = op;
        this.gameMode = gameMode;
        teleport(location);
    }

    void print(String tag, String text) {
        for (String line : text.split("\n")) {
            server.out.println("[" + tag + " " + name + "] " + line);
        }
    }

    void teleport(Location to) {
        this.location = to;
        ((StandInWorld) to.getWorld()).loadChunkAt(to);
    }

    InventoryView getOpenView() {
        return openView;
    }

    @Override
    public void sendMessage(String message) {
        print("to", message);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean hasPermission(String permission) {
        // Every permission, even one whose default is true, is denied to a non-op and granted to
        // an op; a real server checks each permission's default and any attachments.
        return op;
    }

    @Override
    public Location getLocation() {
        return location;
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public GameMode getGameMode() {
        return gameMode;
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        openView = ((StandInInventory) inventory).viewFor(this);
        print("inventory", openView.getTitle());
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            if (inventory.getItem(slot) != null) {
                print("inventory", "slot " + slot + ": " + inventory.getItem(slot));
            }
        }
        return openView;
    }

    @Override
    public void sendActionBar(Component message) {
        print("actionbar", message instanceof TextComponent text ? text.content() : message.toString());
    }

    @Override
    public void playSound(Location at, Sound sound, float volume, float pitch) {
        print("sound", sound.name());
    }

    @Override
    public void spawnParticle(Particle particle, Location at, int count, double offsetX, double offsetY,
            double offsetZ, double extra) {
        print("particles", particle + " x" + count + " at " + at.getBlockX() + " " + at.getBlockY() + " "
                + at.getBlockZ());
    }

    @Override
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        print("title", title + " | " + subtitle);
    }

    @Override
    public void kickPlayer(String message) {
        // Unlike a real server, kicking fires no kick or quit event here; the message is printed
        // and the player is dropped from the online list.
        print("kick", message);
        server.quit(this);
    }

    @Override
    public Spigot spigot() {
        return new Spigot() {
            @Override
            public void sendMessage(ChatMessageType position, BaseComponent... components) {
                print(position == ChatMessageType.ACTION_BAR ? "actionbar" : "to", BaseComponent.toLegacyText(components));
            }
        };
    }
}
