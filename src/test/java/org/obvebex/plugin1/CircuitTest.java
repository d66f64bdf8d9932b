/*
 * Drives circuit analysis and optimisation through console commands and through direct calls to
 * CircuitManager and RedstoneAnalyzer, then checks printed messages, stats and the blocks left in
 * the world. Most tests build the same nine-block row with buildCircuit. Tests that depend on
 * config first rewrite config.yml through restartWith, so the plugin reads the new file when it
 * starts.
 */
package org.obvebex.plugin1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.obvebex.plugin1.Console.assertPrinted;

import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.junit.jupiter.api.Test;
import org.obvebex.plugin1.redstone.CircuitManager;
import org.obvebex.plugin1.redstone.RedstoneAnalyzer;
import org.obvebex.plugin1.redstone.RedstoneAnalyzer.AnalysisResult.Status;

/** Jobs 19 and 20: the circuit analysis and optimisation, and the rules they rest on. */
class CircuitTest extends ConsoleTest {

    /** Restarts with only these lines in config.yml. */
    private Console restartWith(String config) throws Exception {
        // Overwrites the whole file instead of editing it, so only the keys given here are present
        // when restart starts a new server on the same folder.
        Files.writeString(console.file("config.yml").toPath(), config);
        restart();
        return console;
    }

    /** A wire at x 0 beside six hoppers and two pistons: complexity 54. */
    private void buildCircuit() {
        console.run("setblock world 0 60 0 REDSTONE_WIRE");
        // x 1 to 6 get hoppers and x 7 and 8 get pistons, all in one touching row at y 60, so one
        // analysis from the wire at x 0 reaches them all.
        for (int x = 1; x <= 8; x++) {
            console.run("setblock world " + x + " 60 0 " + (x <= 6 ? "HOPPER" : "PISTON"));
        }
    }

    private Block block(int x, int y, int z) {
        // Returns the live Block rather than its Material because the analyser and manager take a
        // Block. It reads from whichever server last registered with Bukkit.
        return Bukkit.getWorlds().get(0).getBlockAt(x, y, z);
    }

    @Test
    void aPowerChangeAnalysesTheCircuitAndOptimisesItOncePerCooldown() throws Exception {
        console.run("join Admin op");
        buildCircuit();
        // Powering the wire from 0 to 15 triggers the analysis. All eight hoppers and pistons
        // become AIR, while the starting wire stays.
        assertPrinted(console.run("power world 0 60 0 0 15"), "Độ phức tạp = 54",
                "[to Admin] §6[AntiRedstone] §eĐã tối ưu hóa §b8 §ekhối redstone tại §aworld [0, 60, 0]");
        assertEquals(Material.AIR, console.block(1, 60, 0));
        assertEquals(Material.AIR, console.block(8, 60, 0));
        assertEquals(Material.REDSTONE_WIRE, console.block(0, 60, 0));
        // The rebuilt circuit has the same start location and is powered again within the
        // cooldown, so no optimisation message appears and the hopper survives.
        buildCircuit();
        assertFalse(console.run("power world 0 60 0 15 0").contains("Đã tối ưu hóa"));
        assertEquals(Material.HOPPER, console.block(1, 60, 0));
        console.run("setblock world 20 60 20 REDSTONE_WIRE", "setblock world 21 60 20 REDSTONE_WIRE");
        // Two wires alone give complexity 1, which is too low to optimise, so both stay.
        assertPrinted(console.run("power world 20 60 20 0 15"), "Kích thước = 2, Độ phức tạp = 1");
        assertEquals(Material.REDSTONE_WIRE, console.block(21, 60, 20));
        // Three circuits were analysed, two at x 0 and one at x 20, but only the first was
        // optimised, for its 8 blocks.
        assertPrinted(console.run("antiredstone stats"), "Tổng số mạch đã phân tích: §a3",
                "Tổng số mạch đã tối ưu: §a1", "Tổng số khối đã tối ưu: §a8", "world: §a3 mạch");
    }

    @Test
    void optimizeCircuitReplacesAtMostMaxRedstonePerCircuitWithAPlainBlock() throws Exception {
        // With replace-with-non-functional true, RedstoneOptimizer uses STONE instead of AIR, and
        // the limit of 3 stops its loop after three of the eight lag sources.
        restartWith("redstone-optimizer:\n  replace-with-non-functional: true\n  max-redstone-per-circuit: 3\n")
                .run("join Admin op");
        buildCircuit();
        new CircuitManager(console.plugin).optimizeCircuit(block(0, 60, 0));
        // Calling run with no lines sends nothing to the server and only collects the message that
        // the direct call sent to Admin.
        assertPrinted(console.run(), "[to Admin] §6[AntiRedstone] §eĐã tối ưu hóa §b3 §ekhối");
        int stone = 0;
        for (int x = 1; x <= 8; x++) {
            // The test counts STONE blocks instead of checking fixed positions, because which
            // three are replaced depends on the order in which the analysis lists its lag sources.
            stone += console.block(x, 60, 0) == Material.STONE ? 1 : 0;
        }
        assertEquals(3, stone);
    }

    @Test
    void theChunkScanOptimisesCircuitsNearPlayers() {
        console.run("join Admin op");
        buildCircuit();
        // With no power change at all, 6000 ticks run the periodic chunk scan, which finds the
        // circuit near the online Admin and optimises it.
        assertPrinted(console.run("tick 6000"), "§eĐã tối ưu hóa §b8 §ekhối redstone tại §aworld [0, 60, 0]");
        assertEquals(Material.AIR, console.block(1, 60, 0));
    }

    @Test
    void withAutoOptimizeOffNeitherTheUpdateNorTheChunkScanChangesBlocks() throws Exception {
        restartWith("redstone-optimizer:\n  auto-optimize: false\n").run("join Admin op");
        buildCircuit();
        // The power change and the later scan both still run, but with auto-optimize off neither
        // one replaces a hopper or a piston.
        console.run("power world 0 60 0 0 15");
        assertPrinted(console.run("tick 6000"), "Hoàn tất phân tích các chunk đang hoạt động");
        assertEquals(Material.HOPPER, console.block(1, 60, 0));
        assertEquals(Material.PISTON, console.block(8, 60, 0));
    }

    @Test
    void theAnalyserStatusesHoldAtTheirBounds() throws Exception {
        RedstoneAnalyzer analyzer = new RedstoneAnalyzer(console.plugin);
        // A wire, seven hoppers (49) and one wire: complexity 50, still NORMAL.
        console.run("setblock world 0 60 0 REDSTONE_WIRE", "setblock world 8 60 0 REDSTONE_WIRE");
        for (int x = 1; x <= 7; x++) {
            console.run("setblock world " + x + " 60 0 HOPPER");
        }
        assertEquals(Status.NORMAL, analyzer.analyzeCircuit(block(0, 60, 0)).getStatus());
        // One more wire pushes complexity past 50 and flips the status to HIGH_COMPLEXITY, so 50
        // is the highest NORMAL value.
        console.run("setblock world 9 60 0 REDSTONE_WIRE");
        assertEquals(Status.HIGH_COMPLEXITY, analyzer.analyzeCircuit(block(0, 60, 0)).getStatus());
        // The block above the wire is air, so there is no circuit to analyse.
        assertEquals(Status.NOT_REDSTONE, analyzer.analyzeCircuit(block(0, 61, 0)).getStatus());
        // Four connected wires under a size limit of 5 stay NORMAL, and the fifth makes the
        // circuit TOO_LARGE, so a size equal to the limit already counts as too large.
        analyzer.setMaxCircuitSize(5);
        console.run("setblock world 0 70 0 REDSTONE_WIRE", "setblock world 1 70 0 REDSTONE_WIRE",
                "setblock world 2 70 0 REDSTONE_WIRE", "setblock world 3 70 0 REDSTONE_WIRE");
        assertEquals(Status.NORMAL, analyzer.analyzeCircuit(block(0, 70, 0)).getStatus());
        console.run("setblock world 4 70 0 REDSTONE_WIRE");
        assertEquals(Status.TOO_LARGE, analyzer.analyzeCircuit(block(0, 70, 0)).getStatus());
    }
}
