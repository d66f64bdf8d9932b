// Stand-in for the Bukkit API (not the real server): only the members Plugin1 calls.
package org.bukkit.configuration.file;

public class FileConfigurationOptions {

    /** The stand-in's configurations have no defaults to copy, so this changes nothing. */
    public FileConfigurationOptions copyDefaults(boolean value) {
        return this;
    }
}
