package ret.tawny.controlbans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ret.tawny.controlbans.commands.gui.OnlinePlayersGuiManager;

class MenuTest {
    @TempDir
    Path root;

    private static long heads(ServerHarness s) {
        s.run("inv Alice").await("[inv] 53 ");
        return s.since().stream().filter(line -> line.matches("\\[inv] \\d+ PLAYER_HEAD .*Ping: \\d+ms \\| World: world.*")).count();
    }

    @Test
    void hubOpensOnlinePlayersWhoseArrowsTurnPagesAndNothingMoves() {
        try (ServerHarness s = new ServerHarness(root)) {
            s.run("join Alice", "op Alice", "join Bob", "Bob: /controlbans").await("[to Bob] You do not have permission");
            for (int i = 0; i < 38; i++) {
                s.run("join P" + i);
            }
            s.run("Alice: /controlbans").await("[Alice opened] ControlBans Hub");
            s.run("inv Alice").await("[inv] 11 PLAYER_HEAD Online Players | View and punish online players | Click to open");
            s.run("click Alice 12", "click Alice 11").await("[Alice opened] Online Players");
            assertEquals(36, heads(s));
            s.await("[inv] 49 PAPER Page 1 of 2");
            s.run("click Alice 45", "click Alice 0", "click Alice 53").await("[Alice opened] Online Players");
            assertEquals(4, heads(s));
            s.await("[inv] 45 ARROW Previous Page");
            assertFalse(s.printed(" took]"));

            Object plugin = Bukkit.getPluginManager().getPlugin("ControlBans");
            Bukkit.getScheduler().runTask(null, () -> new OnlinePlayersGuiManager((ControlBansPlugin) plugin)
                    .openReportPicker(Bukkit.getPlayerExact("Alice"), 2));
            s.run("click Alice 45").await("[Alice opened] Select Player to Report");
            s.run("inv Alice").await("Page 1 of 2");
        }
    }
}
