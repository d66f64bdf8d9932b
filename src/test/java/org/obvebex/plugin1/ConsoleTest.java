/*
 * Gives each test a new server on its own temporary folder and stops it afterwards. restart and
 * editConfig let a test change config.yml and start again on the same folder.
 */
package org.obvebex.plugin1;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Each test starts the stand-in server with Plugin1 in a fresh folder. */
abstract class ConsoleTest {
    @TempDir
    File folder;
    Console console;

    @BeforeEach
    void start() throws Exception {
        console = new Console(folder);
    }

    @AfterEach
    void stop() {
        console.stop();
    }

    void restart() throws Exception {
        // The old server is stopped before the new one is built, and the folder is kept, so the
        // new start reads the files written so far.
        console.stop();
        console = new Console(folder);
    }

    void editConfig(String from, String to) throws Exception {
        File config = console.file("config.yml");
        // Replaces every occurrence; if from is absent, the file is written back unchanged.
        Files.writeString(config.toPath(), Files.readString(config.toPath()).replace(from, to));
    }
}
