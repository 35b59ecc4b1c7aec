package ret.tawny.controlbans;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScheduledPunishmentTest {
    @TempDir
    Path root;

    private static String id(String listEntry) {
        return listEntry.replaceAll(".*(SCHED-[A-Z0-9]{8}).*", "$1");
    }

    @Test
    void scheduleListCheckCancelAndTheRestRuns() {
        try (ServerHarness s = new ServerHarness(root)) {
            s.run("join Alice", "op Alice", "join Bob", "join Carol");
            s.run("Alice: /bulkpunishment kick --schedule 3s Bob Carol / later").await("Scheduled 2 punishment(s).");
            s.run("Alice: /scheduledpunishment list").await("Scheduled punishments (2):");
            String bob = id(s.await(": KICK on Bob at "));
            s.await(": KICK on Carol at ");
            s.run("tab Alice /scheduledpunishment check " + bob.substring(0, 7).toLowerCase()).await("[tab] " + bob);
            s.run("Alice: /scheduledpunishment check " + bob.toLowerCase()).await("Scheduled punishment " + bob + ":");
            s.await("Target: Bob");
            s.await("Runs at: ");
            s.await("Scheduled by: Alice");
            s.run("Alice: /scheduledpunishment cancel " + bob.toLowerCase()).await("Scheduled punishment " + bob + " cancelled.");
            s.run("Alice: /scheduledpunishment check " + bob).await("No scheduled punishment with id " + bob);
            s.await("[Carol kicked] You were kicked. Reason: later");
            assertFalse(s.printed("[Bob kicked]"));
            s.run("Alice: /scheduledpunishment list").await("There are no scheduled punishments.");
        }
    }

    @Test
    void banOnAPlayerOfflineAfterRestartRunsAndAnOfflineKickIsDropped() {
        try (ServerHarness s = new ServerHarness(root)) {
            s.run("join Alice", "op Alice", "join Bob");
            s.run("Alice: /bulkpunishment ban --schedule 2s Bob / evading").await("Scheduled 1 punishment(s).");
            s.run("quit Bob");
        }
        try (ServerHarness s = new ServerHarness(root)) {
            s.run("join Alice").await("Alice issued ban on Bob: evading");
            s.run("join Bob").await("[Bob refused] You are banned from this server.");
            s.run("op Alice", "Alice: /bulkpunishment kick --schedule 1s Bob / again").await("Scheduled 1 punishment(s).");
            s.await("for Bob failed: java.lang.IllegalStateException: Bob is not online");
            s.run("Alice: /scheduledpunishment list").await("There are no scheduled punishments.");
        }
    }
}
