package ret.tawny.controlbans;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InteractiveBulkTest {
    @TempDir
    Path root;

    @Test
    void chatFlowAsksAgainOnBadAnswersThenRunsOrSchedules() {
        try (ServerHarness s = new ServerHarness(root)) {
            s.run("join Alice", "op Alice", "join Bob", "join Carol");
            s.run("Alice: /bulkpunishment").await("[to Alice] Which action?");
            s.run("Alice: nonsense").await("That is not an action.");
            s.await("Which action?");
            s.run("Alice: tempmute").await("Which players?");
            s.run("Alice:  ").await("Name at least one player.");
            s.await("Which players?");
            s.run("Alice: Bob Carol").await("For how long?");
            s.run("Alice: forever").await("That is not a valid time.");
            s.await("For how long?");
            s.run("Alice: 1h").await("What is the reason?");
            s.run("Alice: spam").await("When?");
            s.run("Alice: later").await("That is not a valid time.");
            s.await("When?");
            s.run("Alice: now").await("Players: Bob, Carol");
            s.await("Duration: 1h");
            s.await("Reason: spam");
            s.await("Runs: now");
            s.run("Alice: yes").await("[to Alice] Bulk punishment complete: 2 succeeded, 0 failed.");
            s.await("[to Carol] You are muted until");
            s.run("Bob: hi").await("[to Bob] You are muted until");
            assertFalse(s.printed("[chat]"));

            s.run("Alice: /bulkpunishment", "Alice: warn").await("Which players?");
            s.run("Alice: Bob Carol").await("What is the reason?");
            s.run("Alice: none").await("When?");
            s.run("Alice: 10m").await("Runs at:");
            s.run("Alice: yes").await("Scheduled 2 punishment(s).");
            s.run("Alice: /scheduledpunishment list").await("Scheduled punishments (2):");
        }
    }

    @Test
    void cancelBeforeConfirmLeavesEveryoneUnpunished() {
        try (ServerHarness s = new ServerHarness(root)) {
            s.run("join Alice", "op Alice", "join Bob", "join Carol");
            s.run("Alice: /bulkpunishment cancel").await("You have no bulk punishment in progress.");
            s.run("Alice: /bulkpunishment", "Alice: warn").await("Which players?");
            s.run("Alice: Bob").await("What is the reason?");
            s.run("Alice: none").await("When?");
            s.run("Alice: now").await("Type yes to confirm");
            s.run("Alice: /bulkpunishment cancel").await("Bulk punishment cancelled.");
            s.run("Alice: yes");
            // Punishments are stored and carried out in order, so Carol's warning comes after any of Bob's.
            s.run("Alice: /bulkpunishment warn Carol").await("[to Carol] You have been warned");
            assertFalse(s.printed("[to Bob] You have been warned"));
        }
    }
}
