package org.obvebex.plugin1.redstone;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.plugin.java.JavaPlugin;
import org.jgrapht.Graph;
import org.jgrapht.graph.DefaultEdge;
import org.jgrapht.graph.SimpleGraph;

/**
 * Lớp phân tích mạch điện redstone
 */
public class RedstoneAnalyzer {
    
    private final JavaPlugin plugin;
    private final Logger logger;
    private int maxCircuitSize = 100;
    private int maxDepth = 16;
    private boolean analyzePerformance = true;
    
    /**
     * Khởi tạo phân tích mạch redstone
     */
    public RedstoneAnalyzer(JavaPlugin plugin) {
        this.plugin = plugin;
        this.logger = plugin.getLogger();
    }
    
    /**
     * Phân tích mạch redstone từ khối bắt đầu
     * @param startBlock Khối bắt đầu phân tích
     * @return Kết quả phân tích mạch điện
     */
    public AnalysisResult analyzeCircuit(Block startBlock) {
        if (!isRedstoneComponent(startBlock.getType())) {
            // Non-redstone starts return size 0, complexity 0 and an empty immutable lag list, so
            // callers can iterate it without a null check.
            return new AnalysisResult(0, 0, Collections.emptyList(), AnalysisResult.Status.NOT_REDSTONE);
        }
        
        logger.info("Bắt đầu phân tích mạch redstone từ: " + locationToString(startBlock.getLocation()));
        
        // Tạo đồ thị mạch điện
        Graph<Block, DefaultEdge> circuit = new SimpleGraph<>(DefaultEdge.class);
        
        // Thuật toán BFS để tải toàn bộ mạch điện
        Set<Block> visited = new HashSet<>();
        Queue<Block> queue = new LinkedList<>();
        
        queue.add(startBlock);
        circuit.addVertex(startBlock);
        visited.add(startBlock);
        // Size counts the start block, but complexity only counts blocks found later, so the start
        // block's own weight is never added. A start wire plus a repeater and a comparator gives
        // size 3 and complexity 7.
        int size = 1;
        int complexity = 0;
        
        // The size check runs once per polled block, so every neighbour of the last polled block
        // is still added. Size can therefore pass maxCircuitSize by up to five.
        while (!queue.isEmpty() && size < maxCircuitSize) {
            Block current = queue.poll();
            
            // Kiểm tra các khối kề
            List<Block> neighbors = findConnectedRedstoneComponents(current);
            for (Block neighbor : neighbors) {
                // Already-visited neighbours only get an edge. The containsEdge test prevents a
                // second edge, since SimpleGraph holds at most one undirected edge per pair and no
                // loops.
                if (!visited.contains(neighbor)) {
                    circuit.addVertex(neighbor);
                    circuit.addEdge(current, neighbor);
                    visited.add(neighbor);
                    queue.add(neighbor);
                    size++;
                    
                    // Cập nhật độ phức tạp
                    complexity += getComponentComplexity(neighbor.getType());
                } else if (!circuit.containsEdge(current, neighbor)) {
                    // Thêm cạnh nếu chúng ta đã thấy đỉnh này trước đó
                    circuit.addEdge(current, neighbor);
                }
            }
        }
        
        // Xác định các điểm có khả năng gây lag cao
        List<Block> lagSources = findLagSources(circuit);
        
        // Xác định trạng thái phân tích
        AnalysisResult.Status status;
        // TOO_LARGE is tested first, so an oversized circuit reports TOO_LARGE even when
        // complexity also exceeds 50. A complexity of exactly 50 stays NORMAL.
        if (size >= maxCircuitSize) {
            status = AnalysisResult.Status.TOO_LARGE;
        } else if (complexity > 50) {
            status = AnalysisResult.Status.HIGH_COMPLEXITY;
        } else {
            status = AnalysisResult.Status.NORMAL;
        }
        
        logger.info("Hoàn tất phân tích mạch: Kích thước = " + size + 
                    ", Độ phức tạp = " + complexity);
        
        return new AnalysisResult(size, complexity, lagSources, status);
    }
    
    /**
     * Tìm tất cả các thành phần redstone kết nối với khối hiện tại
     */
    private List<Block> findConnectedRedstoneComponents(Block block) {
        List<Block> connected = new ArrayList<>();
        World world = block.getWorld();
        
        // Kiểm tra 6 hướng
        int[] dx = {1, -1, 0, 0, 0, 0};
        int[] dy = {0, 0, 1, -1, 0, 0};
        int[] dz = {0, 0, 0, 0, 1, -1};
        
        // Only the six face-adjacent positions are examined; diagonal positions are never
        // returned.
        for (int i = 0; i < 6; i++) {
            Block neighbor = world.getBlockAt(
                block.getX() + dx[i],
                block.getY() + dy[i],
                block.getZ() + dz[i]
            );
            
            if (isRedstoneComponent(neighbor.getType()) && canConnect(block, neighbor)) {
                connected.add(neighbor);
            }
        }
        
        return connected;
    }
    
    /**
     * Kiểm tra xem hai khối redstone có kết nối được với nhau không
     */
    private boolean canConnect(Block block1, Block block2) {
        // Logic này có thể phức tạp hơn tùy vào cách kết nối redstone trong Minecraft
        // Đây là một triển khai đơn giản
        
        // Ví dụ: Nếu một trong hai là wire, chúng có thể kết nối
        if (block1.getType() == Material.REDSTONE_WIRE || block2.getType() == Material.REDSTONE_WIRE) {
            return true;
        }
        
        // Nếu cả hai là repeater thì có thể kết nối
        if (block1.getType() == Material.REPEATER && block2.getType() == Material.REPEATER) {
            return true;
        }
        
        // Comparator có thể kết nối với comparator
        if (block1.getType() == Material.COMPARATOR && block2.getType() == Material.COMPARATOR) {
            return true;
        }
        
        // Mặc định: thành phần redstone có thể kết nối mọi thứ khác
        return true;
    }
    
    /**
     * Tìm các điểm có khả năng gây lag cao trong mạch
     */
    private List<Block> findLagSources(Graph<Block, DefaultEdge> circuit) {
        List<Block> lagSources = new ArrayList<>();
        
        // Tìm các đỉnh có nhiều cạnh (kết nối tới nhiều khối)
        for (Block block : circuit.vertexSet()) {
            int connections = circuit.degreeOf(block);
            
            // Nút giao nhau có nhiều kết nối
            if (connections > 4) {
                lagSources.add(block);
            }
            // Các khối cụ thể có thể gây lag nhiều hơn
            else if (isLagProneComponent(block.getType())) {
                lagSources.add(block);
            }
        }
        
        return lagSources;
    }
    
    /**
     * Kiểm tra xem một vật liệu có phải là thành phần redstone không
     */
    public boolean isRedstoneComponent(Material material) {
        // Only the materials listed here count as redstone. This test decides what enters the
        // graph, what chunk scans collect and which updates handleRedstoneUpdate analyses.
        switch (material) {
            case REDSTONE_WIRE:
            case REDSTONE_TORCH:
            case REDSTONE_WALL_TORCH:
            case REPEATER:
            case COMPARATOR:
            case REDSTONE_LAMP:
            case REDSTONE_BLOCK:
            case OBSERVER:
            case HOPPER:
            case DROPPER:
            case DISPENSER:
            case PISTON:
            case STICKY_PISTON:
            case DAYLIGHT_DETECTOR:
            case TRIPWIRE_HOOK:
            case LEVER:
            case STONE_BUTTON:
            case OAK_BUTTON:
            case SPRUCE_BUTTON:
            case BIRCH_BUTTON:
            case JUNGLE_BUTTON:
            case ACACIA_BUTTON:
            case DARK_OAK_BUTTON:
            case STONE_PRESSURE_PLATE:
            case OAK_PRESSURE_PLATE:
            case SPRUCE_PRESSURE_PLATE:
            case BIRCH_PRESSURE_PLATE:
            case JUNGLE_PRESSURE_PLATE:
            case ACACIA_PRESSURE_PLATE:
            case DARK_OAK_PRESSURE_PLATE:
            case LIGHT_WEIGHTED_PRESSURE_PLATE:
            case HEAVY_WEIGHTED_PRESSURE_PLATE:
            case TRAPPED_CHEST:
            case NOTE_BLOCK:
            case TARGET:
                return true;
            default:
                return false;
        }
    }
    
    /**
     * Kiểm tra xem một khối có thường gây ra lag không
     */
    private boolean isLagProneComponent(Material material) {
        switch (material) {
            case COMPARATOR:
            case OBSERVER:
            case HOPPER:
            case DROPPER:
            case DISPENSER:
            case PISTON:
            case STICKY_PISTON:
                return true;
            default:
                return false;
        }
    }
    
    /**
     * Tính độ phức tạp của một thành phần
     */
    private int getComponentComplexity(Material material) {
        // These weights are summed into complexity, and any other redstone material, such as a
        // lever, weighs 1. Eight hoppers give 56, which is already above the HIGH_COMPLEXITY limit
        // of 50.
        switch (material) {
            case REDSTONE_WIRE:
                return 1;
            case REDSTONE_TORCH:
            case REDSTONE_WALL_TORCH:
                return 2;
            case REPEATER:
                return 3;
            case COMPARATOR:
                return 4;
            case OBSERVER:
                return 5;
            case HOPPER:
                return 7;
            case DROPPER:
            case DISPENSER:
                return 5;
            case PISTON:
            case STICKY_PISTON:
                return 6;
            default:
                return 1;
        }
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
     * Lớp kết quả phân tích
     */
    public static class AnalysisResult {
        private final int size;
        private final int complexity;
        private final List<Block> lagSources;
        private final Status status;
        
        public enum Status {
            NORMAL, HIGH_COMPLEXITY, TOO_LARGE, NOT_REDSTONE
        }
        
        public AnalysisResult(int size, int complexity, List<Block> lagSources, Status status) {
            this.size = size;
            this.complexity = complexity;
            this.lagSources = lagSources;
            this.status = status;
        }
        
        public int getSize() {
            return size;
        }
        
        public int getComplexity() {
            return complexity;
        }
        
        public List<Block> getLagSources() {
            return lagSources;
        }
        
        public Status getStatus() {
            return status;
        }
        
        /**
         * True only for HIGH_COMPLEXITY and TOO_LARGE, so NORMAL and NOT_REDSTONE never lead to
         * optimization.
         */
        public boolean shouldOptimize() {
            return status == Status.HIGH_COMPLEXITY || status == Status.TOO_LARGE;
        }
        
        @Override
        public String toString() {
            return "Kết quả phân tích mạch redstone:\n" +
                   "Kích thước: " + size + " khối\n" +
                   "Độ phức tạp: " + complexity + "\n" +
                   "Trạng thái: " + status + "\n" +
                   "Số nguồn gây lag: " + lagSources.size();
        }
    }
    
    // Getters and setters
    
    public int getMaxCircuitSize() {
        return maxCircuitSize;
    }
    
    /**
     * This is also the stopping bound for the search. Reaching it marks the result TOO_LARGE.
     */
    public void setMaxCircuitSize(int maxCircuitSize) {
        this.maxCircuitSize = maxCircuitSize;
    }
    
    public int getMaxDepth() {
        return maxDepth;
    }
    
    public void setMaxDepth(int maxDepth) {
        this.maxDepth = maxDepth;
    }
    
    public boolean isAnalyzePerformance() {
        return analyzePerformance;
    }
    
    public void setAnalyzePerformance(boolean analyzePerformance) {
        this.analyzePerformance = analyzePerformance;
    }
}
