package ret.tawny.controlbans;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DiscordTest {
    @TempDir
    Path root;

    @Test
    void hookFollowsThePluginAndEachPunishmentIsAnEmbed() {
        ServerHarness s = new ServerHarness(root, "--discordsrv");
        s.await("[DiscordSRV] Subscribed ret.tawny.controlbans.listeners.DiscordSRVHookListener");
        s.await("[ControlBans] DiscordSRV is ready; punishments will be sent to Discord.");
        s.run("join Alice", "op Alice", "join Bob", "join Carol", "Alice: /bulkpunishment tempban --duration 2h Bob Carol / spam");
        s.await("[discord #global] Punishment: TEMPBAN | Target: Bob | Staff: Alice | Reason: spam | Duration: 2h | ID: ");
        s.await("[discord #global] Punishment: TEMPBAN | Target: Carol");
        s.close();
        assertTrue(s.printed("[DiscordSRV] Unsubscribed ret.tawny.controlbans.listeners.DiscordSRVHookListener"));
    }
}
