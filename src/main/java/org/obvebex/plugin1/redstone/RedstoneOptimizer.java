package org.obvebex.plugin1.redstone;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Lớp tối ưu hóa mạch điện redstone: thay các nguồn gây lag của mạch
 */
public class RedstoneOptimizer {
    
    private final RedstoneAnalyzer analyzer;
    
    // Cấu hình
    private boolean replaceWithNonFunctional = false;
    private boolean useCooldownPeriod = true;
    private int maxRedstonePerCircuit = 50;
    /**
     * Measured in seconds.
     */
    private int optimizationCooldown = 300;
    
    // Thời điểm tối ưu gần nhất (ms) của mỗi mạch, theo vị trí khối bắt đầu
    private final Map<Location, Long> optimizedCircuits = new ConcurrentHashMap<>();
    
    /**
     * Khởi tạo bộ tối ưu hóa mạch redstone
     */
    public RedstoneOptimizer(JavaPlugin plugin, RedstoneAnalyzer analyzer) {
        this.analyzer = analyzer;
    }
    
    /**
     * Tối ưu hóa mạch điện từ khối bắt đầu
     * @param startBlock Khối bắt đầu của mạch
     * @return Kết quả tối ưu hóa
     */
    public OptimizationResult optimizeCircuit(Block startBlock) {
        Location location = startBlock.getLocation();
        Long lastOptimized = optimizedCircuits.get(location);
        if (useCooldownPeriod && lastOptimized != null &&
                System.currentTimeMillis() - lastOptimized < optimizationCooldown * 1000L) {
            return new OptimizationResult(0, OptimizationResult.Status.ON_COOLDOWN);
        }
        
        RedstoneAnalyzer.AnalysisResult analysis = analyzer.analyzeCircuit(startBlock);
        if (!analysis.shouldOptimize()) {
            return new OptimizationResult(0, OptimizationResult.Status.NOT_NEEDED);
        }
        
        // At most maxRedstonePerCircuit blocks of one circuit are changed.
        Material replacement = replaceWithNonFunctional ? Material.STONE : Material.AIR;
        int blocksOptimized = 0;
        for (Block block : analysis.getLagSources()) {
            if (blocksOptimized >= maxRedstonePerCircuit) break;
            block.setType(replacement);
            blocksOptimized++;
        }
        
        if (blocksOptimized == 0) {
            return new OptimizationResult(0, OptimizationResult.Status.NOT_NEEDED);
        }
        optimizedCircuits.put(location, System.currentTimeMillis());
        return new OptimizationResult(blocksOptimized, OptimizationResult.Status.OPTIMIZED);
    }
    
    /**
     * Quên các mạch đã tối ưu lâu hơn thời gian chờ
     */
    public void cleanupOptimizedCircuits() {
        long expired = System.currentTimeMillis() - optimizationCooldown * 1000L;
        optimizedCircuits.values().removeIf(time -> time < expired);
    }
    
    /**
     * Lớp kết quả tối ưu hóa
     */
    public static class OptimizationResult {
        private final int blocksOptimized;
        private final Status status;
        
        public enum Status {
            OPTIMIZED, NOT_NEEDED, ON_COOLDOWN
        }
        
        public OptimizationResult(int blocksOptimized, Status status) {
            this.blocksOptimized = blocksOptimized;
            this.status = status;
        }
        
        public int getBlocksOptimized() {
            return blocksOptimized;
        }
        
        public Status getStatus() {
            return status;
        }
    }
    
    // Setters
    
    public void setReplaceWithNonFunctional(boolean replaceWithNonFunctional) {
        this.replaceWithNonFunctional = replaceWithNonFunctional;
    }
    
    public void setUseCooldownPeriod(boolean useCooldownPeriod) {
        this.useCooldownPeriod = useCooldownPeriod;
    }
    
    public void setMaxRedstonePerCircuit(int maxRedstonePerCircuit) {
        this.maxRedstonePerCircuit = maxRedstonePerCircuit;
    }
    
    /**
     * @param optimizationCooldown Thời gian chờ, tính bằng giây
     */
    public void setOptimizationCooldown(int optimizationCooldown) {
        this.optimizationCooldown = optimizationCooldown;
    }
}
