package org.obvebex.plugin1.redstone;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Lớp quản lý phân tích và tối ưu hóa mạch điện redstone
 */
public class CircuitManager {
    
    private final JavaPlugin plugin;
    private final Logger logger;
    private final RedstoneAnalyzer analyzer;
    private final RedstoneOptimizer optimizer;
    
    // Cấu hình
    private boolean enabled = true;
    private boolean autoAnalyze = true;
    private boolean autoOptimize = true;
    private boolean notifyOnAnalysis = true;
    private boolean notifyOnOptimization = true;
    private boolean showOptimizationStats = true;
    private int alertThreshold = 75;
    private boolean preserveMainComponents = true;
    private boolean detailedLogging = false;
    
    // Theo dõi các mạch đã phân tích
    private final Map<String, List<AnalyzedCircuit>> analyzedCircuits = new ConcurrentHashMap<>();
    
    // Thống kê
    private int totalAnalyzedCircuits = 0;
    private int totalOptimizedCircuits = 0;
    private int totalBlocksOptimized = 0;
    
    /**
     * Khởi tạo CircuitManager
     */
    public CircuitManager(JavaPlugin plugin) {
        this.plugin = plugin;
        this.logger = plugin.getLogger();
        this.analyzer = new RedstoneAnalyzer(plugin);
        this.optimizer = new RedstoneOptimizer(plugin, analyzer);
        
        // Config must load before scheduling because startPeriodicTasks reads autoAnalyze only
        // once. Changing autoAnalyze later neither starts nor stops the chunk scan, while enabled
        // is rechecked on every run.
        loadConfig();
        startPeriodicTasks();
    }
    
    /**
     * Tải cấu hình
     */
    private void loadConfig() {
        FileConfiguration config = plugin.getConfig();
        
        // Each section is read only if its top-level key exists; otherwise the field initializers
        // stay, and the fallback values here match them.
        if (config.contains("redstone-analyzer")) {
            this.enabled = config.getBoolean("redstone-analyzer.enabled", true);
            this.analyzer.setMaxCircuitSize(config.getInt("redstone-analyzer.max-circuit-size", 100));
            this.analyzer.setAnalyzePerformance(
                config.getBoolean("redstone-analyzer.analyze-performance", true));
            this.analyzer.setMaxDepth(config.getInt("redstone-analyzer.max-depth", 16));
            this.autoAnalyze = config.getBoolean("redstone-analyzer.auto-analyze", true);
            this.detailedLogging = config.getBoolean("redstone-analyzer.detailed-logging", false);
        }
        
        if (config.contains("redstone-optimizer")) {
            this.optimizer.setReplaceWithNonFunctional(
                config.getBoolean("redstone-optimizer.replace-with-non-functional", false));
            this.optimizer.setUseCooldownPeriod(
                config.getBoolean("redstone-optimizer.use-cooldown-period", true));
            this.optimizer.setMaxRedstonePerCircuit(
                config.getInt("redstone-optimizer.max-redstone-per-circuit", 50));
            this.optimizer.setOptimizationCooldown(
                config.getInt("redstone-optimizer.optimization-cooldown", 300));
            this.autoOptimize = config.getBoolean("redstone-optimizer.auto-optimize", true);
            this.preserveMainComponents = config.getBoolean("redstone-optimizer.preserve-main-components", true);
        }
        
        if (config.contains("redstone-notifications")) {
            this.notifyOnAnalysis = config.getBoolean("redstone-notifications.notify-on-analysis", true);
            this.notifyOnOptimization = config.getBoolean("redstone-notifications.notify-on-optimization", true);
            this.showOptimizationStats = config.getBoolean("redstone-notifications.show-optimization-stats", true);
            // Compared against the complexity of each per-block analysis, not its size.
            this.alertThreshold = config.getInt("redstone-notifications.alert-threshold", 75);
        }
        
        logger.info("Đã tải xong cấu hình CircuitManager");
    }
    
    /**
     * Bắt đầu các tác vụ định kỳ
     */
    private void startPeriodicTasks() {
        // Dọn dẹp dữ liệu định kỳ (mỗi phút)
        new BukkitRunnable() {
            @Override
            public void run() {
                // Runs every 1200 ticks, 60 seconds at the nominal 20 ticks per second, and the
                // first run also waits one minute.
                cleanupData();
            }
        }.runTaskTimer(plugin, 1200L, 1200L);
        
        // Phân tích tất cả các mạch trong các chunk đang tải (mỗi 15 phút)
        if (autoAnalyze) {
            // First scan runs after 6000 ticks (5 minutes), then every 18000 ticks (15 minutes).
            // It is scheduled only if autoAnalyze was true at construction.
            new BukkitRunnable() {
                @Override
                public void run() {
                    // enabled is checked on each run, so setEnabled(false) pauses the scans
                    // without cancelling the task.
                    if (!enabled) return;
                    analyzeActiveChunks();
                }
            }.runTaskTimer(plugin, 6000L, 18000L);
        }
    }
    
    /**
     * Xử lý cập nhật redstone
     * @param block Khối redstone được kích hoạt
     */
    public void handleRedstoneUpdate(Block block) {
        // The type test runs before a task is scheduled, so non-redstone updates never create one.
        if (!enabled) return;
        
        // Kiểm tra xem block có phải là redstone không
        if (!analyzer.isRedstoneComponent(block.getType())) return;
        
        // Tạo task phân tích
        new BukkitRunnable() {
            @Override
            public void run() {
                // Phân tích mạch điện
                if (autoAnalyze) {
                    RedstoneAnalyzer.AnalysisResult result = analyzer.analyzeCircuit(block);
                    
                    // Log kết quả nếu detailedLogging được bật
                    if (detailedLogging) {
                        logger.info("Phân tích mạch redstone tại " + 
                                    locationToString(block.getLocation()) + ": " + result);
                    }
                    
                    // Lưu kết quả phân tích
                    saveAnalyzedCircuit(block.getWorld().getName(), 
                                        block.getLocation(), result);
                    
                    // Quyết định có tối ưu hay không
                    if (autoOptimize && result.shouldOptimize()) {
                        // Optimization follows only when autoOptimize is on and the status is
                        // HIGH_COMPLEXITY or TOO_LARGE.
                        optimizeCircuit(block);
                    }
                    
                    // Gửi thông báo cho admin nếu được cấu hình
                    if (notifyOnAnalysis && result.getComplexity() > alertThreshold) {
                        // The alert fires only when complexity strictly exceeds alertThreshold.
                        // With the default of 75, a complexity of exactly 75 is not reported.
                        notifyAdmins("§6[AntiRedstone] §ePháp hiện mạch redstone phức tạp (§c" + 
                                     result.getComplexity() + "§e) tại §a" + 
                                     locationToString(block.getLocation()));
                    }
                    
                    // Only this per-block path increments totalAnalyzedCircuits. Chunk scans
                    // neither count their circuits nor store them in analyzedCircuits.
                    totalAnalyzedCircuits++;
                }
            }
        }.runTask(plugin);
    }
    
    /**
     * Tối ưu hóa mạch điện
     * @param startBlock Khối bắt đầu của mạch
     */
    public void optimizeCircuit(Block startBlock) {
        if (!enabled) return;
        
        RedstoneOptimizer.OptimizationResult result = optimizer.optimizeCircuit(startBlock);
        
        // Counters and notices change only on OPTIMIZED; any other status leaves the statistics
        // untouched.
        if (result.getStatus() == RedstoneOptimizer.OptimizationResult.Status.OPTIMIZED) {
            totalOptimizedCircuits++;
            totalBlocksOptimized += result.getBlocksOptimized();
            
            if (notifyOnOptimization) {
                notifyAdmins("§6[AntiRedstone] §eĐã tối ưu hóa §b" + 
                             result.getBlocksOptimized() + " §ekhối redstone tại §a" + 
                             locationToString(startBlock.getLocation()));
            }
            
            if (showOptimizationStats) {
                logger.info("Thống kê tối ưu hóa redstone: " + totalOptimizedCircuits + 
                           " mạch, " + totalBlocksOptimized + " khối đã tối ưu");
            }
        }
    }
    
    /**
     * Phân tích tất cả các mạch trong các chunk đang tải
     */
    private void analyzeActiveChunks() {
        logger.info("Bắt đầu phân tích các chunk đang hoạt động...");
        
        // Covers every loaded chunk in every world. The player loop stops at the first player
        // within range, and only players of the same world are compared.
        for (World world : Bukkit.getWorlds()) {
            // Lấy các chunk có người chơi gần đó
            for (Chunk chunk : world.getLoadedChunks()) {
                // Kiểm tra xem có người chơi trong phạm vi 128 khối không
                boolean hasNearbyPlayers = false;
                for (Player player : world.getPlayers()) {
                    // Distance is measured to the chunk-relative block (8, 64, 8), the horizontal
                    // centre at height 64, so height counts too. A player straight above at y=192
                    // is exactly 128 away and does not qualify.
                    if (player.getLocation().distance(chunk.getBlock(8, 64, 8).getLocation()) < 128) {
                        hasNearbyPlayers = true;
                        break;
                    }
                }
                
                if (hasNearbyPlayers) {
                    analyzeChunk(chunk);
                }
            }
        }
        
        logger.info("Hoàn tất phân tích các chunk đang hoạt động");
    }
    
    /**
     * Phân tích tất cả các mạch trong một chunk
     * @param chunk Chunk cần phân tích
     */
    private void analyzeChunk(Chunk chunk) {
        World world = chunk.getWorld();
        int redstoneCount = 0;
        List<Block> redstoneBlocks = new ArrayList<>();
        
        // Tìm tất cả các khối redstone trong chunk
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                // Every column is scanned over the world's full height. With a minimum of -64 and
                // a maximum of 320, that is 16 × 16 × 384 = 98,304 block reads per chunk.
                for (int y = world.getMinHeight(); y < world.getMaxHeight(); y++) {
                    Block block = chunk.getBlock(x, y, z);
                    if (analyzer.isRedstoneComponent(block.getType())) {
                        redstoneCount++;
                        redstoneBlocks.add(block);
                    }
                }
            }
        }
        
        if (redstoneCount > 0 && detailedLogging) {
            logger.info("Chunk tại " + chunk.getX() + ", " + chunk.getZ() + 
                       " có " + redstoneCount + " khối redstone");
        }
        
        // Phân tích mỗi mạch redstone
        Set<Location> analyzedLocations = new HashSet<>();
        
        for (Block block : redstoneBlocks) {
            // Bỏ qua các khối đã phân tích
            if (analyzedLocations.contains(block.getLocation())) continue;
            
            // Phân tích và thêm vào danh sách đã phân tích
            RedstoneAnalyzer.AnalysisResult result = analyzer.analyzeCircuit(block);
            
            // Đánh dấu là đã phân tích
            for (Block lagSource : result.getLagSources()) {
                analyzedLocations.add(lagSource.getLocation());
            }
            
            // Tối ưu hóa nếu cần
            if (autoOptimize && result.shouldOptimize()) {
                // As in handleRedstoneUpdate, the scan optimizes only while autoOptimize is on.
                optimizeCircuit(block);
            }
        }
    }
    
    /**
     * Lưu kết quả phân tích mạch
     */
    private void saveAnalyzedCircuit(String worldName, Location location, RedstoneAnalyzer.AnalysisResult result) {
        AnalyzedCircuit circuit = new AnalyzedCircuit(
            location.getBlockX(), location.getBlockY(), location.getBlockZ(),
            result.getSize(), result.getComplexity(), result.getLagSources().size(),
            System.currentTimeMillis()
        );
        
        // Each analysis adds a new entry, so repeated updates of the same block store several
        // records rather than replacing the earlier one.
        analyzedCircuits.computeIfAbsent(worldName, k -> new ArrayList<>())
                        .add(circuit);
        
        // Chỉ giữ tối đa 100 mạch cho mỗi thế giới để tránh tốn bộ nhớ
        List<AnalyzedCircuit> circuits = analyzedCircuits.get(worldName);
        // Once a world's list passes 100 entries, it is sorted oldest first and the head is
        // cleared, so the newest 100 remain. At size 103 the three oldest are dropped.
        if (circuits.size() > 100) {
            circuits.sort(Comparator.comparingLong(AnalyzedCircuit::getTimestamp));
            circuits.subList(0, circuits.size() - 100).clear();
        }
    }
    
    /**
     * Dọn dẹp dữ liệu cũ
     */
    private void cleanupData() {
        // The optimizer's own cleanup runs first, on the same one-minute timer.
        optimizer.cleanupOptimizedCircuits();
        
        // Xóa các mạch cũ hơn 1 giờ
        long currentTime = System.currentTimeMillis();
        // 3,600,000 ms is one hour, and entries strictly older than that are removed. Lists left
        // empty stay in the map, so their world still appears in the stats with 0 circuits.
        long oneHourAgo = currentTime - 3600000L;
        
        for (List<AnalyzedCircuit> circuits : analyzedCircuits.values()) {
            circuits.removeIf(circuit -> circuit.getTimestamp() < oneHourAgo);
        }
    }
    
    /**
     * Gửi thông báo cho admin
     */
    private void notifyAdmins(String message) {
        Bukkit.getOnlinePlayers().forEach(player -> {
            // Only online players holding antiredstone.notify receive the message. With none
            // online, it goes nowhere.
            if (player.hasPermission("antiredstone.notify")) {
                player.sendMessage(message);
            }
        });
    }
    
    /**
     * Chuyển Location thành chuỗi dễ đọc
     */
    private String locationToString(Location location) {
        return location.getWorld().getName() + " [" + 
               location.getBlockX() + ", " + 
               location.getBlockY() + ", " + 
               location.getBlockZ() + "]";
    }
    
    /**
     * Trả về thống kê tối ưu hóa
     */
    public String getOptimizationStats() {
        StringBuilder stats = new StringBuilder();
        stats.append(ChatColor.GOLD).append("=== Thống kê tối ưu hóa redstone ===\n");
        stats.append(ChatColor.YELLOW).append("Tổng số mạch đã phân tích: ")
             .append(ChatColor.GREEN).append(totalAnalyzedCircuits).append("\n");
        stats.append(ChatColor.YELLOW).append("Tổng số mạch đã tối ưu: ")
             .append(ChatColor.GREEN).append(totalOptimizedCircuits).append("\n");
        stats.append(ChatColor.YELLOW).append("Tổng số khối đã tối ưu: ")
             .append(ChatColor.GREEN).append(totalBlocksOptimized).append("\n");
        
        stats.append(ChatColor.YELLOW).append("Mạch theo thế giới:\n");
        // Worlds are listed in map iteration order, which is not sorted.
        for (Map.Entry<String, List<AnalyzedCircuit>> entry : analyzedCircuits.entrySet()) {
            stats.append(ChatColor.AQUA).append(" - ").append(entry.getKey())
                 .append(": ").append(ChatColor.GREEN).append(entry.getValue().size()).append(" mạch\n");
        }
        
        return stats.toString();
    }
    
    /**
     * Lớp lưu trữ thông tin mạch đã phân tích
     */
    private static class AnalyzedCircuit {
        private final int x, y, z;
        private final int size;
        private final int complexity;
        private final int lagSources;
        /**
         * Epoch milliseconds from System.currentTimeMillis(). Both the 100-entry trim and the
         * one-hour expiry key on this value.
         */
        private final long timestamp;
        
        public AnalyzedCircuit(int x, int y, int z, int size, int complexity, int lagSources, long timestamp) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.size = size;
            this.complexity = complexity;
            this.lagSources = lagSources;
            this.timestamp = timestamp;
        }
        
        public int getX() { return x; }
        public int getY() { return y; }
        public int getZ() { return z; }
        public int getSize() { return size; }
        public int getComplexity() { return complexity; }
        public int getLagSources() { return lagSources; }
        public long getTimestamp() { return timestamp; }
    }
    
    // Getters and setters
    
    public boolean isEnabled() {
        return enabled;
    }
    
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    
    public RedstoneAnalyzer getAnalyzer() {
        return analyzer;
    }
    
    public RedstoneOptimizer getOptimizer() {
        return optimizer;
    }
}
