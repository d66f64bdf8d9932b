/*
 * Runs the server in the same process and sends every line it prints into an in-memory buffer.
 * Tests use it to send console lines and read back only the output those lines caused, to inspect
 * blocks, and to reach files in the plugin's data folder.
 */
package org.obvebex.plugin1;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.plugin.java.JavaPlugin;
import org.obvebex.standin.StandInServer;

/** The stand-in server's console, in-process, with Plugin1 loaded from the classpath. */
final class Console {
    final File folder;
    final JavaPlugin plugin;
    private final StandInServer server;
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    /**
     * Length of the buffer text that run has already returned; each call returns only what comes
     * after it.
     */
    private int mark;

    Console(File folder) throws Exception {
        this.folder = folder;
        // The PrintStream uses autoflush and encodes in UTF-8, matching the decoding in run, so
        // section signs and Vietnamese text come back intact.
        server = new StandInServer(folder, new PrintStream(buffer, true, StandardCharsets.UTF_8));
        plugin = server.load(getClass().getClassLoader());
    }

    /** Runs the console lines and returns what was printed since the last call. */
    String run(String... lines) {
        for (String line : lines) {
            server.run(line);
        }
        String all = buffer.toString(StandardCharsets.UTF_8);
        // mark counts characters of the decoded text, and the whole buffer is decoded on every
        // call, so the substring boundary stays consistent.
        String printed = all.substring(mark);
        mark = all.length();
        return printed;
    }

    Material block(int x, int y, int z) {
        return Bukkit.getWorlds().get(0).getBlockAt(x, y, z).getType();
    }

    File file(String path) {
        return new File(folder, "plugins/Plugin1/" + path);
    }

    static void assertPrinted(String output, String... expected) {
        for (String text : expected) {
            // The failure message is built only on failure and shows the missing text together
            // with the whole output.
            assertTrue(output.contains(text), () -> "expected \"" + text + "\" in:\n" + output);
        }
    }

    void stop() {
        server.stop();
    }
}
