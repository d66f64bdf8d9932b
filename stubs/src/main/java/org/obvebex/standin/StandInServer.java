// Stand-in for a Paper/Bukkit server (not the real one): the console server that runs Plugin1.
package org.obvebex.standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.BlockRedstoneEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * A console server: it loads plugin jars, enables them, and runs console lines until "stop" or the
 * end of input. A line is a server command or a verb that acts as a player or as the world; the
 * clock advances one tick after each line. The plugin's data folder is plugins/&lt;name&gt;/ under
 * the server's folder. -Dbukkit.version=... sets the version that Bukkit.getBukkitVersion() reports.
 */
public final class StandInServer implements Server {
    static final String VERBS = "join <player> [op] [creative] | tp <player> <x> <y> <z> [world]"
            + " | as <player> <command> | place <player> <x> <y> <z> <MATERIAL>"
            + " | setblock <world> <x> <y> <z> <MATERIAL> | block <world> <x> <y> <z>"
            + " | power <world> <x> <y> <z> <old> <new> | interact <player> <x> <y> <z> [ITEM]"
            + " | click <player> <slot> | tick [n] | stop";

    final PrintStream out;
    /** The server's main thread: the one that built it and reads its console. */
    final Thread primaryThread = Thread.currentThread();
    private final File folder;
    private final Scheduler scheduler = new Scheduler();
    private final Events events = new Events();
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final ConsoleCommandSender console = new ConsoleCommandSender() {
        @Override
        public void sendMessage(String message) {
            out.println(message);
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }
    };

    public StandInServer(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        for (String name : List.of("world", "world_nether", "world_the_end")) {
            worlds.put(name, new StandInWorld(name, this));
        }
        Bukkit.setServer(this);
    }

    /** Starts a server in the working directory with the plugin jars given, and reads the console. */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File(System.getProperty("user.dir")), System.out);
        for (String jar : args) {
            server.loadJar(new File(jar));
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && server.run(line)) {
            // each line has run
        }
        server.stop();
    }

    /** Loads a plugin jar as a server does: plugin.yml from the jar, and a class loader over it. */
    public JavaPlugin loadJar(File jar) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
        return load(loader, loader.findResource("plugin.yml"));
    }

    /** Loads the plugin whose plugin.yml the class loader holds, as tests do from the classpath. */
    public JavaPlugin load(ClassLoader loader) throws Exception {
        return load(loader, loader.getResource("plugin.yml"));
    }

    private JavaPlugin load(ClassLoader loader, URL pluginYml) throws Exception {
        PluginDescriptionFile description;
        try (InputStream in = pluginYml.openStream()) {
            description = new PluginDescriptionFile(in);
        }
        JavaPlugin plugin = Class.forName(description.getMain(), true, loader).asSubclass(JavaPlugin.class)
                .getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(folder, "plugins/" + description.getName()),
                logger(description.getName()));
        // Only the name and usage of each plugin.yml command are kept, so aliases that a real
        // server would register are not dispatched here.
        description.getCommands().forEach((name, values) -> commands.put(name.toLowerCase(),
                (PluginCommand) new PluginCommand(name, plugin).setUsage((String) values.get("usage"))));
        plugins.add(plugin);
        plugin.getLogger().info("Enabling " + description.getName() + " v" + description.getVersion());
        try {
            // Only onEnable is called; a real server calls onLoad on each plugin before enabling
            // it, which this loader skips.
            plugin.onEnable();
        } catch (Throwable e) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while enabling " + description.getName(), e);
        }
        return plugin;
    }

    private Logger logger(String pluginName) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                out.println("[" + record.getLevel() + "] [" + pluginName + "] " + record.getMessage());
                if (record.getThrown() != null) {
                    record.getThrown().printStackTrace(out);
                }
            }

            @Override
            public void flush() {
                out.flush();
            }

            @Override
            public void close() {
                // the server's stream stays open
            }
        });
        return logger;
    }

    /** Runs one console line, then advances the clock one tick; false once the line is "stop". */
    public boolean run(String line) {
        String[] w = line.trim().split("\\s+");
        try {
            switch (w[0].toLowerCase()) {
                case "" -> {
                    return true;
                }
                case "stop" -> {
                    return false;
                }
                case "join" -> join(w);
                case "tp" -> player(w[1]).teleport(new Location(
                        w.length > 5 ? world(w[5]) : player(w[1]).getWorld(), num(w[2]), num(w[3]), num(w[4])));
                case "as" -> dispatchCommand(player(w[1]), String.join(" ", Arrays.copyOfRange(w, 2, w.length)));
                case "place" -> place(player(w[1]), player(w[1]).getWorld().getBlockAt(num(w[2]), num(w[3]), num(w[4])),
                        Material.valueOf(w[5]));
                case "setblock" -> block(w).setType(Material.valueOf(w[5]));
                case "block" -> out.println(w[1] + " " + w[2] + " " + w[3] + " " + w[4] + ": " + block(w).getType());
                case "power" -> events.callEvent(new BlockRedstoneEvent(block(w), num(w[5]), num(w[6])));
                case "interact" -> events.callEvent(new PlayerInteractEvent(player(w[1]),
                        w.length > 5 ? new ItemStack(Material.valueOf(w[5])) : null,
                        player(w[1]).getWorld().getBlockAt(num(w[2]), num(w[3]), num(w[4]))));
                case "click" -> click(player(w[1]), num(w[2]));
                case "tick" -> {
                    for (int i = w.length > 1 ? num(w[1]) : 1; i > 0; i--) {
                        scheduler.tick();
                    }
                }
                default -> dispatchCommand(console, line.trim());
            }
        } catch (RuntimeException e) {
            out.println("Could not run '" + line.trim() + "': " + e + "\nConsole verbs: " + VERBS);
        }
        // The clock advances only here and through the tick verb, one tick per console line, even
        // after an error or an unknown command; a real server ticks about twenty times a second
        // whether or not input arrives.
        scheduler.tick();
        return true;
    }

    /** Disables the plugins and stops the clock. */
    public void stop() {
        out.println("Stopping server");
        // Plugins are disabled in the order they were loaded; a real server disables them in
        // reverse order.
        for (JavaPlugin plugin : plugins) {
            try {
                plugin.onDisable();
            } catch (Throwable e) {
                plugin.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), e);
            }
        }
        scheduler.shutdown();
    }

    private void join(String[] w) {
        List<String> flags = Arrays.asList(w);
        StandInPlayer player = new StandInPlayer(this, w[1], flags.contains("op"),
                flags.contains("creative") ? GameMode.CREATIVE : GameMode.SURVIVAL, new Location(world("world"), 0, 64, 0));
        players.put(w[1], player);
        out.println(w[1] + " joined the game");
        events.callEvent(new PlayerJoinEvent(player));
    }

    void quit(StandInPlayer player) {
        players.remove(player.getName());
        out.println(player.getName() + " left the game");
    }

    /** Places the block as the player; a cancelled placement puts the old block back. */
    private void place(StandInPlayer player, Block block, Material type) {
        Material old = block.getType();
        block.setType(type);
        BlockPlaceEvent event = new BlockPlaceEvent(block, player);
        events.callEvent(event);
        if (event.isCancelled()) {
            block.setType(old);
        }
    }

    /** Clicks a slot of the player's open inventory; unless the click is cancelled, the item is taken. */
    private void click(StandInPlayer player, int slot) {
        InventoryView view = player.getOpenView();
        if (view == null) {
            out.println(player.getName() + " has no inventory open");
            return;
        }
        InventoryClickEvent event = new InventoryClickEvent(view, slot);
        events.callEvent(event);
        ItemStack item = view.getItem(slot);
        if (!event.isCancelled() && item != null) {
            view.getTopInventory().setItem(slot, null);
            player.print("took", item.toString());
        }
    }

    private StandInPlayer player(String name) {
        StandInPlayer player = players.get(name);
        if (player == null) {
            throw new IllegalArgumentException("no player " + name + " is online");
        }
        return player;
    }

    private World world(String name) {
        World world = worlds.get(name);
        if (world == null) {
            throw new IllegalArgumentException("no world " + name + "; the worlds are " + worlds.keySet());
        }
        return world;
    }

    private Block block(String[] w) {
        return world(w[1]).getBlockAt(num(w[2]), num(w[3]), num(w[4]));
    }

    private static int num(String text) {
        return Integer.parseInt(text);
    }

    @Override
    public String getBukkitVersion() {
        return System.getProperty("bukkit.version", "1.20.4-R0.1-SNAPSHOT");
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        // A copy taken now, so it does not show later joins or quits, unlike the live read-only
        // view that a real server returns.
        return List.copyOf(players.values());
    }

    @Override
    public List<World> getWorlds() {
        return List.copyOf(worlds.values());
    }

    @Override
    public PluginManager getPluginManager() {
        return events;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = (commandLine.startsWith("/") ? commandLine.substring(1) : commandLine).split(" ");
        // Only commands from loaded plugin.yml files are known; vanilla server commands fall
        // through to the unknown command message.
        PluginCommand command = getPluginCommand(parts[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        return command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    @Override
    public BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags) {
        // Colour, style and flags are ignored; only the title is kept and printed.
        return new StandInBossBar(title);
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        // The holder is dropped and the size is not checked; Bukkit rejects a size that is not a
        // multiple of 9 from 9 to 54.
        return new StandInInventory(size, title);
    }
}
