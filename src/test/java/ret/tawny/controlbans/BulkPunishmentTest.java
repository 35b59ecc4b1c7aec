package ret.tawny.controlbans;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BulkPunishmentTest {
    @TempDir
    Path root;

    @Test
    void tabCompletesBothCommandsAndRefusesTheConsoleAndTheUnpermitted() {
        try (ServerHarness s = new ServerHarness(root)) {
            s.run("join Alice", "op Alice", "join Bob", "tab Alice /bulkpunishment temp");
            s.await("[tab] tempban tempipban tempipmute tempmute tempvoicemute");
            s.run("tab Alice /scheduledpunishment c").await("[tab] cancel check");
            s.run("Bob: /bulkpunishment").await("[to Bob] You do not have permission");
            s.run("/bulkpunishment ban Bob").await("[console] This command can only be used by a player.");
            s.run("perm Bob controlbans.bulkpunish", "Bob: /bulkpunishment ban Alice / x").await("[to Bob] You do not have permission");
        }
    }

    @Test
    void eachActionPunishesItsTargetAsItsOwnType() {
        List<String> actions = List.of("ban", "tempban", "mute", "tempmute", "kick", "warn",
                "voicemute", "tempvoicemute", "ipban", "tempipban", "ipmute", "tempipmute");
        List<String> notices = List.of("kicked] You are banned from this server.", "kicked] You are banned from this server until",
                "You are muted. Reason", "You are muted until", "kicked] You were kicked", "You have been warned",
                "You are voice muted. Reason", "You are voice muted until", "kicked] You are banned from this server.",
                "kicked] You are banned from this server until", "You are muted. Reason", "You are muted until");
        try (ServerHarness s = new ServerHarness(root)) {
            s.run("join Alice", "op Alice");
            for (int i = 0; i < actions.size(); i++) {
                String target = "T" + i;
                s.run("join " + target + " 10.0.0." + i, "Alice: /bulkpunishment " + actions.get(i) + " --duration 1h " + target + " / r");
                s.await("Bulk punishment complete: 1 succeeded, 0 failed.");
                s.await("Alice issued " + actions.get(i) + " on " + target + ": r");
                s.await(target + (notices.get(i).startsWith("kicked") ? " " : "] ") + notices.get(i));
            }
        }
    }

    @Test
    void bansKickAndRefuseJoinsAndUnknownOrOfflineTargetsFail() {
        try (ServerHarness s = new ServerHarness(root)) {
            s.run("join Alice", "op Alice", "join Bob 10.0.0.2", "join Carol 10.0.0.3");
            s.run("Alice: /bulkpunishment ban Bob Carol Nobody / griefing");
            s.await("[to Alice] Bulk punishment complete: 2 succeeded, 1 failed.");
            s.await("[Bob kicked] You are banned from this server.");
            s.await("[Carol kicked]");
            s.run("join Bob 10.0.0.2").await("[Bob refused] You are banned from this server.");
            s.run("Alice: /bulkpunishment ipmute Bob").await("Bulk punishment complete: 0 succeeded, 1 failed.");
        }
    }

    @Test
    void ipBanRefusesOtherNamesOnTheAddress() {
        try (ServerHarness s = new ServerHarness(root)) {
            s.run("join Alice", "op Alice", "join Dave 10.0.0.9", "join Erin 10.0.0.9");
            s.run("Alice: /bulkpunishment ipban Dave / alts").await("[Erin kicked] You are banned");
            s.run("join Frank 10.0.0.9").await("[Frank refused] You are banned from this server.");
            s.run("join Frank 10.0.0.10").await("[Frank joined]");
        }
    }

    @Test
    void tempMuteBlocksChatUntilItEnds() throws InterruptedException {
        try (ServerHarness s = new ServerHarness(root)) {
            s.run("join Alice", "op Alice", "join Dave");
            s.run("Alice: /bulkpunishment tempmute --duration 2s Dave / spam").await("[to Dave] You are muted until");
            s.run("Dave: hello").await("[to Dave] You are muted until");
            assertFalse(s.printed("[chat] Dave: hello"));
            for (int tries = 0; tries < 50 && !s.printed("[chat] Dave: hello"); tries++) {
                Thread.sleep(200);
                s.run("Dave: hello");
            }
            assertTrue(s.printed("[chat] Dave: hello"));
        }
    }

    @Test
    void silentPunishmentIsAnnouncedOnlyToNotifyHolders() {
        try (ServerHarness s = new ServerHarness(root)) {
            s.run("join Alice", "op Alice", "join Bob", "join Carol", "perm Carol controlbans.notify", "join Dave");
            s.run("Alice: /bulkpunishment warn -s Dave / spam").await("[to Carol] Alice issued warn on Dave: spam");
            assertFalse(s.printed("[to Bob] Alice issued"));
            s.run("Alice: /bulkpunishment warn Dave / again").await("[to Bob] Alice issued warn on Dave: again");
        }
    }
}
