/*
 * Covers plugin start-up, the hello, status, on/off, world, settings, scan, stats, gui and reload
 * commands, and the join messages. Each test runs on a fresh server and is judged by substrings of
 * the console output, by the saved config.yml, or by the blocks placed. Lines beginning "[to
 * Name]" are messages sent to that player, and "as Name" runs a command as that player. Joining
 * with "op" makes a player receive the admin notices that plain players do not get.
 */
package org.obvebex.plugin1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.obvebex.plugin1.Console.assertPrinted;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

/** Jobs 1 to 11: start, the commands and the join message. */
class CommandsTest extends ConsoleTest {
    @Test
    void startWritesDefaultsPrintsBannerAndRegistersCommands() throws Exception {
        // With no lines, run returns all start-up output, including the warning about the missing
        // bundled default file and the banner.
        String output = console.run();
        assertPrinted(output, "Could not find default config.yml", "ANTI-REDSTONE", "Version: 1.0",
                "Plugin configured for Minecraft 1.20", "Đã tải xong cấu hình CircuitManager");
        // A failed command registration at start would print this text, so its absence shows that
        // registration printed no error.
        assertFalse(output.contains("Could not register"), output);
        String config = Files.readString(console.file("config.yml").toPath());
        // The defaults are written to disk at start, so the file can be read before any command
        // runs.
        assertPrinted(config, "max-toggles: 5", "time-window-ms: 1000", "particle-type: FLAME", "- world_the_end");
    }

    @Test
    void helloGreetsThenMakesThePlayerWaitAndRefusesTheConsole() {
        console.run("join Steve");
        assertPrinted(console.run("as Steve hello"), "[to Steve] §6Hello from AntiRedstone plugin!");
        // The second hello, sent with a leading slash, comes inside the cooldown and gets the wait
        // message instead of the greeting.
        assertPrinted(console.run("as Steve /hello"), "[to Steve] §cPlease wait ", " seconds before using");
        // The console is refused, and the command's usage line is echoed after the refusal.
        assertPrinted(console.run("hello"), "This command can only be used by players.\n/hello\n");
    }

    @Test
    void statusIsShownToAdminsOnly() {
        // The console may see the status, but Bob, who joined without op, is refused.
        assertPrinted(console.run("antiredstone"), "=== Anti-Redstone Status ===", "Status: §aON",
                "Max redstone per chunk: 20");
        console.run("join Bob");
        assertPrinted(console.run("as Bob antiredstone"), "[to Bob] §cYou don't have permission");
    }

    @Test
    void offStopsTheHandlersAndIsSaved() throws Exception {
        // blockplacement is switched on first so that placing a repeater is something the plugin
        // would undo.
        console.run("antiredstone settings blockplacement true", "join Bob");
        assertPrinted(console.run("antiredstone off"), "Anti-Redstone is now OFF!");
        assertTrue(Files.readString(console.file("config.yml").toPath()).contains("enabled: false"));
        // While the plugin is off, the repeater Bob places stays. After on, the same placement is
        // removed, and the off state was already written to config.yml.
        console.run("place Bob 1 64 0 REPEATER");
        assertEquals(Material.REPEATER, console.block(1, 64, 0));
        assertPrinted(console.run("antiredstone on", "place Bob 2 64 0 REPEATER"), "Anti-Redstone is now ON!");
        assertEquals(Material.AIR, console.block(2, 64, 0));
    }

    @Test
    void disabledWorldsAreListedAddedRemovedAndIgnored() {
        assertPrinted(console.run("antiredstone world"), "List of disabled worlds:", "- None");
        assertPrinted(console.run("antiredstone world add world_nether"), "Added world 'world_nether'");
        // Adding the same world twice is refused and leaves the list unchanged, and add without a
        // name is a syntax error.
        assertPrinted(console.run("antiredstone world add world_nether"), "is already in the list!");
        assertPrinted(console.run("antiredstone world add"), "Invalid syntax!");
        assertPrinted(console.run("antiredstone world"), "§7- world_nether");
        // Placement is blocked in general, yet no violation is logged in the disabled world. Once
        // the world is removed from the list, the same kind of placement there is reported.
        String placed = console.run("antiredstone settings blockplacement true", "join Bob",
                "tp Bob 0 64 0 world_nether", "place Bob 1 64 0 REPEATER");
        assertFalse(placed.contains("Violation"), placed);
        assertPrinted(console.run("antiredstone world remove world_nether"), "Removed world 'world_nether'");
        assertPrinted(console.run("antiredstone world remove world_nether"), "is not in the list!");
        assertPrinted(console.run("place Bob 2 64 0 REPEATER"), "Violation by Bob");
    }

    @Test
    void settingsAreListedSetCheckedAndSaved() throws Exception {
        assertPrinted(console.run("antiredstone settings"), "- maxperchunk <number>", "- scan: Scan");
        assertPrinted(console.run("antiredstone settings maxtoggle 3"), "Đã đặt số lần bật tắt tối đa thành 3");
        // Each rejected value leaves its setting as it was, which is why config.yml still holds
        // kick-threshold 3 after 0 was refused.
        assertPrinted(console.run("antiredstone settings maxtoggle three"), "Giá trị không hợp lệ!");
        assertPrinted(console.run("antiredstone settings togglewindow 99"), "Giá trị phải lớn hơn 100ms!");
        assertPrinted(console.run("antiredstone settings kickthreshold 0"), "Giá trị phải lớn hơn 0!");
        // The lowercase material name is stored in upper case as GLASS.
        assertPrinted(console.run("antiredstone settings replacementmaterial glass"), "thành GLASS");
        assertPrinted(console.run("antiredstone settings particletype sparkles"), "Loại hạt không hợp lệ");
        // notify with no value is a syntax error, not a change.
        assertPrinted(console.run("antiredstone settings notify"), "Invalid syntax!");
        String config = Files.readString(console.file("config.yml").toPath());
        assertPrinted(config, "max-toggles: 3", "kick-threshold: 3", "material: GLASS");
    }

    @Test
    void scanTrimsEachLoadedChunkToMaxPerChunkAndTellsAdmins() {
        console.run("join Admin op", "antiredstone settings maxperchunk 3");
        // The six wires in one row at z 1 all lie in chunk 0, so a limit of 3 per chunk leaves
        // exactly three of them.
        for (int x = 1; x <= 6; x++) {
            console.run("setblock world " + x + " 60 1 REDSTONE_WIRE");
        }
        assertPrinted(console.run("antiredstone settings scan"), "Đã bắt đầu quét redstone",
                "[to Admin] §8[§cAntiRedstone§8] §7§aHoàn tất quét và xóa redstone!");
        int kept = 0;
        for (int x = 1; x <= 6; x++) {
            kept += console.block(x, 60, 1) == Material.REDSTONE_WIRE ? 1 : 0;
        }
        assertEquals(3, kept);
    }

    @Test
    void statsCountBlockedPlacementsViolatorsAndWorldActivity() {
        // One blocked placement by Bob and one circuit analysed after the power change give the
        // counts checked below.
        console.run("antiredstone settings blockplacement true", "join Bob", "place Bob 1 64 0 REPEATER",
                "setblock world 9 60 9 REDSTONE_WIRE", "power world 9 60 9 0 15");
        assertPrinted(console.run("antiredstone stats"), "Total blocked redstone signals: 1",
                "Tổng số mạch đã phân tích: §a1");
        assertPrinted(console.run("antiredstone stats players"), "Top violators:", "§7- Bob: 1");
        assertPrinted(console.run("antiredstone stats worlds"), "Redstone activity by world:", "§7- world: 1");
    }

    @Test
    void guiFlipsStatusAndToggleLimitAndKeepsItsItems() throws Exception {
        // The console has no inventory to open, so gui is refused there.
        assertPrinted(console.run("antiredstone gui"), "This command can only be used by players.");
        console.run("join Admin op");
        assertPrinted(console.run("as Admin antiredstone gui"), "[inventory Admin] §4AntiRedstone Settings",
                "slot 4: LIME_WOOL", "slot 10: REPEATER");
        // Slot 4 flips the plugin status and slot 10 flips the toggle limit, each changing its
        // item. The absence of "[took" shows that clicking does not take items out of the menu.
        String clicks = console.run("click Admin 4", "click Admin 10");
        assertPrinted(clicks, "slot 4: RED_WOOL \"§6Plugin Status: §cDISABLED\"", "slot 10: COMPARATOR");
        assertFalse(clicks.contains("[took"), clicks);
        String config = Files.readString(console.file("config.yml").toPath());
        // Both flips are saved at once, to the top-level enabled key and to the enabled key under
        // redstone-toggle.
        assertPrinted(config, "enabled: false\n", "redstone-toggle:\n  enabled: false");
    }

    @Test
    void reloadRereadsTheFileAndTellsTheOtherAdmins() throws Exception {
        console.run("join Admin op", "join Bob", "as Bob hello");
        File config = console.file("config.yml");
        // Appends a second max-per-chunk line instead of editing the existing one. The status
        // check after the reload shows that 7 is the value read.
        Files.writeString(config.toPath(), Files.readString(config.toPath()) + "max-per-chunk: 7\n");
        assertPrinted(console.run("as Bob antiredstone reload"), "[to Bob] §cYou don't have permission");
        // A reload from the console succeeds, and the online admin is told that the console did
        // it.
        assertPrinted(console.run("antiredstone reload"), "reload thành công", "[to Admin] §8[§cAntiRedstone§8] §eCONSOLE");
        assertPrinted(console.run("antiredstone"), "Max redstone per chunk: 7");
        // Bob is greeted rather than told to wait, even though his first hello came just before
        // the reload.
        assertPrinted(console.run("as Bob hello"), "[to Bob] §6Hello");
        // rsreload has its own permission check: Bob is refused and Admin gets the success
        // message.
        assertPrinted(console.run("as Bob rsreload"), "[to Bob] §cBạn không có quyền");
        assertPrinted(console.run("as Admin rsreload"), "[to Admin] §a✅ AntiRedstone plugin đã được reload");
    }

    @Test
    void joinWelcomesAndTellsAdminsTheStatus() {
        // A player without op gets only the welcome, while an admin who joins also gets the
        // plugin's on/off status.
        String bob = console.run("join Bob");
        assertPrinted(bob, "[to Bob] §aChào mừng đến với máy chủ, §6Bob§a!");
        assertFalse(bob.contains("Anti-Redstone đang"), bob);
        assertPrinted(console.run("join Admin op"), "[to Admin] §cAnti-Redstone đang BẬT");
    }
}
