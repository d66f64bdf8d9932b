/*
 * Runs an anti-redstone plugin on a Bukkit server, with one class acting as event listener,
 * command executor and holder of every setting and in-memory counter. onEnable detects the
 * server's minor version, registers the listeners, copies config.yml into fields through
 * loadConfig, creates the LogManager and CircuitManager, binds the commands and then starts the
 * repeating tasks, and later steps rely on that order. Signal changes are timed per block
 * location, and a location that switches on or off too often inside the window is set to air,
 * while nearby players collect violations that can end in a kick. Placement of blocks counted as
 * redstone components can be cancelled or replaced, and loaded chunks can be scanned down to a
 * per-chunk limit. Commands and a small inventory menu change the fields and persist them with
 * savePluginConfig, and the handlers, commands and scheduled tasks all share the same plain fields
 * and maps.
 */
package org.obvebex.plugin1;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.BlockRedstoneEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.obvebex.plugin1.redstone.CircuitManager;
import org.obvebex.plugin1.utils.LogManager;

/**
 * This class is both the event listener and the command executor for its commands. Fields start at
 * the values below, and loadConfig overwrites them with every value that savePluginConfig writes.
 */
public class Plugin1 extends JavaPlugin implements Listener {

    /**
     * Master switch that the redstone, placement and interaction handlers check first. onEnable
     * and loadConfig copy it from enabled, and the on/off commands and the menu set both together,
     * so savePluginConfig writes it back under the enabled key.
     */
    private boolean antiRedstoneEnabled = false;
    /**
     * World names that the redstone, placement and interaction handlers and both scans skip,
     * matched exactly and case-sensitively against World.getName through List.contains. loadConfig
     * replaces the list with the disabled-worlds entries, and edits made by the world command stay
     * in memory until savePluginConfig writes them.
     */
    private List<String> disabledWorlds = new ArrayList<>();
    /**
     * Time in milliseconds of each player's last successful /hello, keyed by UUID; entries are
     * added on use and go away only when a reload clears the map.
     */
    private Map<UUID, Long> commandCooldowns = new HashMap<>();

    private File configFile;
    private FileConfiguration config;

    private boolean removeExistingRedstone = false; // Mặc định là false
    /**
     * Both scans keep this many components per loaded chunk and act on the rest; the maxperchunk
     * setting refuses values below 1, while a value read from max-per-chunk is taken as it is.
     */
    private int maxRedstonePerChunk = 20; // Số lượng redstone tối đa mỗi chunk
    private Set<Location> recentRedstoneActivities = new HashSet<>();

    /**
     * Keyed by player name and cleared on every reset-task run.
     */
    private Map<String, Integer> redstoneViolations = new HashMap<>();
    /**
     * Read from and saved under max-violations and ban-enabled and shown in the status list; the
     * kick check in recordViolation compares against kickThreshold.
     */
    private int maxViolationsBeforeBan = 5;
    private boolean banEnabled = false;

    /**
     * logToConsole gates the per-block log lines of autoScanRedstone and removeNearbyRedstone;
     * logToFile decides at enable whether setupLogging opens a file and is checked again before
     * each write.
     */
    private boolean logToConsole = true;
    private boolean logToFile = false;
    /**
     * Chat line that showWarning sends with each warning, whatever text the caller passes.
     * loadConfig turns & colour codes into §, and savePluginConfig turns § back into & so the file
     * keeps the & form.
     */
    private String warnMessage = ChatColor.RED + "Redstone usage is not allowed when Anti-Redstone is enabled!";
    /**
     * With kicks on, recordViolation kicks a player whose count reaches kickThreshold and shows
     * kickMessage; the kickthreshold setting refuses values below 1.
     */
    private boolean kickEnabled = false;
    private int kickThreshold = 3;
    private String kickMessage = "Anti-Redstone rule violation";

    private boolean playSound = true;
    /**
     * Bukkit Sound constant name that showEffects resolves with Sound.valueOf on each effect; a
     * name that matches nothing logs a warning for each nearby player each time and plays no
     * sound.
     */
    private String soundName = "ENTITY_ENDERMAN_TELEPORT";
    private boolean showParticles = true;

    /**
     * Used by autoScanRedstone: with replacement on, surplus components become replacementMaterial
     * instead of air, and with temporary replacement the original type comes back after
     * replacementDuration seconds, scheduled as duration times 20 ticks.
     */
    private boolean replacementEnabled = false;
    private Material replacementMaterial = Material.STONE;
    private boolean temporaryReplacement = false;
    private int replacementDuration = 30;

    /**
     * Auto-scan switch and world filter; an empty autoScanWorlds list lets the scan visit every
     * world that disabledWorlds does not exclude.
     */
    private boolean autoScanEnabled = false;
    private List<String> autoScanWorlds = new ArrayList<>();
    /**
     * Original material of each block that autoScanRedstone replaced temporarily, keyed by
     * location; the restore task removes the entry when it runs.
     */
    private Map<Location, Material> temporaryReplacements = new HashMap<>();

    private final String AUTHOR_NAME = "Quan";

    /**
     * Gates the admin message sent when the toggle limit removes a block. loadConfig does not read
     * it and savePluginConfig does not write it, so only the notifyactivity setting changes it and
     * a restart brings back true.
     */
    private boolean notifyAdminsOnRedstoneActivity = true;

    /**
     * Mirror of the enabled key; antiRedstoneEnabled is set from it after each load.
     */
    private boolean enabled = true;
    /**
     * logRedstoneActivity gates the debug lines for placements and interactions; notifyAdmins
     * gates the admin message after a kick and is flipped by the notify setting.
     */
    private boolean logRedstoneActivity = true;
    private boolean notifyAdmins = true;
    private int maxViolations = 5;
    /**
     * Minutes between clears of the violation counts. startViolationResetTask reads it once at
     * enable, so a value loaded later by a reload does not change the running period.
     */
    private int violationResetMinutes = 30;
    private boolean showEffects = true;
    /**
     * Particle that showEffects spawns; loadConfig forces FLAME on 1.18 and 1.19 while legacy
     * support is on.
     */
    private Particle particleType = Particle.FLAME;
    private boolean soundEffect = true;
    private Material replaceWithBlock = Material.AIR;
    private boolean preventBreaking = true;
    private int autoScanRadius = 10;
    /**
     * Seconds between auto-scan runs; startAutoScanTask reads it each time it reschedules itself,
     * so a new value takes effect after the wait already under way.
     */
    private int autoScanInterval = 300;
    private List<String> protectedWorlds = new ArrayList<>();

    /**
     * Keyed by UUID. Nothing counts in it: recordViolation counts in redstoneViolations.
     */
    private Map<UUID, Integer> playerViolations = new HashMap<>();

    /**
     * Per-location answers of isRedstoneComponentCached, with each entry's creation time kept in
     * cacheTimestamps; CACHE_EXPIRY_TIME of 60000 ms lets an answer be reused for one minute.
     */
    private final Map<Location, Boolean> redstoneComponentCache = new HashMap<>();
    private final long CACHE_EXPIRY_TIME = 60000;
    private final Map<Location, Long> cacheTimestamps = new HashMap<>();

    /**
     * Counters for the stats command. totalBlockedRedstone grows with each cancelled placement,
     * and totalRemovedRedstone with each block removed by the toggle limit or by
     * removeNearbyRedstone; the two scans do not add to it.
     */
    private int totalBlockedRedstone = 0;
    private int totalRemovedRedstone = 0;
    /**
     * Lifetime violation counts per player name and redstone event counts per world name, listed
     * by the stats command; they are held in memory only and start empty at each enable.
     */
    private Map<String, Integer> playerViolationStats = new HashMap<>();
    private Map<String, Integer> worldRedstoneStats = new HashMap<>();

    /**
     * Warning channels used by showWarning; no config key sets them. warningDuration is in seconds
     * and becomes warningDuration * 20 ticks, 100 ticks by default.
     */
    private boolean useActionBar = true;
    private boolean useBossBar = true;
    private boolean useTitle = false;
    private int warningDuration = 5;
    /**
     * One boss bar per player UUID, created at that player's first warning and reused by every
     * later one.
     */
    private final Map<UUID, BossBar> playerBossBars = new HashMap<>();

    private File logFile;
    /**
     * Append-mode writer opened by setupLogging when log-to-file is on at enable; logToFile writes
     * nothing while it is null.
     */
    private FileWriter logWriter;
    private boolean detailedLogging = false;

    /**
     * Backups start only when autoBackup is true at enable, and no config key sets it;
     * backupInterval is the number of hours between copies.
     */
    private boolean autoBackup = true;
    private int backupInterval = 24;

    /**
     * Toggle-limit rule: a location whose signal switches more than maxRedstoneToggles times
     * within redstoneToggleTimeWindow milliseconds is removed. Each location's list holds the
     * times of its switches and is pruned once a minute by the cleanup task.
     */
    private int maxRedstoneToggles = 5;
    private int redstoneToggleTimeWindow = 1000;
    private Map<Location, List<Long>> redstoneToggleHistory = new HashMap<>();
    /**
     * Checked with antiRedstoneEnabled at the top of onRedstoneUpdate; the togglelimit setting and
     * the menu's repeater or comparator item flip it.
     */
    private boolean useToggleLimit = true;

    private boolean enableLegacySupport = true;
    /**
     * Minor version from detectMinecraftVersion, one of 18 to 21; it picks the action-bar path and
     * triggers the legacy particle override.
     */
    private int minecraftVersion = 0;

    /**
     * Both managers are created in onEnable right after loadConfig. onRedstoneUpdate and
     * handleStatsCommand call circuitManager without a null check, while every caller of
     * logManager checks for null first.
     */
    private LogManager logManager;
    private CircuitManager circuitManager;

    /**
     * Placement rules read by onBlockPlace: blockRedstonePlacement cancels the placement, with
     * creative players exempt while allowCreativePlacement is true; otherwise removePlacedRedstone
     * turns the placed block into placementReplacementBlock.
     */
    private boolean blockRedstonePlacement = false;
    private boolean allowCreativePlacement = true;
    private boolean warnPlayerOnPlacement = true;
    private String placementWarnMessage = ChatColor.RED + "Không được phép đặt redstone khi bật chế độ Anti-Redstone!";
    private boolean removePlacedRedstone = false;
    private Material placementReplacementBlock = Material.AIR;
    private boolean showPlacementParticles = true;
    private boolean playPlacementSound = true;


    /**
     * The whole start-up runs in one try, so an exception at any step logs it and skips the
     * remaining steps while the plugin stays enabled with whatever was set up so far.
     */
    @Override
    public void onEnable() {
        try {
            // Must run before loadConfig, whose legacy particle override compares minecraftVersion
            // with 20.
            detectMinecraftVersion();
            // Until loadConfig runs, antiRedstoneEnabled still holds its field default of false. Any
            // handler that fires before then returns at its first check.
            getServer().getPluginManager().registerEvents(this, this);
            // Khởi tạo config trước để đọc các giá trị gốc
            loadConfig();
            // Khởi tạo LogManager sau khi đã khởi tạo config
            logManager = new LogManager(this);
            circuitManager = new CircuitManager(this);

            antiRedstoneEnabled = enabled;

            // Căn lề dòng Version cho khớp với khung
            String version = getDescription().getVersion();
            String versionLine = "§b║  §6§lVersion: " + version;
            // Đảm bảo độ dài cố định cho dòng Version
            int spacesNeeded = 32 - ("  Version: " + version).length(); // 32 là độ dài target của khung
            // The § codes are left out of the count because they are not displayed: for version
            // 1.0 the visible text is 14 characters long, so 18 spaces follow before the border,
            // and a version longer than 21 characters gets a count of zero or less and no padding.
            for(int i = 0; i < spacesNeeded; i++) {
                versionLine += " ";
            }
            versionLine += "║";

            getServer().getConsoleSender().sendMessage("\u00a7b\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557");
            getServer().getConsoleSender().sendMessage("§b║  §a§lANTI-REDSTONE §r§bACTIVATED   ║");
            getServer().getConsoleSender().sendMessage("§b║  §e§lAuthor: Quan                 ║");
            getServer().getConsoleSender().sendMessage(versionLine);
            // Only the MC part is computed, from minecraftVersion, so an unrecognised server
            // version shows as 1.18 in this line.
            getServer().getConsoleSender().sendMessage("§b║  §c§lJava: 22, MC: " + getMCVersionString() + "         ║");
            getServer().getConsoleSender().sendMessage("\u00a7b\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d");

            try {

                // getCommand returns null when plugin.yml does not declare the name; the command
                // is then skipped with a warning instead of failing on setExecutor.
                if (getCommand("hello") != null) {
                    getCommand("hello").setExecutor(this);
                } else {
                    getLogger().warning("Could not register 'hello' command. Check plugin.yml file");
                }

                if (getCommand("antiredstone") != null) {
                    getCommand("antiredstone").setExecutor(this);
                } else {
                    getLogger().warning("Could not register 'antiredstone' command. Check plugin.yml file");
                }

                if (getCommand("rsreload") != null) {
                    getCommand("rsreload").setExecutor(this);
                } else {
                    getLogger().warning("Could not register 'rsreload' command. Check plugin.yml file");
                }

            } catch (Exception e) {
                getLogger().severe("Error registering commands: " + e.getMessage());
                e.printStackTrace();
            }

            // Scheduled with the violationResetMinutes value just loaded; later reloads keep this
            // period.
            startViolationResetTask();

            String statusMessage = "AntiRedstone plugin has been activated! " + (antiRedstoneEnabled ? "§aAnti-Redstone mode is ON" : "§cAnti-Redstone mode is OFF");
            // Online holders of antiredstone.notify get this message and notifyAdmins also logs
            // it; setupLogging runs after this step, so this line does not reach the log file.
            notifyAdmins(statusMessage);

            // Placed after loadConfig because whether a file is opened depends on the log-to-file
            // value it reads.
            setupLogging();

            // Starts the backup timer only if autoBackup is true.
            setupAutoBackup();

            // Starts the once-a-minute pruning of the toggle history that onRedstoneUpdate fills.
            startToggleHistoryCleanupTask();

            // The first auto-scan check comes one full interval after enable, 20 * 300 = 6000
            // ticks with the default setting.
            startAutoScanTask();

        } catch (Exception e) {
            getLogger().severe("Error activating plugin: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Finds the minor version as a substring of Bukkit.getBukkitVersion, testing 1.18 first and
     * 1.21 last; a string such as 1.20.4-R0.1-SNAPSHOT gives 20. Any other version, or an
     * exception while reading it, falls back to 18.
     */
    private void detectMinecraftVersion() {
        try {
            String version = Bukkit.getBukkitVersion();
            getLogger().info("Detected Bukkit version: " + version);
            if (version.contains("1.18")) {
                this.minecraftVersion = 18;
            } else if (version.contains("1.19")) {
                this.minecraftVersion = 19;
            } else if (version.contains("1.20")) {
                this.minecraftVersion = 20;
            } else if (version.contains("1.21")) {
                this.minecraftVersion = 21;
            } else {
                this.minecraftVersion = 18;
                getLogger().warning("Could not determine Minecraft version, defaulting to 1.18 compatibility");
            }
            getLogger().info("Plugin configured for Minecraft 1." + this.minecraftVersion + " compatibility");
        } catch (Exception e) {
            this.minecraftVersion = 18;
            getLogger().warning("Error detecting Minecraft version: " + e.getMessage());
            getLogger().warning("Defaulting to 1.18 compatibility");
        }
    }

    // Helper method to get Minecraft version as string
    private String getMCVersionString() {
        // Builds text such as 1.20 from the stored minor number.
        return "1." + minecraftVersion;
    }

    /**
     * At 19 and above it calls the Adventure Component overload of Player.sendActionBar with no
     * catch around it; below that it goes through the Spigot BungeeCord chat API, where
     * fromLegacyText turns § codes into styled parts.
     */
    private void sendActionBar(Player player, String message) {
        if (minecraftVersion >= 19) {

            player.sendActionBar(Component.text(message));
        } else {

            try {
                // NoSuchMethodError is an Error, not an Exception, so the outer catch would not
                // take it; the inner catch handles servers that lack this method.
                try {

                    player.spigot().sendMessage(net.md_5.bungee.api.ChatMessageType.ACTION_BAR,
                            net.md_5.bungee.api.chat.TextComponent.fromLegacyText(message));
                } catch (NoSuchMethodError e) {
                    getLogger().warning("ActionBar method not found: " + e.getMessage());
                }
            } catch (Exception e) {
                getLogger().warning("Failed to send action bar: " + e.getMessage());
            }
        }
    }

    // Show warning using appropriate method based on config
    private void showWarning(Player player, String message) {
        // Always send chat message
        player.sendMessage(warnMessage);

        // Action bar notification
        if (useActionBar) {
            // The message argument shows only here, in the title and in the boss bar; the chat
            // line sent first is always the fixed warnMessage. The four channels go out in the
            // order chat, action bar, title, boss bar, each behind its own flag.
            sendActionBar(player, ChatColor.RED + "AntiRedstone: " + message);
        }

        // Title notification (will degrade gracefully on older versions)
        if (useTitle) {
            try {
                // Timings are in ticks: 10 to fade in, 40 to stay and 20 to fade out, about 0.5 s,
                // 2 s and 1 s.
                player.sendTitle(ChatColor.RED + "AntiRedstone Warning",
                        ChatColor.YELLOW + message, 10, 40, 20);
            } catch (NoSuchMethodError e) {
                getLogger().warning("Title method not found, using basic message");
                player.sendMessage(ChatColor.RED + "AntiRedstone Warning: " + ChatColor.YELLOW + message);
            }
        }

        // Boss bar notification
        if (useBossBar) {
            try {
                // Create or get boss bar
                BossBar bossBar = playerBossBars.get(player.getUniqueId());
                // The bar is created once per UUID and stays in playerBossBars; later warnings
                // only retitle it and add the player again.
                if (bossBar == null) {
                    bossBar = Bukkit.createBossBar(ChatColor.RED + "AntiRedstone Warning: " + message,
                            BarColor.RED, BarStyle.SOLID);
                    // Add to map for tracking
                    playerBossBars.put(player.getUniqueId(), bossBar);
                    bossBar.addPlayer(player);

                    // Remove after duration
                    final BossBar finalBossBar = bossBar;
                    new BukkitRunnable() {
                        @Override
                        public void run() {
                            finalBossBar.removePlayer(player);
                        }
                    }.runTaskLater(this, warningDuration * 20L);
                } else {
                    // Update existing boss bar
                    bossBar.setTitle(ChatColor.RED + "AntiRedstone Warning: " + message);
                    bossBar.addPlayer(player); // Ensure player is added

                    // Remove after duration
                    final BossBar finalBossBar = bossBar;
                    // Each warning schedules its own removal after warningDuration * 20 ticks, so
                    // with the default 5 s and warnings at 0 s and 4 s, the first timer hides the
                    // bar at 5 s, one second after the second warning.
                    new BukkitRunnable() {
                        @Override
                        public void run() {
                            finalBossBar.removePlayer(player);
                        }
                    }.runTaskLater(this, warningDuration * 20L);
                }
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                // Reached on servers whose API lacks the boss bar classes or methods; chat and the
                // other channels have already gone out by then.
                getLogger().warning("BossBar API not available in this version");
            }
        }
    }

    // load config
    private void loadConfig() {
        // Đảm bảo thư mục dữ liệu được tạo trước
        if (!getDataFolder().exists()) {
            // Creates the data folder if needed, makes sure config.yml exists, re-reads it and
            // copies each key into its field, falling back to the default given to each getter
            // when a key is absent.
            getDataFolder().mkdirs();
        }

        // Kiểm tra và tạo config.yml nếu chưa tồn tại
        File configFile = new File(getDataFolder(), "config.yml");
        if (!configFile.exists()) {
            try {
                // saveDefaultConfig copies config.yml from the plugin jar and throws when the jar
                // holds none, which sends control to the catch that writes a default set by hand.
                saveDefaultConfig();
                getLogger().info("Default configuration file created for AntiRedstone!");
            } catch (Exception e) {
                // Tạo configuration trong trường hợp không tìm thấy file default
                getLogger().warning("Could not find default config.yml, creating new configuration...");
                // Writes a fixed default set and saves it; keys not set here, such as the
                // violation group and disabled-worlds, stay absent, so the defaults passed to the
                // getters below apply to them.
                getConfig().options().copyDefaults(true);

                // Set default values
                getConfig().set("redstone-toggle.enabled", true);
                getConfig().set("redstone-toggle.max-toggles", 5);
                getConfig().set("redstone-toggle.time-window-ms", 1000);
                getConfig().set("redstone-placement.block-placement", false);
                getConfig().set("redstone-placement.allow-in-creative", true);
                getConfig().set("redstone-placement.warn-player", true);
                getConfig().set("redstone-placement.warn-message", "&cKhông được phép đặt redstone khi bật chế độ Anti-Redstone!");
                getConfig().set("redstone-placement.remove-placed-redstone", false);
                getConfig().set("redstone-placement.replacement-block", "AIR");
                getConfig().set("redstone-placement.show-particles", true);
                getConfig().set("redstone-placement.play-sound", true);

                getConfig().set("enabled", true);
                getConfig().set("log-redstone-activity", true);
                getConfig().set("notify-admins", true);
                getConfig().set("max-violations", 5);
                getConfig().set("violation-reset-minutes", 30);
                getConfig().set("show-effects", true);
                getConfig().set("particle-type", "FLAME");
                getConfig().set("sound-effect", true);
                getConfig().set("replace-with-block", "AIR");
                getConfig().set("prevent-breaking", true);
                getConfig().set("auto-scan-radius", 10);
                getConfig().set("auto-scan-interval", 300);

                List<String> defaultWorlds = new ArrayList<>();
                defaultWorlds.add("world");
                defaultWorlds.add("world_nether");
                defaultWorlds.add("world_the_end");
                getConfig().set("protected-worlds", defaultWorlds);

                saveConfig();
                getLogger().info("Created new default configuration!");
            }
        }

        // Reload config từ file
        reloadConfig();

        // The reloadConfig call above has just re-read config.yml, so anything set on getConfig
        // without being saved is dropped. Everything from here sits in one try, so a failure
        // part-way keeps the values read so far and leaves the later fields as they were.
        try {
            // Đọc các giá trị cấu hình với giá trị mặc định nếu không tìm thấy
            enabled = getConfig().getBoolean("enabled", true);
            antiRedstoneEnabled = enabled; // Đồng bộ giá trị

            logRedstoneActivity = getConfig().getBoolean("log-redstone-activity", true);
            notifyAdmins = getConfig().getBoolean("notify-admins", true);
            // The max-violations key feeds maxViolationsBeforeBan, the field that savePluginConfig
            // writes back under the same key.
            maxViolationsBeforeBan = getConfig().getInt("max-violations", 5);
            violationResetMinutes = getConfig().getInt("violation-reset-minutes", 30);
            showEffects = getConfig().getBoolean("show-effects", true);

            // Xử lý an toàn đối với particle type
            try {
                String particleTypeName = getConfig().getString("particle-type", "FLAME");
                // Xử lý tương thích với phiên bản cũ và mới
                try {
                    // Particle.valueOf needs the exact constant name, so a lower-case name such as
                    // flame is rejected and FLAME is used.
                    particleType = Particle.valueOf(particleTypeName);
                } catch (IllegalArgumentException e) {
                    // Fallback cho các version cũ
                    getLogger().warning("Invalid particle type in configuration, using FLAME as default");
                    particleType = Particle.FLAME;
                }
            } catch (Exception e) {
                getLogger().warning("Error reading particle type: " + e.getMessage());
                particleType = Particle.FLAME;
            }

            soundEffect = getConfig().getBoolean("sound-effect", true);

            // Xử lý an toàn đối với replacement block
            try {
                String blockTypeName = getConfig().getString("replace-with-block", "AIR");
                replaceWithBlock = Material.valueOf(blockTypeName);
            } catch (IllegalArgumentException e) {
                getLogger().warning("Invalid replacement block type in configuration, using AIR as default");
                replaceWithBlock = Material.AIR;
            }

            preventBreaking = getConfig().getBoolean("prevent-breaking", true);
            autoScanRadius = getConfig().getInt("auto-scan-radius", 10);
            autoScanInterval = getConfig().getInt("auto-scan-interval", 300);

            // Load protected worlds
            protectedWorlds.clear();
            // getStringList returns an empty list for a missing key, so a missing or empty
            // protected-worlds entry leaves just world in the list.
            List<String> worldNames = getConfig().getStringList("protected-worlds");
            if (worldNames != null && !worldNames.isEmpty()) {
                protectedWorlds.addAll(worldNames);
            } else {
                // Dùng thế giới mặc định
                protectedWorlds.add("world");
            }

            // Cấu hình toggle - đọc từ config
            useToggleLimit = getConfig().getBoolean("redstone-toggle.enabled", true);
            // When a key is absent these fall back to 10 toggles in 2000 ms, which differ from the
            // 5 and 1000 written by the hand-made default set above.
            maxRedstoneToggles = getConfig().getInt("redstone-toggle.max-toggles", 10);
            redstoneToggleTimeWindow = getConfig().getInt("redstone-toggle.time-window-ms", 2000);

            // Cấu hình kick/violation
            kickEnabled = getConfig().getBoolean("violation.kick-enabled", false);
            kickThreshold = getConfig().getInt("violation.kick-threshold", 3);
            kickMessage = getConfig().getString("violation.kick-message", "Anti-Redstone rule violation");
            // translateAlternateColorCodes turns & codes into §, so &c becomes the red colour
            // code; savePluginConfig reverses this when it writes.
            warnMessage = ChatColor.translateAlternateColorCodes('&',
                    getConfig().getString("violation.warn-message", "&cRedstone usage is not allowed!"));

            // Các giá trị còn lại mà savePluginConfig ghi
            disabledWorlds = new ArrayList<>(getConfig().getStringList("disabled-worlds"));
            removeExistingRedstone = getConfig().getBoolean("remove-existing", false);
            maxRedstonePerChunk = getConfig().getInt("max-per-chunk", 20);
            banEnabled = getConfig().getBoolean("ban-enabled", false);
            logToConsole = getConfig().getBoolean("log-to-console", true);
            logToFile = getConfig().getBoolean("log-to-file", false);
            soundName = getConfig().getString("effects.sound-name", "ENTITY_ENDERMAN_TELEPORT");
            replacementEnabled = getConfig().getBoolean("replacement.enabled", false);
            try {
                // An unknown material name falls back to STONE, the same as the field's start
                // value.
                replacementMaterial = Material.valueOf(getConfig().getString("replacement.material", "STONE"));
            } catch (IllegalArgumentException e) {
                getLogger().warning("Invalid replacement material in configuration, using STONE as default");
                replacementMaterial = Material.STONE;
            }
            temporaryReplacement = getConfig().getBoolean("replacement.temporary", false);
            replacementDuration = getConfig().getInt("replacement.duration", 30);
            autoScanEnabled = getConfig().getBoolean("auto-scan.enabled", false);
            autoScanWorlds = new ArrayList<>(getConfig().getStringList("auto-scan.worlds"));

            // Debug info
            getLogger().info("Loaded configuration: kick-enabled=" + kickEnabled +
                    ", max-toggles=" + maxRedstoneToggles +
                    ", time-window=" + redstoneToggleTimeWindow);

            // Compatibility options
            enableLegacySupport = getConfig().getBoolean("compatibility.enable-legacy-support", true);

            // Redstone placement settings
            blockRedstonePlacement = getConfig().getBoolean("redstone-placement.block-placement", false);
            allowCreativePlacement = getConfig().getBoolean("redstone-placement.allow-in-creative", true);
            warnPlayerOnPlacement = getConfig().getBoolean("redstone-placement.warn-player", true);
            placementWarnMessage = ChatColor.translateAlternateColorCodes('&',
                    getConfig().getString("redstone-placement.warn-message",
                            "&cKhông được phép đặt redstone khi bật chế độ Anti-Redstone!"));
            removePlacedRedstone = getConfig().getBoolean("redstone-placement.remove-placed-redstone", false);

            // Xử lý an toàn đối với replacement block
            try {
                String replacementBlockName = getConfig().getString("redstone-placement.replacement-block", "AIR");
                placementReplacementBlock = Material.valueOf(replacementBlockName);
            } catch (IllegalArgumentException e) {
                getLogger().warning("Invalid replacement block type in configuration, using AIR as default");
                placementReplacementBlock = Material.AIR;
            }

            showPlacementParticles = getConfig().getBoolean("redstone-placement.show-particles", true);
            playPlacementSound = getConfig().getBoolean("redstone-placement.play-sound", true);

            // Set legacy compatibility options
            if (enableLegacySupport && minecraftVersion < 20) {
                // On 1.18 and 1.19 with legacy support on, the configured particle is replaced by
                // FLAME, and the next savePluginConfig writes FLAME back to particle-type.
                try {
                    particleType = Particle.FLAME; // Reset to basic particles for older versions
                } catch (Exception e) {
                    getLogger().warning("Error setting legacy particle: " + e.getMessage());
                }
            }

            getLogger().info("AntiRedstone configuration loaded successfully!");
        } catch (Exception e) {
            getLogger().severe("Error loading configuration: " + e.getMessage());
            e.printStackTrace();
        }
    }

    // Xóa redstone hiện có
    private void scanAndRemoveExistingRedstone() {
        // Sets to air each redstone component beyond the first maxRedstonePerChunk found in each
        // loaded chunk of every world not in disabledWorlds. Unlike autoScanRedstone it ignores
        // autoScanWorlds and the replacement settings, and it does not add to
        // totalRemovedRedstone.
        getLogger().info("Đang quét và xóa các thành phần redstone hiện có...");
        notifyAdmins(ChatColor.GOLD + "Đang quét và xóa các thành phần redstone hiện có...");

        // The scan runs on the main thread from the next tick, after the command has answered.
        // Progress is reported only through notifyAdmins and the log.
        new BukkitRunnable() {
            @Override
            public void run() {
                for (World world : getServer().getWorlds()) {
                    if (disabledWorlds.contains(world.getName())) continue;

                    for (Chunk chunk : world.getLoadedChunks()) {
                        int redstoneCount = 0;

                        // The order is x, then z, then y from bottom to top, so with a limit of 20
                        // the first 20 components met in that order stay. A chunk spanning heights
                        // -64 to 320 means 16 * 16 * 384 = 98,304 block reads, all within one
                        // tick.
                        for (int x = 0; x < 16; x++) {
                            for (int z = 0; z < 16; z++) {
                                for (int y = world.getMinHeight(); y < world.getMaxHeight(); y++) {
                                    Block block = chunk.getBlock(x, y, z);

                                    if (isRedstoneComponent(block.getType())) {
                                        redstoneCount++;

                                        // Nếu vượt quá giới hạn, xóa đi
                                        if (redstoneCount > maxRedstonePerChunk) {
                                            // The count keeps growing past the limit, so each
                                            // later component in the same chunk is removed as
                                            // well.
                                            block.setType(Material.AIR);
                                            getLogger().info("Đã xóa redstone tại: " +
                                                    block.getWorld().getName() +
                                                    " [" + block.getX() + ", " + block.getY() + ", " + block.getZ() + "]");
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                getLogger().info("Hoàn tất quét và xóa redstone!");
                notifyAdmins(ChatColor.GREEN + "Hoàn tất quét và xóa redstone!");
            }
        }.runTask(this);
    }

    // Lắng nghe sự kiện người chơi tham gia
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        // Every joining player gets the greeting, whatever the switch says; only holders of
        // antiredstone.admin also see whether anti-redstone is on.
        Player player = event.getPlayer();
        String welcomeMessage = ChatColor.GREEN + "Chào mừng đến với máy chủ, " + ChatColor.GOLD + player.getName() + ChatColor.GREEN + "!";
        String redstoneStatus = antiRedstoneEnabled ?
                ChatColor.RED + "Anti-Redstone đang BẬT" :
                ChatColor.GREEN + "Anti-Redstone đang TẮT";

        player.sendMessage(welcomeMessage);
        if (player.hasPermission("antiredstone.admin")) {
            player.sendMessage(redstoneStatus);
        }
    }

    // Lắng nghe sự kiện redstone hoạt động
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onRedstoneUpdate(BlockRedstoneEvent event) {
        // Counts a toggle when a location's current crosses between zero and non-zero, and removes
        // the block once that location has more than maxRedstoneToggles toggles inside the window.
        // With the plugin or the toggle limit off it returns before the world statistics and
        // CircuitManager are updated, so both see events only while both switches are on.
        if (!antiRedstoneEnabled || !useToggleLimit) return;

        Block block = event.getBlock();
        World world = block.getWorld();
        Location loc = block.getLocation();

        if (disabledWorlds.contains(world.getName())) {
            return;
        }
        // Counts each event that passes the world check, whether or not it turns out to be a
        // toggle.
        worldRedstoneStats.merge(world.getName(), 1, Integer::sum);
        circuitManager.handleRedstoneUpdate(block);

        // Kiểm tra sự thay đổi trạng thái
        boolean isToggle = (event.getOldCurrent() == 0 && event.getNewCurrent() > 0) ||
                (event.getOldCurrent() > 0 && event.getNewCurrent() == 0);

        // Only crossings count: 0 to 15 and 15 to 0 are toggles, while 15 to 14 or 3 to 7 are not.
        if (isToggle) {
            long currentTime = System.currentTimeMillis();

            // Lưu lịch sử bật/tắt
            List<Long> toggleHistory = redstoneToggleHistory.computeIfAbsent(loc, k -> new ArrayList<>());
            // Timestamps older than the window stay in the list and are only skipped by the count
            // below; the once-a-minute cleanup task removes them, so a busy location can hold
            // about a minute of entries.
            toggleHistory.add(currentTime);

            // Đếm số lần bật/tắt trong khoảng thời gian cho phép
            int toggleCount = 0;
            // With a 1000 ms window and a limit of 5, toggles at 0, 200, 400, 600, 800 and 1000 ms
            // give a count of 6 at the last one, since 1000 - 0 <= 1000, and 6 > 5 sets the block
            // to air whatever its type. No replacement setting applies and the location's history
            // is kept.
            for (Long time : toggleHistory) {
                if (currentTime - time <= redstoneToggleTimeWindow) {
                    toggleCount++;
                }
            }

            // Nếu vượt quá giới hạn cho phép
            if (toggleCount > maxRedstoneToggles) {
                // Ngăn chặn bằng cách xóa redstone
                block.setType(Material.AIR);

                // Thông báo và log
                String locationInfo = String.format("%s [%d, %d, %d]",
                        world.getName(), loc.getBlockX(), loc.getBlockY(), loc.getBlockZ());

                if (logManager != null) {
                    // Logged with SYSTEM as the player name; the window is printed in seconds, so
                    // 1000 ms shows as 1.0s.
                    logManager.logViolation("SYSTEM", locationInfo,
                            "Exceeded " + maxRedstoneToggles + " toggles in " +
                                    redstoneToggleTimeWindow / 1000.0 + "s");
                } else {
                    getLogger().warning("Removed redstone at " + locationInfo +
                            " (exceeded " + maxRedstoneToggles + " toggles)");
                }

                // notifyAdminsOnRedstoneActivity gates only this message; the log line above is
                // written either way.
                if (notifyAdminsOnRedstoneActivity) {
                    notifyAdmins("§cRedstone removed: §e" + locationInfo +
                            "§c (exceeded toggle limit)");
                }

                showEffects(loc);
                totalRemovedRedstone++;

                // Tìm và cảnh báo người chơi gần đó
                for (Player player : world.getPlayers()) {
                    // Every player in this world within 5 blocks gets a violation, whether or not
                    // they placed the circuit, so one removal can warn or kick several players.
                    if (player.getLocation().distance(loc) <= 5) {
                        recordViolation(player);
                    }
                }
            }
        }
    }

    // Lắng nghe sự kiện đặt khối để ngăn chặn đặt redstone
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBlockPlace(BlockPlaceEvent event) {
        // HIGHEST with ignoreCancelled makes this run after lower-priority listeners and skip
        // placements they already cancelled. For a redstone component it cancels the placement, or
        // lets it through and replaces the block, or only logs it, checked in that order.
        if (!antiRedstoneEnabled) return;

        Block block = event.getBlock();
        Material type = block.getType();
        World world = block.getWorld();
        Player player = event.getPlayer();

        if (disabledWorlds.contains(world.getName())) {
            return;
        }

        // Kiểm tra nếu là thành phần redstone
        if (isRedstoneComponent(type)) {
            // Ngăn chặn hoàn toàn khi đặt redstone
            if (blockRedstonePlacement) {
                // Kiểm tra xem người chơi có ở creative mode và cho phép tạo trong creative không
                boolean isCreativeMode = player.getGameMode() == org.bukkit.GameMode.CREATIVE;
                // Creative players are let through only when both hold; their placement is logged
                // with debug and the method returns before the general log at the end.
                if (isCreativeMode && allowCreativePlacement) {
                    // Cho phép trong chế độ creative, chỉ ghi log
                    if (logRedstoneActivity && logManager != null) {
                        logManager.debug("Creative player " + player.getName() +
                                " placed redstone at: " + world.getName() +
                                " [" + block.getX() + ", " + block.getY() + ", " + block.getZ() + "]");
                    }
                    return;
                }

                // Hủy sự kiện
                event.setCancelled(true);
                // The placement was cancelled just above; from here the blocked count, warning,
                // effects, sound and log follow, and recordViolation at the end may kick the
                // player.
                totalBlockedRedstone++;

                // Thông báo cho người chơi nếu được cấu hình
                if (warnPlayerOnPlacement) {
                    player.sendMessage(placementWarnMessage);
                }

                // Hiển thị hiệu ứng
                if (showPlacementParticles) {
                    showEffects(block.getLocation());
                }

                // Phát âm thanh
                if (playPlacementSound) {
                    try {
                        // If playing the villager sound throws, a note-block bass at pitch 0.5 is
                        // tried, and a second failure is ignored.
                        player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
                    } catch (Exception e) {
                        try {
                            // Fallback cho các phiên bản cũ
                            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1.0f, 0.5f);
                        } catch (Exception ignored) {}
                    }
                }

                // Ghi log và theo dõi
                if (logManager != null) {
                    String location = world.getName() + " [" + block.getX() +
                            ", " + block.getY() + ", " + block.getZ() + "]";
                    logManager.logViolation(player.getName(), location, "Attempted to place redstone: " + type.name());
                }

                recordViolation(player);
                return;
            }
            // Nếu không được cấu hình để ngăn chặn hoàn toàn
            else if (removePlacedRedstone) {
                // Cho phép đặt nhưng thay thế ngay lập tức
                block.setType(placementReplacementBlock);

                // Reached only with placement blocking off and removal on: the placement went
                // through and the new block was set to placementReplacementBlock just above, with
                // no warning or violation.
                if (logManager != null) {
                    String location = world.getName() + " [" + block.getX() +
                            ", " + block.getY() + ", " + block.getZ() + "]";
                    logManager.debug("Removed placed redstone and replaced with " +
                            placementReplacementBlock.name() + " at: " + location);
                }
            }

            // Nếu không bị ngăn chặn, chỉ ghi log
            if (logRedstoneActivity && logManager != null) {
                // Logs placements that were neither cancelled nor exempted as creative, including
                // ones just replaced.
                String location = world.getName() + " [" + block.getX() +
                        ", " + block.getY() + ", " + block.getZ() + "]";
                logManager.debug("Redstone placed at: " + location);
            }
        }
    }
    // Lắng nghe sự kiện phá khối
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        // Không ngăn chặn phá khối redstone
    }

    // Lắng nghe sự kiện người chơi tương tác với khối
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onPlayerInteract(PlayerInteractEvent event) {
        // Only logs and never cancels. The block check and the item check are independent, so
        // clicking a lever while holding a repeater writes two debug lines.
        if (!antiRedstoneEnabled) return;

        Player player = event.getPlayer();
        World world = player.getWorld();

        if (disabledWorlds.contains(world.getName())) {
            return;
        }

        // Kiểm tra tương tác với khối
        if (event.hasBlock()) {
            Block block = event.getClickedBlock();
            if (block != null && isRedstoneComponent(block.getType())) {
                // Chỉ ghi log, không ngăn chặn tương tác
                if (logRedstoneActivity && logManager != null) {
                    String location = block.getWorld().getName() + " [" + block.getX() +
                            ", " + block.getY() + ", " + block.getZ() + "]";
                    logManager.debug("Redstone interaction at: " + location);
                }
            }
        }

        // Kiểm tra tương tác với vật phẩm
        ItemStack item = event.getItem();
        // Held dust is Material.REDSTONE, which isRedstoneComponent does not list, while items
        // that share a block's name, such as REPEATER or LEVER, match.
        if (item != null && isRedstoneComponent(item.getType())) {
            // Chỉ ghi log, không ngăn chặn sử dụng vật phẩm
            if (logRedstoneActivity && logManager != null) {
                logManager.debug("Player " + player.getName() + " used redstone item: " + item.getType());
            }
        }
    }

    // Ghi nhận vi phạm và hình phạt
    private void recordViolation(Player player) {
        // Adds one to the lifetime count in playerViolationStats, which the stats command lists
        // and nothing clears, then to the resettable count below that the kick check uses.
        String playerName = player.getName();
        playerViolationStats.merge(playerName, 1, Integer::sum);
        // Counts are keyed by player name, not UUID, and last until the periodic reset clears
        // them.
        int violations = redstoneViolations.getOrDefault(playerName, 0) + 1;
        redstoneViolations.put(playerName, violations);


        // The warning text carries the new count, e.g. Violation count: 2, and the log line shows
        // it over kickThreshold even while kicks are off.
        showWarning(player, "Violation count: " + violations);
        if (logManager != null) {
            logManager.logViolation(playerName, player.getLocation().toString(),
                    "Violation count: " + violations + "/" + kickThreshold);
        }
        // With a threshold of 3, the third violation kicks the player. Until the periodic reset,
        // each later violation kicks again.
        if (kickEnabled && violations >= kickThreshold) {
            // The warning and log entry come before the kick, and kicking does not reset the
            // count.
            getLogger().info("Kicking player " + playerName + " for excessive redstone violations");
            player.kickPlayer(kickMessage);
            if (notifyAdmins) {
                notifyAdmins(ChatColor.RED + playerName + " has been kicked for excessive redstone violations");
            }
        }
    }

    // Kiểm tra xem vật liệu có phải là thành phần redstone không
    private boolean isRedstoneComponent(Material type) {
        // Matches block types by exact constant and by name suffix, so every door, trapdoor, fence
        // gate, button and pressure plate variant counts, along with the listed containers,
        // pistons, lamps and rails. The same test serves item types, which match only where the
        // item shares the block's name.
        String typeName = type.name();

        // Kiểm tra tên vật liệu để đảm bảo tương thích giữa các phiên bản
        return type == Material.REDSTONE_WIRE ||
                type == Material.REDSTONE_BLOCK ||
                type == Material.REDSTONE_TORCH ||
                // Kiểm tra bằng tên để tránh lỗi với enum
                typeName.endsWith("_BUTTON") ||
                typeName.endsWith("_PRESSURE_PLATE") ||
                type == Material.REPEATER ||
                type == Material.COMPARATOR ||
                type == Material.OBSERVER ||
                type == Material.LEVER ||
                type == Material.DAYLIGHT_DETECTOR ||
                type == Material.TARGET ||
                type == Material.TRIPWIRE ||
                type == Material.TRIPWIRE_HOOK ||
                type == Material.TRAPPED_CHEST ||
                type == Material.PISTON ||
                type == Material.STICKY_PISTON ||
                type == Material.DISPENSER ||
                type == Material.DROPPER ||
                type == Material.HOPPER ||
                type == Material.NOTE_BLOCK ||
                type == Material.REDSTONE_LAMP ||
                type == Material.RAIL ||
                type == Material.POWERED_RAIL ||
                type == Material.DETECTOR_RAIL ||
                type == Material.ACTIVATOR_RAIL ||
                typeName.endsWith("_DOOR") ||
                typeName.endsWith("_TRAPDOOR") ||
                typeName.endsWith("_FENCE_GATE");
    }

    // Xử lý các lệnh
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Dispatches on cmd.getName, so aliases reach the same branch as the main name. Each
        // branch returns true once it has answered; a thrown exception is logged with its stack
        // trace, the sender is told, and false is returned.
        try {
            if (cmd.getName().equalsIgnoreCase("hello")) {
                if (sender instanceof Player) {
                    Player player = (Player) sender;

                    if (commandCooldowns.containsKey(player.getUniqueId())) {
                        long lastUsed = commandCooldowns.get(player.getUniqueId());
                        long cooldownTime = 10000;
                        long currentTime = System.currentTimeMillis();

                        if (currentTime - lastUsed < cooldownTime) {
                            // Remaining time is whole seconds rounded down: a use 3500 ms ago
                            // gives (10000 - 3500) / 1000 = 6.
                            long remainingTime = (lastUsed + cooldownTime - currentTime) / 1000;
                            player.sendMessage(ChatColor.RED + "Please wait " + remainingTime + " seconds before using this command again.");
                            return true;
                        }
                    }

                    // Stored only on a successful use, so refused attempts do not extend the wait.
                    commandCooldowns.put(player.getUniqueId(), System.currentTimeMillis());
                    player.sendMessage(ChatColor.GOLD + "Hello from AntiRedstone plugin!");
                    return true;
                } else {
                    sender.sendMessage("This command can only be used by players.");
                    // Returning false makes Bukkit also show the command's usage text from
                    // plugin.yml to the console sender.
                    return false;
                }
            } else if (cmd.getName().equalsIgnoreCase("antiredstone")) {
                // Each antiredstone subcommand needs antiredstone.admin, including the status list
                // shown with no arguments.
                if (!sender.hasPermission("antiredstone.admin")) {
                    sender.sendMessage("§cYou don't have permission to use this command!");
                    return true;
                }

                if (args.length == 0) {
                    sender.sendMessage(ChatColor.GOLD + "=== Anti-Redstone Status ===");
                    sender.sendMessage(ChatColor.GOLD + "Status: " + (antiRedstoneEnabled ? ChatColor.GREEN + "ON" : ChatColor.RED + "OFF"));
                    sender.sendMessage(ChatColor.GOLD + "Notify admins: " + (notifyAdmins ? ChatColor.GREEN + "ON" : ChatColor.RED + "OFF"));
                    sender.sendMessage(ChatColor.GOLD + "Prevent breaking: " + (preventBreaking ? ChatColor.GREEN + "ON" : ChatColor.RED + "OFF"));
                    sender.sendMessage(ChatColor.GOLD + "Remove existing redstone: " + (removeExistingRedstone ? ChatColor.GREEN + "ON" : ChatColor.RED + "OFF"));
                    sender.sendMessage(ChatColor.GOLD + "Ban violators: " + (banEnabled ? ChatColor.GREEN + "ON" : ChatColor.RED + "OFF"));
                    sender.sendMessage(ChatColor.GOLD + "Max violations: " + maxViolationsBeforeBan);
                    sender.sendMessage(ChatColor.GOLD + "Max redstone per chunk: " + maxRedstonePerChunk);
                    sender.sendMessage(ChatColor.GOLD + "Block redstone placement: " + (blockRedstonePlacement ? ChatColor.GREEN + "ON" : ChatColor.RED + "OFF"));
                    sender.sendMessage(ChatColor.GOLD + "Allow creative placement: " + (allowCreativePlacement ? ChatColor.GREEN + "ON" : ChatColor.RED + "OFF"));
                    sender.sendMessage(ChatColor.GOLD + "Usage: /antiredstone <on|off|world|settings|stats|gui|reload>");
                    return true;
                }

                if (args.length >= 1) {
                    // on and off set both antiRedstoneEnabled and enabled, so the saved enabled
                    // key and the next load agree.
                    if (args[0].equalsIgnoreCase("on")) {
                        antiRedstoneEnabled = true;
                        enabled = true;
                        sender.sendMessage(ChatColor.GREEN + "Anti-Redstone is now ON!");
                        savePluginConfig();
                        return true;
                    } else if (args[0].equalsIgnoreCase("off")) {
                        antiRedstoneEnabled = false;
                        enabled = false;
                        sender.sendMessage(ChatColor.RED + "Anti-Redstone is now OFF!");
                        savePluginConfig();
                        return true;
                    } else if (args[0].equalsIgnoreCase("world")) {
                        if (args.length < 2) {
                            sender.sendMessage(ChatColor.GOLD + "List of disabled worlds:");
                            if (disabledWorlds.isEmpty()) {
                                sender.sendMessage(ChatColor.GRAY + "- None");
                            } else {
                                for (String world : disabledWorlds) {
                                    sender.sendMessage(ChatColor.GRAY + "- " + world);
                                }
                            }
                            sender.sendMessage(ChatColor.GOLD + "Usage: /antiredstone world <add|remove> <world name>");
                            return true;
                        }

                        // With exactly two arguments, such as world add, or with an action other
                        // than add or remove, control falls through to the invalid-syntax message
                        // at the end.
                        if (args.length >= 3) {
                            String worldName = args[2];
                            if (args[1].equalsIgnoreCase("add")) {
                                // Names are stored as typed and compared case-sensitively, so
                                // World and world are separate entries; the name is not checked
                                // against loaded worlds.
                                if (!disabledWorlds.contains(worldName)) {
                                    disabledWorlds.add(worldName);
                                    sender.sendMessage(ChatColor.GREEN + "Added world '" + worldName + "' to disabled list!");
                                    savePluginConfig();
                                    return true;
                                } else {
                                    sender.sendMessage(ChatColor.YELLOW + "World '" + worldName + "' is already in the list!");
                                    return true;
                                }
                            } else if (args[1].equalsIgnoreCase("remove")) {
                                if (disabledWorlds.contains(worldName)) {
                                    disabledWorlds.remove(worldName);
                                    sender.sendMessage(ChatColor.GREEN + "Removed world '" + worldName + "' from disabled list!");
                                    savePluginConfig();
                                    return true;
                                } else {
                                    sender.sendMessage(ChatColor.YELLOW + "World '" + worldName + "' is not in the list!");
                                    return true;
                                }
                            }
                        }
                    } else if (args[0].equalsIgnoreCase("stats")) {
                        // Lệnh thống kê
                        return handleStatsCommand(sender, args);
                    } else if (args[0].equalsIgnoreCase("reload")) {
                        // Lệnh reload (gốc)
                        if (!sender.hasPermission("antiredstone.reload")) {
                            // This path needs both antiredstone.admin, checked above, and
                            // antiredstone.reload.
                            sender.sendMessage("§cBạn không có quyền sử dụng lệnh này!");
                            return true;
                        }
                        return handleReloadCommand(sender);
                    } else if (args[0].equalsIgnoreCase("gui")) {
                        // Mở GUI cài đặt
                        if (sender instanceof Player) {
                            openSettingsGUI((Player) sender);
                            return true;
                        } else {
                            sender.sendMessage(ChatColor.RED + "This command can only be used by players.");
                            return true;
                        }
                    } else if (args[0].equalsIgnoreCase("settings")) {
                        if (args.length < 2) {
                            sender.sendMessage(ChatColor.GOLD + "Usage: /antiredstone settings <option> <value>");
                            sender.sendMessage(ChatColor.GOLD + "Options:");
                            sender.sendMessage(ChatColor.GRAY + "- notify <true|false>: Enable/disable admin notifications");
                            sender.sendMessage(ChatColor.GRAY + "- preventbreak <true|false>: Enable/disable preventing redstone breaking");
                            sender.sendMessage(ChatColor.GRAY + "- removeexisting <true|false>: Enable/disable removing existing redstone");
                            sender.sendMessage(ChatColor.GRAY + "- maxperchunk <number>: Set maximum redstone per chunk");
                            sender.sendMessage(ChatColor.GRAY + "- ban <true|false>: Enable/disable banning violators");
                            sender.sendMessage(ChatColor.GRAY + "- maxviolations <number>: Set maximum violations before ban");
                            sender.sendMessage(ChatColor.GRAY + "- kick <true|false>: Enable/disable kicking violators");
                            sender.sendMessage(ChatColor.GRAY + "- kickthreshold <number>: Set maximum violations before kick");
                            sender.sendMessage(ChatColor.GRAY + "- replacement <true|false>: Enable/disable block replacement");
                            sender.sendMessage(ChatColor.GRAY + "- replacementmaterial <material>: Set replacement material");
                            sender.sendMessage(ChatColor.GRAY + "- temporary <true|false>: Enable/disable temporary replacement");
                            sender.sendMessage(ChatColor.GRAY + "- duration <seconds>: Set temporary replacement duration");
                            sender.sendMessage(ChatColor.GRAY + "- autoscan <true|false>: Enable/disable auto scanning");
                            sender.sendMessage(ChatColor.GRAY + "- interval <seconds>: Set auto scan interval");
                            sender.sendMessage(ChatColor.GRAY + "- scan: Scan and remove existing redstone");
                            sender.sendMessage(ChatColor.GRAY + "- particletype <type>: Set effect particle type");
                            sender.sendMessage(ChatColor.GRAY + "- notifyactivity <true|false>: Enable/disable redstone activity notifications for admins");
                            sender.sendMessage(ChatColor.GRAY + "- togglelimit <true|false>: Enable/disable redstone toggle limit");
                            sender.sendMessage(ChatColor.GRAY + "- maxtoggle <number>: Set maximum redstone toggles before blocking");
                            sender.sendMessage(ChatColor.GRAY + "- togglewindow <milliseconds>: Set time window for counting toggles");
                            sender.sendMessage(ChatColor.GRAY + "- blockplacement <true|false>: Enable/disable blocking redstone placement");
                            sender.sendMessage(ChatColor.GRAY + "- allowcreative <true|false>: Allow redstone placement in creative mode");
                            sender.sendMessage(ChatColor.GRAY + "- warnplacement <true|false>: Warn players when attempting to place redstone");
                            sender.sendMessage(ChatColor.GRAY + "- removeplaced <true|false>: Remove placed redstone immediately");
                            return true;
                        }

                        // scan is the one option that takes no value.
                        if (args.length >= 3 || args[1].equalsIgnoreCase("scan")) {
                            // Option and value are lower-cased, so setting names are
                            // case-insensitive; scan gets an empty value.
                            String option = args[1].toLowerCase();
                            String value = args.length >= 3 ? args[2].toLowerCase() : "";

                            if (option.equals("notify")) {
                                // Boolean.parseBoolean yields true only for the word true in any
                                // case; any other word, such as yes or on, turns the option off.
                                boolean newValue = Boolean.parseBoolean(value);
                                notifyAdmins = newValue;
                                sender.sendMessage(ChatColor.GREEN + "Đã " + (newValue ? "BẬT" : "TẮT") + " thông báo cho admin!");
                                savePluginConfig();
                                return true;
                            } else if (option.equals("preventbreak")) {
                                boolean newValue = Boolean.parseBoolean(value);
                                preventBreaking = newValue;
                                sender.sendMessage(ChatColor.GREEN + "Đã " + (newValue ? "BẬT" : "TẮT") + " ngăn chặn phá redstone!");
                                savePluginConfig();
                                return true;
                            } else if (option.equals("removeexisting")) {
                                boolean newValue = Boolean.parseBoolean(value);
                                removeExistingRedstone = newValue;
                                sender.sendMessage(ChatColor.GREEN + "Đã " + (newValue ? "BẬT" : "TẮT") + " xóa redstone hiện có!");
                                savePluginConfig();
                                return true;
                            } else if (option.equals("maxperchunk")) {
                                try {
                                    int newValue = Integer.parseInt(value);
                                    // Integer.parseInt rejects text such as 5x, or a number above
                                    // 2147483647, with NumberFormatException, which the catch
                                    // answers; parsed values below 1 are refused before the field
                                    // changes.
                                    if (newValue < 1) {
                                        sender.sendMessage(ChatColor.RED + "Giá trị phải lớn hơn 0!");
                                        return true;
                                    }
                                    maxRedstonePerChunk = newValue;
                                    sender.sendMessage(ChatColor.GREEN + "Đã đặt số redstone tối đa mỗi chunk thành " + newValue);
                                    savePluginConfig();
                                    return true;
                                } catch (NumberFormatException e) {
                                    sender.sendMessage(ChatColor.RED + "Giá trị không hợp lệ! Phải là một số nguyên.");
                                    return true;
                                }
                            } else if (option.equals("ban")) {
                                boolean newValue = Boolean.parseBoolean(value);
                                banEnabled = newValue;
                                sender.sendMessage(ChatColor.GREEN + "Đã " + (newValue ? "BẬT" : "TẮT") + " ban người vi phạm!");
                                savePluginConfig();
                                return true;
                            } else if (option.equals("maxviolations")) {
                                try {
                                    int newValue = Integer.parseInt(value);
                                    if (newValue < 1) {
                                        sender.sendMessage(ChatColor.RED + "Giá trị phải lớn hơn 0!");
                                        return true;
                                    }
                                    maxViolationsBeforeBan = newValue;
                                    sender.sendMessage(ChatColor.GREEN + "Đã đặt số vi phạm tối đa trước khi ban thành " + newValue);
                                    savePluginConfig();
                                    return true;
                                } catch (NumberFormatException e) {
                                    sender.sendMessage(ChatColor.RED + "Giá trị không hợp lệ! Phải là một số nguyên.");
                                    return true;
                                }
                            } else if (option.equals("kick")) {
                                boolean newValue = Boolean.parseBoolean(value);
                                kickEnabled = newValue;
                                sender.sendMessage(ChatColor.GREEN + "Đã " + (newValue ? "BẬT" : "TẮT") + " kick người vi phạm!");
                                savePluginConfig();
                                return true;
                            } else if (option.equals("kickthreshold")) {
                                try {
                                    int newValue = Integer.parseInt(value);
                                    if (newValue < 1) {
                                        sender.sendMessage(ChatColor.RED + "Giá trị phải lớn hơn 0!");
                                        return true;
                                    }
                                    kickThreshold = newValue;
                                    sender.sendMessage(ChatColor.GREEN + "Đã đặt số vi phạm tối đa trước khi kick thành " + newValue);
                                    savePluginConfig();
                                    return true;
                                } catch (NumberFormatException e) {
                                    sender.sendMessage(ChatColor.RED + "Giá trị không hợp lệ! Phải là một số nguyên.");
                                    return true;
                                }
                            } else if (option.equals("replacement")) {
                                boolean newValue = Boolean.parseBoolean(value);
                                replacementEnabled = newValue;
                                sender.sendMessage(ChatColor.GREEN + "Đã " + (newValue ? "BẬT" : "TẮT") + " thay thế khối!");
                                savePluginConfig();
                                return true;
                            } else if (option.equals("replacementmaterial")) {
                                // getMaterial takes the upper-cased name, so stone becomes STONE,
                                // and it returns null for an unknown name rather than throwing.
                                Material material = Material.getMaterial(value.toUpperCase());
                                if (material == null) {
                                    sender.sendMessage(ChatColor.RED + "Vật liệu không hợp lệ: " + value);
                                    return true;
                                }
                                replacementMaterial = material;
                                sender.sendMessage(ChatColor.GREEN + "Đã đặt vật liệu thay thế thành " + material.name());
                                savePluginConfig();
                                return true;
                            } else if (option.equals("temporary")) {
                                boolean newValue = Boolean.parseBoolean(value);
                                temporaryReplacement = newValue;
                                sender.sendMessage(ChatColor.GREEN + "Đã " + (newValue ? "BẬT" : "TẮT") + " thay thế tạm thời!");
                                savePluginConfig();
                                return true;
                            } else if (option.equals("duration")) {
                                try {
                                    int newValue = Integer.parseInt(value);
                                    if (newValue < 1) {
                                        sender.sendMessage(ChatColor.RED + "Giá trị phải lớn hơn 0!");
                                        return true;
                                    }
                                    replacementDuration = newValue;
                                    sender.sendMessage(ChatColor.GREEN + "Đã đặt thời gian thay thế tạm thời thành " + newValue + " giây");
                                    savePluginConfig();
                                    return true;
                                } catch (NumberFormatException e) {
                                    sender.sendMessage(ChatColor.RED + "Giá trị không hợp lệ! Phải là một số nguyên.");
                                    return true;
                                }
                            } else if (option.equals("autoscan")) {
                                boolean newValue = Boolean.parseBoolean(value);
                                autoScanEnabled = newValue;
                                sender.sendMessage(ChatColor.GREEN + "Đã " + (newValue ? "BẬT" : "TẮT") + " quét tự động!");
                                savePluginConfig();
                                return true;
                            } else if (option.equals("interval")) {
                                try {
                                    int newValue = Integer.parseInt(value);
                                    if (newValue < 1) {
                                        sender.sendMessage(ChatColor.RED + "Giá trị phải lớn hơn 0!");
                                        return true;
                                    }
                                    autoScanInterval = newValue;
                                    sender.sendMessage(ChatColor.GREEN + "Đã đặt khoảng thời gian quét tự động thành " + newValue + " giây");
                                    savePluginConfig();
                                    return true;
                                } catch (NumberFormatException e) {
                                    sender.sendMessage(ChatColor.RED + "Giá trị không hợp lệ! Phải là một số nguyên.");
                                    return true;
                                }
                            } else if (option.equals("scan")) {
                                sender.sendMessage(ChatColor.GOLD + "Đang quét và xóa redstone...");
                                // The scan starts on the next tick, so both messages reach the
                                // sender before any block changes; progress goes to admins and the
                                // log.
                                scanAndRemoveExistingRedstone();
                                sender.sendMessage(ChatColor.GREEN + "Đã bắt đầu quét redstone. Kiểm tra console để biết kết quả.");
                                return true;
                            } else if (option.equals("particletype")) {
                                try {
                                    // An invalid name throws before the field changes.
                                    particleType = Particle.valueOf(value.toUpperCase());
                                    sender.sendMessage(ChatColor.GREEN + "Đã đặt loại hạt thành " + particleType.name());
                                    savePluginConfig();
                                    return true;
                                } catch (IllegalArgumentException e) {
                                    sender.sendMessage(ChatColor.RED + "Loại hạt không hợp lệ: " + value);
                                    return true;
                                }
                            } else if (option.equals("notifyactivity")) {
                                boolean newValue = Boolean.parseBoolean(value);
                                // This flag is not among the keys savePluginConfig writes, so the
                                // change lasts only until the next restart.
                                notifyAdminsOnRedstoneActivity = newValue;
                                sender.sendMessage(ChatColor.GREEN + "Đã " + (newValue ? "BẬT" : "TẮT") + " thông báo hoạt động redstone cho admin!");
                                savePluginConfig();
                                return true;
                            } else if (option.equals("togglelimit")) {
                                boolean newValue = Boolean.parseBoolean(value);
                                useToggleLimit = newValue;
                                sender.sendMessage(ChatColor.GREEN + "Đã " + (newValue ? "BẬT" : "TẮT") + " giới hạn số lần bật tắt redstone!");
                                savePluginConfig();
                                return true;
                            } else if (option.equals("maxtoggle")) {
                                try {
                                    int newValue = Integer.parseInt(value);
                                    if (newValue < 1) {
                                        sender.sendMessage(ChatColor.RED + "Giá trị phải lớn hơn 0!");
                                        return true;
                                    }
                                    maxRedstoneToggles = newValue;
                                    sender.sendMessage(ChatColor.GREEN + "Đã đặt số lần bật tắt tối đa thành " + newValue);
                                    savePluginConfig();
                                    return true;
                                } catch (NumberFormatException e) {
                                    sender.sendMessage(ChatColor.RED + "Giá trị không hợp lệ! Phải là một số nguyên.");
                                    return true;
                                }
                            } else if (option.equals("togglewindow")) {
                                try {
                                    int newValue = Integer.parseInt(value);
                                    // The toggle window must be at least 100 ms; 100 itself is
                                    // accepted.
                                    if (newValue < 100) {
                                        sender.sendMessage(ChatColor.RED + "Giá trị phải lớn hơn 100ms!");
                                        return true;
                                    }
                                    redstoneToggleTimeWindow = newValue;
                                    sender.sendMessage(ChatColor.GREEN + "Đã đặt khoảng thời gian tính số lần bật tắt thành " + newValue + "ms");
                                    savePluginConfig();
                                    return true;
                                } catch (NumberFormatException e) {
                                    sender.sendMessage(ChatColor.RED + "Giá trị không hợp lệ! Phải là một số nguyên.");
                                    return true;
                                }

                            } else if (option.equals("blockplacement")) {
                                boolean newValue = Boolean.parseBoolean(value);
                                blockRedstonePlacement = newValue;
                                sender.sendMessage(ChatColor.GREEN + "Đã " + (newValue ? "BẬT" : "TẮT") + " chặn đặt redstone!");
                                savePluginConfig();
                                return true;
                            } else if (option.equals("allowcreative")) {
                                boolean newValue = Boolean.parseBoolean(value);
                                allowCreativePlacement = newValue;
                                sender.sendMessage(ChatColor.GREEN + "Đã " + (newValue ? "CHO PHÉP" : "CHẶN") + " đặt redstone trong chế độ creative!");
                                savePluginConfig();
                                return true;
                            } else if (option.equals("warnplacement")) {
                                boolean newValue = Boolean.parseBoolean(value);
                                warnPlayerOnPlacement = newValue;
                                sender.sendMessage(ChatColor.GREEN + "Đã " + (newValue ? "BẬT" : "TẮT") + " cảnh báo khi cố gắng đặt redstone!");
                                savePluginConfig();
                                return true;
                            } else if (option.equals("removeplaced")) {
                                boolean newValue = Boolean.parseBoolean(value);
                                removePlacedRedstone = newValue;
                                sender.sendMessage(ChatColor.GREEN + "Đã " + (newValue ? "BẬT" : "TẮT") + " xóa redstone đã đặt!");
                                savePluginConfig();
                                return true;
                            }
                        }
                    }
                }

                // Any /antiredstone argument not handled above ends here.
                sender.sendMessage(ChatColor.RED + "Invalid syntax! Usage: /antiredstone <on|off|world|settings|stats|gui|reload>");
                return true;
            }
            // Lệnh reload plugin
            else if (cmd.getName().equalsIgnoreCase("rsreload")) {
                if (!sender.hasPermission("antiredstone.reload")) {
                    sender.sendMessage("§cBạn không có quyền sử dụng lệnh này!");
                    return true;
                }
                return handleReloadCommand(sender);
            }
            // Lệnh thống kê
            else if (cmd.getName().equalsIgnoreCase("stats")) {
                return handleStatsCommand(sender, args);
            }

            // Returning false for a command name not handled above lets Bukkit show that command's
            // usage text.
            return false;
        } catch (Exception e) {
            getLogger().severe("Error executing command: " + e.getMessage());
            e.printStackTrace();
            sender.sendMessage(ChatColor.RED + "An error occurred while executing the command. Please check the console.");
            return false;
        }
    }

    /**
     * Xử lý lệnh reload plugin
     * @param sender Người gửi lệnh
     * @return true nếu thành công
     */
    private boolean handleReloadCommand(CommandSender sender) {
        // Re-reads config.yml into the fields and resets the caches, timing the whole step for the
        // report. Violation counts, toggle history and the statistics survive, and circuitManager
        // is kept as it was.
        try {
            sender.sendMessage(ChatColor.YELLOW + "Đang reload AntiRedstone plugin...");

            long startTime = System.currentTimeMillis();
            String oldVersion = getDescription().getVersion();

            // Reload config
            reloadConfig();
            // loadConfig calls reloadConfig itself, so the file is read twice. Scheduled tasks
            // keep their old periods.
            loadConfig();

            // Khởi tạo lại log manager nếu cần
            if (logManager != null) {
                // A new LogManager is made only if one existed, so a start-up that failed before
                // creating it stays without one.
                logManager = new LogManager(this);
            }

            // Đồng bộ trạng thái từ config
            antiRedstoneEnabled = enabled;

            // Xóa cache
            redstoneComponentCache.clear();
            cacheTimestamps.clear();
            // Clearing cooldowns lets each player use /hello again right away.
            commandCooldowns.clear();

            long reloadTime = System.currentTimeMillis() - startTime;

            // Hiển thị thông tin reload
            sender.sendMessage(ChatColor.GREEN + "✅ AntiRedstone plugin đã được reload thành công!");
            sender.sendMessage(ChatColor.GRAY + "⏱️ Thời gian reload: " + reloadTime + "ms");
            sender.sendMessage(ChatColor.GRAY + "🔧 Phiên bản: " + oldVersion);
            sender.sendMessage(ChatColor.GRAY + "🎯 Trạng thái: " + (antiRedstoneEnabled ? "§aBẬT" : "§cTẮT"));

            // Log vào console
            getLogger().info("Plugin reloaded by " + sender.getName() + " in " + reloadTime + "ms");

            // Thông báo cho các admin khác
            String reloadMessage = "§e" + sender.getName() + " §7đã reload AntiRedstone plugin";
            for (Player player : Bukkit.getOnlinePlayers()) {
                // Online holders of antiredstone.notify get the notice, except a player whose name
                // equals the sender's.
                if (player.hasPermission("antiredstone.notify") && !player.getName().equals(sender.getName())) {
                    player.sendMessage("§8[§cAntiRedstone§8] " + reloadMessage);
                }
            }

            return true;
        } catch (Exception e) {
            sender.sendMessage(ChatColor.RED + "❌ Lỗi khi reload plugin: " + e.getMessage());
            getLogger().severe("Error reloading plugin: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    // Hiển thị hiệu ứng tại vị trí
    private void showEffects(Location location) {
        // The sound-effect and show-effects settings switch the sound and the particles.
        if (soundEffect || showEffects) {
            // Hiển thị hiệu ứng cho người chơi gần đó (trong phạm vi 30 blocks)
            for (Player player : location.getWorld().getPlayers()) {
                // For each player in the location's world within 30 blocks, it plays the sound
                // named by soundName and spawns 10 particles spread 0.5 blocks on each axis with
                // speed 0.05. Player.playSound and Player.spawnParticle reach only that player, so
                // each nearby player gets a separate copy.
                if (player.getLocation().distance(location) <= 30) {
                    if (soundEffect) {
                        try {
                            // Phát âm thanh đã cấu hình
                            Sound sound = Sound.valueOf(soundName);
                            player.playSound(location, sound, 1.0f, 1.0f);
                        } catch (IllegalArgumentException e) {
                            // Tên âm thanh không hợp lệ
                            getLogger().warning("Âm thanh không hợp lệ: " + soundName);
                        }
                    }
                    if (showEffects) {
                        try {
                            // Hiển thị hạt với loại được cấu hình
                            player.spawnParticle(particleType, location, 10, 0.5, 0.5, 0.5, 0.05);
                        } catch (Exception e) {
                            // Fallback khi không hiển thị được hạt đã cấu hình
                            getLogger().warning("Lỗi khi hiển thị hạt: " + e.getMessage());
                            try {
                                // Thử với hạt FLAME làm dự phòng
                                player.spawnParticle(Particle.FLAME, location, 10, 0.5, 0.5, 0.5, 0.05);
                            } catch (Exception ex) {
                                // Thử lại với FLAME
                                player.spawnParticle(Particle.FLAME, location, 10, 0.5, 0.5, 0.5, 0.05);
                            }
                        }
                    }
                }
            }
        }
    }

    // Quét tự động
    private void autoScanRedstone() {
        // Runs on the main thread from startAutoScanTask. Per loaded chunk it lists the components
        // in x, z, bottom-to-top y order and handles the surplus from index maxRedstonePerChunk
        // on: with a limit of 20 and 23 found, the blocks at indices 20, 21 and 22 are replaced or
        // removed.
        getLogger().info("Performing automatic redstone scan...");
        notifyAdmins(ChatColor.GOLD + "Performing automatic redstone scan...");
        for (World world : getServer().getWorlds()) {
            // && binds tighter than ||, so a world is skipped when the list is non-empty and lacks
            // it, or when it is disabled; an empty list means every world that is not disabled.
            if (!autoScanWorlds.isEmpty() && !autoScanWorlds.contains(world.getName()) ||
                    disabledWorlds.contains(world.getName())) continue;
            for (Chunk chunk : world.getLoadedChunks()) {
                int redstoneCount = 0;
                List<Block> redstoneBlocks = new ArrayList<>();
                for (int x = 0; x < 16; x++) {
                    for (int z = 0; z < 16; z++) {
                        for (int y = world.getMinHeight(); y < world.getMaxHeight(); y++) {
                            Block block = chunk.getBlock(x, y, z);
                            if (isRedstoneComponent(block.getType())) {
                                redstoneCount++;
                                redstoneBlocks.add(block);
                            }
                        }
                    }
                }
                // Nếu vượt quá giới hạn
                if (redstoneCount > maxRedstonePerChunk) {
                    getLogger().info("Detected " + redstoneCount + " redstone blocks in chunk at " +
                            chunk.getX() + ", " + chunk.getZ() + " (Limit: " + maxRedstonePerChunk + ")");
                    // Chỉ giữ lại maxRedstonePerChunk blocks, xóa hoặc thay thế số còn lại
                    for (int i = maxRedstonePerChunk; i < redstoneBlocks.size(); i++) {
                        Block block = redstoneBlocks.get(i);
                        Location loc = block.getLocation();
                        // With replacement on, surplus blocks become replacementMaterial,
                        // otherwise air; neither path adds to totalRemovedRedstone.
                        if (replacementEnabled) {
                            Material originalType = block.getType();
                            block.setType(replacementMaterial);
                            if (temporaryReplacement) {
                                // The original type is kept by location for the restore task,
                                // which runs replacementDuration * 20 ticks later, 600 ticks for
                                // the default 30 s.
                                temporaryReplacements.put(loc, originalType);
                                // Khôi phục khối gốc sau khoảng thời gian
                                new BukkitRunnable() {
                                    @Override
                                    public void run() {
                                        if (temporaryReplacements.containsKey(loc)) {
                                            Material originalMaterial = temporaryReplacements.remove(loc);
                                            Block b = loc.getBlock();
                                            // The original comes back only if the block still
                                            // holds the current replacementMaterial, so a block a
                                            // player changed meanwhile, or a material changed by
                                            // command, stays as it is.
                                            if (b.getType() == replacementMaterial) {
                                                b.setType(originalMaterial);
                                            }
                                        }
                                    }
                                }.runTaskLater(this, replacementDuration * 20L);
                            }
                        } else {
                            block.setType(Material.AIR);
                        }
                        // Hiển thị hiệu ứng
                        showEffects(loc);
                        if (logToConsole) {
                            getLogger().info("Removed redstone at: " + loc.getWorld().getName() + " [" +
                                    loc.getBlockX() + ", " + loc.getBlockY() + ", " + loc.getBlockZ() + "]");
                        }
                    }
                }
            }
        }
        getLogger().info("Automatic redstone scan completed!");
        notifyAdmins(ChatColor.GREEN + "Automatic redstone scan completed!");
    }

    // Quét tự động mỗi autoScanInterval giây khi autoScanEnabled bật. Nó thay đổi khối nên chạy
    // trên luồng chính, và lên lịch lại với khoảng thời gian hiện tại sau mỗi lần.
    private void startAutoScanTask() {
        // The chain keeps running while auto-scan is off and only skips the scan, so switching it
        // on waits for the delay already under way.
        new BukkitRunnable() {
            @Override
            public void run() {
                if (autoScanEnabled) {
                    autoScanRedstone();
                }
                startAutoScanTask();
            }
        }.runTaskLater(this, 20L * autoScanInterval);
    }

    // Notify admins
    private void notifyAdmins(String message) {
        // Sends to each online holder of antiredstone.notify with a bracketed tag and gray text,
        // then logs the message; the logged copy keeps any § codes the caller included.
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.hasPermission("antiredstone.notify")) {
                player.sendMessage("§8[§cAntiRedstone§8] §7" + message);
            }
        }
        getLogger().info(message);
    }

    // Start the violation reset task
    private void startViolationResetTask() {
        // runTaskTimer takes ticks, so the default is 20 * 60 * 30 = 36000 ticks, used as both
        // first delay and period. The clear follows a fixed clock, not each player's timing: a
        // violation at minute 29 is forgotten at minute 30.
        new BukkitRunnable() {
            @Override
            public void run() {
                // These are the name-keyed counts that recordViolation keeps.
                redstoneViolations.clear();
                getLogger().info("Player violation counts have been reset.");
            }
        }.runTaskTimer(this, 20L * 60 * violationResetMinutes, 20L * 60 * violationResetMinutes);
    }

    // Kiểm tra và cập nhật cache
    private boolean isRedstoneComponentCached(Block block) {
        // Returns the cached answer for this location while it is younger than CACHE_EXPIRY_TIME,
        // otherwise recomputes from the block's current type and restarts the timer; a block
        // changed within that minute still gets its earlier answer.
        Location loc = block.getLocation();

        // Kiểm tra cache
        if (redstoneComponentCache.containsKey(loc)) {
            Long timestamp = cacheTimestamps.get(loc);
            if ((System.currentTimeMillis() - timestamp) < CACHE_EXPIRY_TIME) {
                return redstoneComponentCache.get(loc);
            }
        }

        // Tính toán mới nếu không có cache hoặc cache đã hết hạn
        boolean isRedstone = isRedstoneComponent(block.getType());
        redstoneComponentCache.put(loc, isRedstone);
        cacheTimestamps.put(loc, System.currentTimeMillis());

        return isRedstone;
    }

    // Task dọn dẹp cache
    private void startCacheCleanupTask() {
        // Every 1200 ticks, one minute, it drops entries older than CACHE_EXPIRY_TIME from both
        // maps, walking the timestamps with an iterator so entries can be removed during the loop.
        // runTaskTimerAsynchronously runs it off the main thread.
        new BukkitRunnable() {
            @Override
            public void run() {
                long currentTime = System.currentTimeMillis();
                Iterator<Map.Entry<Location, Long>> iterator = cacheTimestamps.entrySet().iterator();

                while (iterator.hasNext()) {
                    Map.Entry<Location, Long> entry = iterator.next();
                    if (currentTime - entry.getValue() > CACHE_EXPIRY_TIME) {
                        Location loc = entry.getKey();
                        redstoneComponentCache.remove(loc);
                        iterator.remove();
                    }
                }
            }
        }.runTaskTimerAsynchronously(this, 20 * 60, 20 * 60); // Chạy mỗi 1 phút
    }

    // Xử lý lệnh stats
    private boolean handleStatsCommand(CommandSender sender, String[] args) {
        // Prints the two running totals, then the top five players or all worlds when asked, and
        // ends with the CircuitManager summary and a usage hint; this method itself checks no
        // permission.
        sender.sendMessage(ChatColor.GOLD + "=== AntiRedstone Statistics ===");
        sender.sendMessage(ChatColor.YELLOW + "Total blocked redstone signals: " + totalBlockedRedstone);
        sender.sendMessage(ChatColor.YELLOW + "Total removed redstone blocks: " + totalRemovedRedstone);

        // args[1] is the second word typed: for /antiredstone stats players it is players, while
        // for the direct stats command it is the word after the first.
        if (args.length > 1 && args[1].equalsIgnoreCase("players")) {
            sender.sendMessage(ChatColor.GOLD + "Top violators:");
            // Top five by count, highest first; ties come in the map's iteration order.
            playerViolationStats.entrySet().stream()
                    .sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                    .limit(5)
                    .forEach(entry -> {
                        sender.sendMessage(ChatColor.GRAY + "- " + entry.getKey() + ": " + entry.getValue());
                    });
        } else if (args.length > 1 && args[1].equalsIgnoreCase("worlds")) {
            sender.sendMessage(ChatColor.GOLD + "Redstone activity by world:");
            worldRedstoneStats.entrySet().stream()
                    .sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                    .forEach(entry -> {
                        sender.sendMessage(ChatColor.GRAY + "- " + entry.getKey() + ": " + entry.getValue());
                    });
        }

        sender.sendMessage(circuitManager.getOptimizationStats());
        sender.sendMessage(ChatColor.YELLOW + "Use /antiredstone stats <players|worlds> for more details");
        return true;
    }

    // Tạo GUI cài đặt
    private void openSettingsGUI(Player player) {
        // A 27-slot, three-row menu whose title is what onInventoryClick matches. Slot 4 shows the
        // plugin switch as lime or red wool, and slot 10 the toggle limit as a repeater when on or
        // a comparator when off, with its numbers in the lore.
        Inventory gui = Bukkit.createInventory(null, 27, ChatColor.DARK_RED + "AntiRedstone Settings");

        // Toggle switch cho trạng thái plugin
        ItemStack statusItem = new ItemStack(antiRedstoneEnabled ? Material.LIME_WOOL : Material.RED_WOOL);
        ItemMeta statusMeta = statusItem.getItemMeta();
        statusMeta.setDisplayName(ChatColor.GOLD + "Plugin Status: " +
                (antiRedstoneEnabled ? ChatColor.GREEN + "ENABLED" : ChatColor.RED + "DISABLED"));
        statusItem.setItemMeta(statusMeta);
        gui.setItem(4, statusItem);

        // Toggle cho redstone toggle limit
        ItemStack toggleLimitItem = new ItemStack(useToggleLimit ? Material.REPEATER : Material.COMPARATOR);
        ItemMeta toggleLimitMeta = toggleLimitItem.getItemMeta();
        toggleLimitMeta.setDisplayName(ChatColor.GOLD + "Toggle Limit: " +
                (useToggleLimit ? ChatColor.GREEN + "ENABLED" : ChatColor.RED + "DISABLED"));
        List<String> toggleLimitLore = new ArrayList<>();
        toggleLimitLore.add(ChatColor.GRAY + "Max toggles: " + maxRedstoneToggles);
        toggleLimitLore.add(ChatColor.GRAY + "Time window: " + redstoneToggleTimeWindow + "ms");
        toggleLimitLore.add("");
        toggleLimitLore.add(ChatColor.YELLOW + "Click to toggle");
        toggleLimitMeta.setLore(toggleLimitLore);
        toggleLimitItem.setItemMeta(toggleLimitMeta);
        gui.setItem(10, toggleLimitItem);

        // Mở GUI cho người chơi
        player.openInventory(gui);
    }

    // Lắng nghe tương tác trong GUI
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // The menu is recognised by title text, so any open view whose title contains the phrase
        // is treated as this menu and each click in it is cancelled, including clicks in the
        // player's own inventory below.
        if (event.getView().getTitle().contains("AntiRedstone Settings")) {
            event.setCancelled(true);

            if (!(event.getWhoClicked() instanceof Player)) return;

            Player player = (Player) event.getWhoClicked();
            ItemStack clickedItem = event.getCurrentItem();

            if (clickedItem == null || clickedItem.getType() == Material.AIR) return;

            // Xử lý click cho toggle status
            if (clickedItem.getType() == Material.LIME_WOOL || clickedItem.getType() == Material.RED_WOOL) {
                // The action depends only on the clicked item's type, not its slot: any lime or
                // red wool flips the plugin switch, and any repeater or comparator flips the
                // toggle limit. Both are saved at once and the menu reopens showing the new state.
                antiRedstoneEnabled = !antiRedstoneEnabled;
                enabled = antiRedstoneEnabled;
                savePluginConfig();
                openSettingsGUI(player); // Refresh GUI
            }
            // Xử lý click cho toggle limit
            else if (clickedItem.getType() == Material.REPEATER || clickedItem.getType() == Material.COMPARATOR) {
                useToggleLimit = !useToggleLimit;
                savePluginConfig();
                openSettingsGUI(player); // Refresh GUI
            }
        }
    }

    // Thiết lập backup tự động
    private void setupAutoBackup() {
        if (!autoBackup) return;

        // Delays are in ticks: the first backup comes after 20 * 60 * 60 = 72000 ticks, one hour,
        // then every 72000 * backupInterval ticks, 24 hours by default. It runs off the main
        // thread and only copies files.
        new BukkitRunnable() {
            @Override
            public void run() {
                backupConfig();
            }
        }.runTaskTimerAsynchronously(this, 20 * 60 * 60, 20 * 60 * 60 * backupInterval);
    }

    // Backup config
    private void backupConfig() {
        // Copies config.yml into backups/config-backup-yyyy-MM-dd-HH-mm.yml and keeps the ten
        // newest; any failure, including a missing config.yml, ends in a single warning.
        try {
            File backupsDir = new File(getDataFolder(), "backups");
            if (!backupsDir.exists()) {
                backupsDir.mkdirs();
            }

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
            String fileName = "config-backup-" + dateFormat.format(new Date()) + ".yml";
            File backupFile = new File(backupsDir, fileName);

            // Files.copy without options refuses an existing target, so a second backup within the
            // same minute throws and is reported by the catch as a failed backup.
            Files.copy(
                    new File(getDataFolder(), "config.yml").toPath(),
                    backupFile.toPath()
            );

            getLogger().info("Configuration backed up to: " + backupFile.getName());

            // Xóa backup cũ (giữ lại 10 bản mới nhất)
            File[] backupFiles = backupsDir.listFiles((dir, name) -> name.startsWith("config-backup-"));
            // With more than 10 backups, the oldest by modification time are deleted until 10
            // remain: 13 files lose the first 3 after sorting. A failed delete is ignored.
            if (backupFiles != null && backupFiles.length > 10) {
                Arrays.sort(backupFiles, Comparator.comparingLong(File::lastModified));
                for (int i = 0; i < backupFiles.length - 10; i++) {
                    backupFiles[i].delete();
                }
            }
        } catch (Exception e) {
            getLogger().warning("Failed to backup configuration: " + e.getMessage());
        }
    }

    // Kiểm tra số lần bật tắt và thời gian
    private boolean shouldBlockRedstone(Location location) {
        // Records the current time, drops times older than the window, and reports whether more
        // than maxRedstoneToggles remain; with 1000 ms and 5, a sixth call within one second
        // returns true. It writes to the same history map that onRedstoneUpdate fills.
        long currentTime = System.currentTimeMillis();

        // Lấy hoặc tạo mới lịch sử bật tắt
        List<Long> toggleHistory = redstoneToggleHistory.computeIfAbsent(location, k -> new ArrayList<>());
        toggleHistory.add(currentTime);

        // Lọc các sự kiện bật tắt trong khoảng thời gian
        toggleHistory.removeIf(time -> currentTime - time > redstoneToggleTimeWindow);

        // Kiểm tra có vượt quá số lần cho phép không
        return toggleHistory.size() > maxRedstoneToggles;
    }

    // Task dọn dẹp lịch sử toggle
    private void startToggleHistoryCleanupTask() {
        // Every 1200 ticks on the main thread it drops timestamps older than the current window
        // from each location and removes locations left empty, which keeps the map from growing
        // with every location that ever toggled.
        new BukkitRunnable() {
            @Override
            public void run() {
                long currentTime = System.currentTimeMillis();
                Iterator<Map.Entry<Location, List<Long>>> iterator = redstoneToggleHistory.entrySet().iterator();

                while (iterator.hasNext()) {
                    Map.Entry<Location, List<Long>> entry = iterator.next();
                    List<Long> history = entry.getValue();

                    // Lọc các sự kiện ngoài phạm vi thời gian
                    history.removeIf(time -> currentTime - time > redstoneToggleTimeWindow);

                    // Xóa vị trí nếu không còn lịch sử
                    if (history.isEmpty()) {
                        iterator.remove();
                    }
                }

                // Ghi log số lượng vị trí đang được theo dõi
                if (logManager != null && redstoneToggleHistory.size() > 0) {
                    logManager.debug("Cleaned up redstone toggle history. Current entries: " +
                            redstoneToggleHistory.size());
                }
            }
        }.runTaskTimer(this, 20 * 60, 20 * 60); // Chạy mỗi phút
    }

    // Xóa redstone trong bán kính quanh vị trí
    private void removeNearbyRedstone(Location location, int radius) {
        // Clears each redstone component in a cube of side 2 * radius + 1 around the location, 21
        // * 21 * 21 = 9261 positions for radius 10; each removal is counted, shown with effects
        // and logged while logToConsole is on.
        World world = location.getWorld();
        int startX = location.getBlockX() - radius;
        int startY = location.getBlockY() - radius;
        int startZ = location.getBlockZ() - radius;
        int endX = location.getBlockX() + radius;
        int endY = location.getBlockY() + radius;
        int endZ = location.getBlockZ() + radius;

        // Đảm bảo không vượt quá giới hạn của thế giới
        startY = Math.max(startY, world.getMinHeight());
        // Only Y is clamped to the world's height range; X and Z are not limited. The loop
        // includes endY, so it can reach the getMaxHeight value itself.
        endY = Math.min(endY, world.getMaxHeight());

        for (int x = startX; x <= endX; x++) {
            for (int y = startY; y <= endY; y++) {
                for (int z = startZ; z <= endZ; z++) {
                    Block block = world.getBlockAt(x, y, z);
                    if (isRedstoneComponent(block.getType())) {
                        block.setType(Material.AIR);
                        totalRemovedRedstone++;

                        // Hiển thị hiệu ứng
                        showEffects(block.getLocation());

                        if (logToConsole) {
                            getLogger().info("Đã xóa redstone tại: " + block.getWorld().getName() +
                                    " [" + block.getX() + ", " + block.getY() + ", " + block.getZ() + "]");
                        }
                    }
                }
            }
        }
    }

    // Lưu cấu hình
    private void savePluginConfig() {
        // Copies the current fields into the in-memory config and writes config.yml. Keys it does
        // not set, such as log-redstone-activity, replace-with-block, auto-scan-radius,
        // protected-worlds and violation-reset-minutes, keep their last loaded values, and
        // notifyAdminsOnRedstoneActivity has no key at all.
        getConfig().set("enabled", antiRedstoneEnabled);
        getConfig().set("disabled-worlds", disabledWorlds);
        getConfig().set("notify-admins", notifyAdmins);
        getConfig().set("prevent-breaking", preventBreaking);
        getConfig().set("remove-existing", removeExistingRedstone);
        getConfig().set("max-per-chunk", maxRedstonePerChunk);
        getConfig().set("ban-enabled", banEnabled);
        getConfig().set("max-violations", maxViolationsBeforeBan);
        getConfig().set("log-to-console", logToConsole);
        getConfig().set("log-to-file", logToFile);
        // § codes go back to & so the file keeps the & form that loadConfig translates on the next
        // load.
        getConfig().set("violation.warn-message", warnMessage.replace('§', '&'));

        // Cấu hình cho việc kick
        getConfig().set("violation.kick-enabled", kickEnabled);
        getConfig().set("violation.kick-threshold", kickThreshold);
        getConfig().set("violation.kick-message", kickMessage);

        // Hiệu ứng
        getConfig().set("sound-effect", soundEffect);
        getConfig().set("effects.sound-name", soundName);
        getConfig().set("show-effects", showEffects);

        // Cấu hình thay thế
        getConfig().set("replacement.enabled", replacementEnabled);
        getConfig().set("replacement.material", replacementMaterial.name());
        getConfig().set("replacement.temporary", temporaryReplacement);
        getConfig().set("replacement.duration", replacementDuration);

        // Cấu hình quét tự động
        getConfig().set("auto-scan.enabled", autoScanEnabled);
        getConfig().set("auto-scan-interval", autoScanInterval);
        getConfig().set("auto-scan.worlds", autoScanWorlds);

        // Xử lý an toàn đối với particle type
        try {
            getConfig().set("particle-type", particleType.name());
        } catch (Exception e) {
            getLogger().warning("Lỗi khi lưu loại hạt: " + e.getMessage());
            getConfig().set("particle-type", "FLAME");
        }

        // Cấu hình toggle
        getConfig().set("redstone-toggle.enabled", useToggleLimit);
        getConfig().set("redstone-toggle.max-toggles", maxRedstoneToggles);
        getConfig().set("redstone-toggle.time-window-ms", redstoneToggleTimeWindow);

        // Tương thích phiên bản
        getConfig().set("compatibility.enable-legacy-support", enableLegacySupport);

        getConfig().set("redstone-placement.block-placement", blockRedstonePlacement);
        getConfig().set("redstone-placement.allow-in-creative", allowCreativePlacement);
        getConfig().set("redstone-placement.warn-player", warnPlayerOnPlacement);
        getConfig().set("redstone-placement.warn-message", placementWarnMessage.replace('§', '&'));
        getConfig().set("redstone-placement.remove-placed-redstone", removePlacedRedstone);
        getConfig().set("redstone-placement.replacement-block", placementReplacementBlock.name());
        getConfig().set("redstone-placement.show-particles", showPlacementParticles);
        getConfig().set("redstone-placement.play-sound", playPlacementSound);

        // Writes the whole config to disk on each call, so every settings change costs one file
        // write.
        saveConfig();
        getLogger().info("Đã lưu cấu hình AntiRedstone!");
    }

    // Các phương thức xử lý log
    private void setupLogging() {
        // Opens logs/antiredstone-yyyy-MM-dd.log in append mode, with the date taken at enable,
        // and hooks a Handler onto the plugin logger so each record from then on, whatever method
        // logged it, is also written to that file. The name does not roll over, so a server
        // running past midnight keeps writing to the enable day's file.
        if (logToFile) {
            try {
                File logsDir = new File(getDataFolder(), "logs");
                if (!logsDir.exists()) logsDir.mkdirs();

                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                String fileName = "antiredstone-" + dateFormat.format(new Date()) + ".log";
                logFile = new File(logsDir, fileName);

                if (!logFile.exists()) logFile.createNewFile();
                // Opening with append set to true keeps lines from earlier starts on the same day.
                logWriter = new FileWriter(logFile, true);
                // Mọi dòng log của plugin cũng được ghi vào file
                getLogger().addHandler(new Handler() {
                    @Override
                    public void publish(LogRecord record) {
                        // record.getMessage gives the raw message text; the level is added in
                        // brackets here and logToFile adds the time.
                        logToFile("[" + record.getLevel() + "] " + record.getMessage());
                    }

                    @Override
                    public void flush() {
                    }

                    @Override
                    public void close() {
                    }
                });

                getLogger().info("Logging to file: " + logFile.getAbsolutePath());
            } catch (IOException e) {
                getLogger().severe("Failed to setup logging: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes one line per message prefixed with the time, such as [14:03:09] [INFO] and the text,
     * and flushes after each write so lines reach the file at once. It writes only while
     * log-to-file is on and a writer exists, so turning log-to-file on through a reload writes
     * nothing until the next enable.
     */
    private void logToFile(String message) {
        if (logToFile && logWriter != null) {
            try {
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
                String formattedMessage = "[" + timeFormat.format(new Date()) + "] " + message + "\n";
                logWriter.write(formattedMessage);
                logWriter.flush();
            } catch (IOException e) {
                getLogger().warning("Failed to write to log file: " + e.getMessage());
            }
        }
    }

}
