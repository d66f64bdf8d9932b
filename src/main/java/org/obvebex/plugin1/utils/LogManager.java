package org.obvebex.plugin1.utils;

import java.util.logging.Logger;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Lớp ghi log vi phạm và thông tin gỡ lỗi vào log của plugin
 */
public class LogManager {
    
    private final Logger logger;
    
    /**
     * Khởi tạo LogManager
     */
    public LogManager(JavaPlugin plugin) {
        this.logger = plugin.getLogger();
    }
    
    /**
     * Ghi một dòng vi phạm: người chơi, vị trí và lý do
     */
    public void logViolation(String player, String location, String reason) {
        logger.warning("Violation by " + player + " at " + location + ": " + reason);
    }
    
    /**
     * Ghi thông tin gỡ lỗi, có đánh dấu [DEBUG]
     */
    public void debug(String message) {
        logger.info("[DEBUG] " + message);
    }
}
