/*
 * Exercises the plugin's event handlers, violation handling, scheduled jobs and files by sending
 * console commands, then reads the printed lines, the blocks and the files under the plugin
 * folder. Lines such as "[particles Name]", "[sound Name]", "[actionbar Name]", "[bossbar Name]"
 * and "[kick Name]" record effects sent to that player. "tick n" advances the server by n ticks so
 * that timers fire.
 */
package org.obvebex.plugin1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.obvebex.plugin1.Console.assertPrinted;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

/** Jobs 12 to 18: the handlers, violations, timers and files, and the settings they rest on. */
class RedstoneTest extends ConsoleTest {
    @Test
    void theSixthToggleWithinTheWindowRemovesTheBlock() {
        // Bob stands near the wire, and the removal below sends him the particles and the warning.
        console.run("join Admin op", "join Bob", "tp Bob 3 64 0", "setblock world 1 64 0 REDSTONE_WIRE");
        for (int i = 0; i < 5; i++) {
            // Five power changes, alternating between 0 to 15 and 15 to 0, stay within the limit
            // and leave the wire in place.
            console.run("power world 1 64 0 " + (i % 2 == 0 ? "0 15" : "15 0"));
        }
        assertEquals(Material.REDSTONE_WIRE, console.block(1, 64, 0));
        // The sixth change within the window removes the wire, and since no player caused it, the
        // violation is logged as SYSTEM.
        assertPrinted(console.run("power world 1 64 0 0 15"), "Violation by SYSTEM at world [1, 64, 0]",
                "[to Admin] §8[§cAntiRedstone§8] §7§cRedstone removed: §eworld [1, 64, 0]",
                "[particles Bob] FLAME", "[to Bob] §cRedstone usage is not allowed!");
        assertEquals(Material.AIR, console.block(1, 64, 0));
        assertPrinted(console.run("antiredstone stats"), "Total removed redstone blocks: 1");
    }

    @Test
    void placementIsBlockedPassedInCreativeOrReplaced() {
        console.run("antiredstone settings blockplacement true", "join Bob", "join Cat creative");
        assertPrinted(console.run("place Bob 1 64 0 REPEATER"), "[to Bob] §cKhông được phép đặt redstone",
                "[sound Bob] ENTITY_VILLAGER_NO", "Violation by Bob at world [1, 64, 0]: Attempted to place redstone: REPEATER");
        assertEquals(Material.AIR, console.block(1, 64, 0));
        // While creative placement is allowed, a creative player's placement is only logged as
        // debug and is kept.
        String creative = console.run("place Cat 2 64 0 REPEATER");
        assertPrinted(creative, "[DEBUG] Creative player Cat placed redstone at: world [2, 64, 0]");
        assertFalse(creative.contains("Violation"), creative);
        assertEquals(Material.REPEATER, console.block(2, 64, 0));
        // With allowcreative false, the same kind of placement is undone.
        console.run("antiredstone settings allowcreative false", "place Cat 3 64 0 REPEATER");
        assertEquals(Material.AIR, console.block(3, 64, 0));
        // With placement no longer blocked but removeplaced on, the lever is placed, then removed
        // and replaced with AIR.
        console.run("antiredstone settings blockplacement false", "antiredstone settings removeplaced true");
        assertPrinted(console.run("place Bob 4 64 0 LEVER"), "[DEBUG] Removed placed redstone and replaced with AIR");
        assertEquals(Material.AIR, console.block(4, 64, 0));
    }

    @Test
    void interactionsWithRedstoneAreLogged() {
        console.run("join Bob", "setblock world 1 64 0 LEVER", "setblock world 2 64 0 DIRT");
        // Clicking the lever logs an interaction at its block.
        assertPrinted(console.run("interact Bob 1 64 0"), "[DEBUG] Redstone interaction at: world [1, 64, 0]");
        // Using a repeater item on dirt logs the item use but no block interaction.
        String item = console.run("interact Bob 2 64 0 REPEATER");
        assertPrinted(item, "[DEBUG] Player Bob used redstone item: REPEATER");
        assertFalse(item.contains("interaction at"), item);
    }

    @Test
    void violationsWarnKickAtTheThresholdAndAreReset() {
        console.run("join Admin op", "join Bob", "antiredstone settings blockplacement true",
                "antiredstone settings kick true", "antiredstone settings kickthreshold 2");
        // The first violation, below the threshold of 2, warns through chat, action bar and boss
        // bar without a kick. Here the log line shows the location in its Location form.
        String first = console.run("place Bob 1 64 0 REPEATER");
        assertPrinted(first, "[to Bob] §cRedstone usage is not allowed!", "[actionbar Bob] §cAntiRedstone: Violation count: 1",
                "[bossbar Bob] §cAntiRedstone Warning: Violation count: 1", "Violation by Bob at Location{world=world");
        assertFalse(first.contains("[kick"), first);
        // 100 ticks later the boss bar is taken away.
        assertPrinted(console.run("tick 100"), "[bossbar Bob] removed");
        // The second violation reaches the threshold, so Bob is kicked and the admin is told.
        assertPrinted(console.run("place Bob 1 64 0 REPEATER"), "[kick Bob] Anti-Redstone rule violation",
                "[to Admin] §8[§cAntiRedstone§8] §7§cBob has been kicked");
        // After 36000 ticks the counts are cleared, so when Bob rejoins his next violation counts
        // as 1 and is below the threshold again.
        assertPrinted(console.run("tick 36000"), "Player violation counts have been reset.");
        String after = console.run("join Bob", "place Bob 1 64 0 REPEATER");
        assertPrinted(after, "Violation count: 1");
        assertFalse(after.contains("[kick"), after);
    }

    @Test
    void actionBarGoesThroughSpigotBefore119() throws Exception {
        // The property is set only around restart so that the new server reports a pre-1.19
        // version. Clearing it in finally keeps later tests on the default version.
        System.setProperty("bukkit.version", "1.18.2-R0.1-SNAPSHOT");
        try {
            restart();
        } finally {
            System.clearProperty("bukkit.version");
        }
        console.run("join Bob", "antiredstone settings blockplacement true");
        // The same action-bar text is expected on the older version as on the newer one.
        assertPrinted(console.run("place Bob 1 64 0 REPEATER"), "[actionbar Bob] §cAntiRedstone: Violation count: 1");
    }

    @Test
    void autoScanTrimsChunksEveryIntervalAndRestoresTemporaryReplacements() {
        console.run("join Admin op", "antiredstone settings maxperchunk 2", "antiredstone settings replacement true",
                "antiredstone settings replacementmaterial glass", "antiredstone settings temporary true",
                "antiredstone settings duration 5");
        // Five wires in chunk 0 against a limit of 2 leave x 1 and 2 as wire and turn x 3 to 5
        // into glass.
        for (int x = 1; x <= 5; x++) {
            console.run("setblock world " + x + " 60 1 REDSTONE_WIRE");
        }
        // Before autoscan is switched on, 6000 ticks pass with no scan message.
        assertFalse(console.run("tick 6000").contains("automatic redstone scan"));
        console.run("antiredstone settings autoscan true");
        assertPrinted(console.run("tick 6000"), "[to Admin] §8[§cAntiRedstone§8] §7§aAutomatic redstone scan completed!");
        assertEquals(Material.REDSTONE_WIRE, console.block(2, 60, 1));
        assertEquals(Material.GLASS, console.block(3, 60, 1));
        assertEquals(Material.GLASS, console.block(5, 60, 1));
        // After 100 more ticks the temporary replacement ends and the wire comes back.
        console.run("tick 100");
        assertEquals(Material.REDSTONE_WIRE, console.block(5, 60, 1));
    }

    @Test
    void configIsBackedUpHourlyKeepingTheNewestTen() throws Exception {
        File backups = console.file("backups");
        backups.mkdirs();
        // Ten old backups are made with modification times one millisecond apart, so the one with
        // i 0 is the oldest.
        for (int i = 0; i < 10; i++) {
            File old = new File(backups, "config-backup-2020-01-01-00-0" + i + ".yml");
            Files.writeString(old.toPath(), "old");
            old.setLastModified(1_000_000_000_000L + i);
        }
        // 72000 ticks trigger the hourly backup, which makes eleven files; pruning back to ten
        // deletes the oldest.
        assertPrinted(console.run("tick 72000"), "Configuration backed up to: config-backup-");
        String[] kept = backups.list();
        assertEquals(10, kept.length);
        assertFalse(new File(backups, "config-backup-2020-01-01-00-00.yml").exists());
    }

    @Test
    void logToFileFillsTheDaysLogAfterARestart() throws Exception {
        // Inserts log-to-file right after notify-admins, and the restart makes the new start read
        // it.
        editConfig("notify-admins: true", "notify-admins: true\nlog-to-file: true");
        restart();
        console.run("join Bob", "antiredstone settings blockplacement true", "place Bob 1 64 0 REPEATER");
        // The log file is named after the current date in yyyy-MM-dd form, so the test builds the
        // same name.
        File log = console.file("logs/antiredstone-" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".log");
        assertPrinted(Files.readString(log.toPath()), "[WARNING] Violation by Bob at world [1, 64, 0]");
    }

    @Test
    void settingsComeBackAfterReloadAndRestart() throws Exception {
        console.run("antiredstone world add world_nether", "antiredstone settings maxperchunk 5",
                "antiredstone settings particletype heart", "antiredstone settings maxviolations 9",
                "antiredstone settings interval 60", "antiredstone settings autoscan true");
        String status = "Max redstone per chunk: 5";
        // The saved values are read back after rsreload and again after a full restart, and the
        // particle and interval settings then take effect.
        assertPrinted(console.run("rsreload", "antiredstone", "antiredstone world"), status, "Max violations: 9", "- world_nether");
        restart();
        assertPrinted(console.run("antiredstone", "antiredstone world"), status, "Max violations: 9", "- world_nether");
        console.run("join Bob", "antiredstone settings blockplacement true");
        assertPrinted(console.run("place Bob 1 64 0 REPEATER"), "[particles Bob] HEART");
        // With interval 60, 1200 ticks, which is 60 seconds at 20 ticks a second, are enough for
        // an automatic scan.
        assertPrinted(console.run("tick 1200"), "Automatic redstone scan completed!");
    }

    @Test
    void showEffectsAndSoundEffectSwitchTheEffects() throws Exception {
        console.run("join Bob", "antiredstone settings blockplacement true");
        assertPrinted(console.run("place Bob 1 64 0 REPEATER"), "[particles Bob] FLAME", "[sound Bob] ENTITY_ENDERMAN_TELEPORT");
        // Turning show-effects off and reloading stops the particles but leaves the sound; turning
        // sound-effect off then stops the sound as well.
        editConfig("show-effects: true", "show-effects: false");
        String sound = console.run("rsreload", "place Bob 1 64 0 REPEATER");
        assertFalse(sound.contains("[particles"), sound);
        assertPrinted(sound, "[sound Bob] ENTITY_ENDERMAN_TELEPORT");
        editConfig("sound-effect: true", "sound-effect: false");
        assertFalse(console.run("rsreload", "place Bob 1 64 0 REPEATER").contains("ENTITY_ENDERMAN_TELEPORT"));
    }
}
