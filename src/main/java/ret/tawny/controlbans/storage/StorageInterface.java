package ret.tawny.controlbans.storage;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import ret.tawny.controlbans.model.Punishment;
import ret.tawny.controlbans.model.ScheduledPunishment;

/**
 * Where punishments and scheduled punishments are kept. Every call completes on the storage's own
 * thread, and exceptionally when the storage fails.
 */
public interface StorageInterface {
    CompletableFuture<List<ScheduledPunishment>> getAllScheduledPunishments();

    CompletableFuture<Void> saveScheduledPunishment(ScheduledPunishment sp);

    CompletableFuture<Optional<ScheduledPunishment>> getScheduledPunishment(String scheduleId);

    CompletableFuture<Void> removeScheduledPunishment(String scheduleId);

    CompletableFuture<Void> savePunishment(Punishment punishment);

    /**
     * The newest punishment still in force of the family "BAN" or "MUTE": BAN or TEMPBAN (MUTE or
     * TEMPMUTE) by the player's uuid, IPBAN or TEMPIPBAN (IPMUTE or TEMPIPMUTE) by the address.
     */
    CompletableFuture<Optional<Punishment>> getActivePunishment(UUID uuid, String ip, String family);

    void close();
}
