/*
 * Checks SQLiteStorage against a new database file in a JUnit temporary folder. Each test opens
 * its own storage, joins every returned future before asserting, and closes the storage at the
 * end. The first test saves a scheduled punishment that has null fields. It expects that
 * punishment back by id and as the only entry of the full list, then expects nothing after
 * removal. The second test expects active lookups to skip an expired ban, to pick entries by the
 * type string passed in, and to find a temporary IP ban through the address alone.
 */
package ret.tawny.controlbans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ret.tawny.controlbans.model.Punishment;
import ret.tawny.controlbans.model.PunishmentType;
import ret.tawny.controlbans.model.ScheduledPunishment;
import ret.tawny.controlbans.storage.SQLiteStorage;

class StorageTest {
    @TempDir
    Path root;

    @Test
    void scheduledPunishmentRoundTripsWithNullsAndIsRemoved() throws Exception {
        SQLiteStorage storage = new SQLiteStorage(root.resolve("controlbans.db").toFile());
        // assertEquals below uses ScheduledPunishment's equals, so what storage reads back must
        // equal this object, its two null fields included.
        ScheduledPunishment sp = new ScheduledPunishment("SCHED-AB12CD34", ScheduledPunishment.ScheduledAction.TEMPIPBAN,
                PunishmentType.TEMPIPBAN, "Bob", "10.0.0.2", 3600, null, null, "Alice", 1234567L, 1000L, true, "global");
        storage.saveScheduledPunishment(sp).join();
        assertEquals(Optional.of(sp), storage.getScheduledPunishment("SCHED-AB12CD34").join());
        assertEquals(List.of(sp), storage.getAllScheduledPunishments().join());
        storage.removeScheduledPunishment("SCHED-AB12CD34").join();
        assertEquals(Optional.empty(), storage.getScheduledPunishment("SCHED-AB12CD34").join());
        storage.close();
    }

    @Test
    void activePunishmentIsFoundByUuidOrAddressUntilItExpires() throws Exception {
        SQLiteStorage storage = new SQLiteStorage(root.resolve("controlbans.db").toFile());
        UUID bob = UUID.randomUUID();
        UUID carol = UUID.randomUUID();
        long now = System.currentTimeMillis();
        storage.savePunishment(new Punishment("OLD", PunishmentType.TEMPBAN, bob, "Bob", null, "x", null, "Alice", now - 9000, now - 1, null)).join();
        storage.savePunishment(new Punishment("MUTE", PunishmentType.MUTE, bob, "Bob", null, "x", null, "Alice", now, -1, null)).join();
        // OLD expired at now - 1, one millisecond ago, and the mute is not a ban, so a BAN lookup
        // for Bob finds nothing.
        assertEquals(Optional.empty(), storage.getActivePunishment(bob, "10.0.0.2", "BAN").join());
        assertEquals("MUTE", storage.getActivePunishment(bob, "10.0.0.2", "MUTE").join().orElseThrow().getId());
        storage.savePunishment(new Punishment("IP", PunishmentType.TEMPIPBAN, bob, "Bob", "10.0.0.2", "x", UUID.randomUUID(), "Alice",
                now, now + 60_000, "grief")).join();
        Punishment ip = storage.getActivePunishment(carol, "10.0.0.2", "BAN").join().orElseThrow();
        assertEquals("IP", ip.getId());
        assertEquals(now + 60_000, ip.getExpiryTime());
        assertEquals("grief", ip.getTemplateKey());
        assertTrue(storage.getActivePunishment(bob, "10.0.0.3", "BAN").join().isEmpty(), "an IP ban holds by address only");
        storage.close();
    }
}
