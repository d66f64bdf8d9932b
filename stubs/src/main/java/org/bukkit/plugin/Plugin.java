// Stand-in for the Bukkit API (not the real server): only the members Plugin1 calls.
package org.bukkit.plugin;

import java.util.logging.Logger;

import org.bukkit.command.CommandExecutor;

public interface Plugin extends CommandExecutor {
    String getName();

    Logger getLogger();

    void onEnable();

    void onDisable();
}
