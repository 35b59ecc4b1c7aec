/*
 * Holds delayed punishments in memory, persists them through storage, and carries them out once
 * their execution time has passed. Entries reach the pending map from loadScheduledPunishments at
 * startup, or from schedulePunishment after a successful save. startChecker polls that map every
 * second and hands each due entry to executeScheduled, which calls the punishment service for its
 * action. While that call is in flight the ID sits in the running set, which makes cancelScheduled
 * refuse it. When the call ends, the storage row is deleted, unless the failure is transient, in
 * which case the entry goes back to pending.
 */
package ret.tawny.controlbans.services;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.logging.Level;

import ret.tawny.controlbans.ControlBansPlugin;
import ret.tawny.controlbans.model.PunishmentType;
import ret.tawny.controlbans.model.ScheduledPunishment;
import ret.tawny.controlbans.storage.StorageInterface;
import ret.tawny.controlbans.util.IdUtil;
import ret.tawny.controlbans.util.SchedulerAdapter;

public class ScheduledService {

    private final ControlBansPlugin plugin;
    private final StorageInterface storage;
    private final PunishmentService punishmentService;
    private final SchedulerAdapter scheduler;
    /**
     * Entries waiting to run, keyed by scheduleId; the checker moves an ID from here into running
     * when its time comes.
     */
    private final ConcurrentMap<String, ScheduledPunishment> pending = new ConcurrentHashMap<>();
    /**
     * IDs whose punishment call has started but not completed; cancelScheduled consults it to tell
     * an entry being carried out from an unknown ID.
     */
    private final Set<String> running = ConcurrentHashMap.newKeySet();

    /**
     * Period passed to runTaskTimer, so a due entry waits at most about one interval before it is
     * picked up.
     */
    private static final long CHECK_INTERVAL_TICKS = 20L; // 20 ticks = 1 second

    /**
     * Storage, punishment service and scheduler are read from the plugin once here, so the plugin
     * must already have them set up when this is constructed.
     */
    public ScheduledService(ControlBansPlugin plugin) {
        this.plugin = plugin;
        this.storage = plugin.getStorage();
        this.punishmentService = plugin.getPunishmentService();
        this.scheduler = plugin.getSchedulerAdapter();
    }

    /**
     * Runs asynchronously and returns nothing, so entries appear in pending only after storage
     * answers. A stored row with an ID already cached replaces the cached entry, and a failure is
     * only logged, leaving pending unchanged.
     */
    public void loadScheduledPunishments() {
        storage.getAllScheduledPunishments().thenAccept(list -> {
            for (ScheduledPunishment s : list) {
                pending.put(s.scheduleId(), s);
            }
            int count = list.size();
            // Nothing is logged when storage holds no scheduled rows.
            if (count > 0) {
                plugin.getLogger().info("Loaded " + count + " scheduled punishment(s).");
            }
        }).exceptionally(ex -> {
            plugin.getLogger().log(Level.WARNING, "Failed to load scheduled punishments", ex);
            return null;
        });
    }

    /**
     * The entry enters memory only after the save completes, so a failed save fails the returned
     * future and the checker never sees the entry.
     */
    public CompletableFuture<Void> schedulePunishment(ScheduledPunishment sp) {
        return storage.saveScheduledPunishment(sp)
                .thenRun(() -> pending.put(sp.scheduleId(), sp));
    }

    /**
     * Cancels a scheduled punishment by ID. Checks local cache first, then
     * storage.
     * Returns the cancelled entry if it existed.
     */
    public CompletableFuture<Optional<ScheduledPunishment>> cancelScheduled(String scheduleId) {
        // A hit in memory still deletes the storage row. A miss falls back to storage, so entries
        // not yet loaded can still be cancelled; the result is empty only if neither has it. An
        // entry already being carried out can no longer be cancelled.
        ScheduledPunishment removed = pending.remove(scheduleId);
        if (removed == null && running.contains(scheduleId)) {
            return CompletableFuture.completedFuture(Optional.empty());
        }
        if (removed == null) {
            // Not in local cache - check storage
            return storage.getScheduledPunishment(scheduleId)
                    .thenCompose(opt -> {
                        if (opt.isPresent()) {
                            // The storage copy is returned, but only after its row is deleted.
                            return storage.removeScheduledPunishment(scheduleId)
                                    .thenApply(v -> opt);
                        }
                        return CompletableFuture.completedFuture(Optional.empty());
                    });
        }
        // The in-memory entry is returned once the storage row has been deleted.
        return storage.removeScheduledPunishment(scheduleId)
                .thenApply(v -> Optional.of(removed));
    }

    /**
     * Returns an immutable snapshot, so later changes to the map do not show up in it and callers
     * cannot change the map through it.
     */
    public List<ScheduledPunishment> getPendingPunishments() {
        return List.copyOf(pending.values());
    }

    /**
     * Looks only in memory: unlike cancelScheduled it never asks storage, and it returns empty for
     * an entry that is currently running.
     */
    public Optional<ScheduledPunishment> getById(String scheduleId) {
        return Optional.ofNullable(pending.get(scheduleId));
    }

    public void startChecker() {
        // The first run comes after 2 ticks. The loop walks a copy of the values so it can remove
        // entries from the map as it goes.
        scheduler.runTaskTimer(() -> {
            long now = System.currentTimeMillis();
            for (ScheduledPunishment sp : List.copyOf(pending.values())) {
                // Uses <=, so an entry whose executeAt equals the current millisecond, say both
                // 1000, runs on this tick.
                if (sp.executeAt() <= now) {
                    // Taking the entry out of pending before the call starts keeps the next tick
                    // from firing it a second time while this call is still in flight.
                    pending.remove(sp.scheduleId());
                    running.add(sp.scheduleId());
                    executeScheduled(sp);
                }
            }
        }, 2L, CHECK_INTERVAL_TICKS);
    }

    private void executeScheduled(ScheduledPunishment sp) {
        // Stays null when no staff UUID was stored or the stored text does not parse.
        UUID staffUuid = null;
        if (sp.staffUuid() != null) {
            try {
                staffUuid = UUID.fromString(sp.staffUuid());
            } catch (IllegalArgumentException e) {
                // Corrupt/garbled staffUuid from DB should not prevent scheduled punishment
                // execution.
                // Log a warning and proceed with null staffUuid (the punishment will be
                // recorded without a specific staff member attribution).
                plugin.getLogger().log(Level.WARNING,
                        "Scheduled punishment " + sp.scheduleId() + " has corrupt staff_uuid '"
                                + sp.staffUuid() + "' — executing without staff attribution.",
                        e);
            }
        }

        // A missing reason is passed on as an empty string.
        String reason = sp.reason() != null ? sp.reason() : "";
        boolean silent = sp.silent();

        // Each branch yields a future. The timed branches with a duration of 0 or less yield an
        // IllegalArgumentException failure, which isPermanentFailure treats as permanent, so such
        // a row is deleted and never retried.
        CompletableFuture<?> future = switch (sp.action()) {
            // The final flag is true only when the stored type is IPBAN or TEMPIPBAN, so a plain
            // BAN action can still become an IP ban.
            case BAN -> punishmentService.banPlayer(sp.targetName(), reason, staffUuid, sp.staffName(),
                    silent, sp.type() == PunishmentType.IPBAN || sp.type() == PunishmentType.TEMPIPBAN);
            case TEMPBAN -> {
                long dur = sp.durationSeconds();
                if (dur <= 0) {
                    yield CompletableFuture
                            .failedFuture(new IllegalArgumentException(
                                    "Scheduled TEMPBAN requires duration > 0 (got " + dur + ")"));
                } else {
                    yield punishmentService.tempBanPlayer(sp.targetName(), dur, reason, staffUuid, sp.staffName(),
                            silent, false);
                }
            }
            case MUTE -> punishmentService.mutePlayer(sp.targetName(), reason, staffUuid, sp.staffName(), silent);
            case TEMPMUTE -> {
                long dur = sp.durationSeconds();
                if (dur <= 0) {
                    yield CompletableFuture
                            .failedFuture(new IllegalArgumentException(
                                    "Scheduled TEMPMUTE requires duration > 0 (got " + dur + ")"));
                } else {
                    yield punishmentService.tempMutePlayer(sp.targetName(), dur, reason, staffUuid,
                            sp.staffName(), silent);
                }
            }
            case KICK -> punishmentService.kickPlayer(sp.targetName(), reason, staffUuid, sp.staffName(), silent);
            case WARN -> punishmentService.warnPlayer(sp.targetName(), reason, staffUuid, sp.staffName(), silent);
            case VOICEMUTE -> punishmentService.voiceMutePlayer(sp.targetName(), reason, staffUuid, sp.staffName(),
                    silent);
            case TEMPVOICEMUTE -> {
                long dur = sp.durationSeconds();
                if (dur <= 0) {
                    yield CompletableFuture
                            .failedFuture(new IllegalArgumentException(
                                    "Scheduled TEMPVOICEMUTE requires duration > 0 (got " + dur + ")"));
                } else {
                    yield punishmentService.tempVoiceMutePlayer(sp.targetName(), dur, reason, staffUuid,
                            sp.staffName(), silent);
                }
            }
            // A duration of -1 is passed for the permanent IP ban, and thenApply drops the result
            // so this branch matches the others; TEMPIPBAN passes the stored duration instead.
            case IPBAN -> punishmentService.ipBanPlayer(sp.targetName(), -1L, reason, staffUuid,
                    sp.staffName(), silent).thenApply(v -> null);
            case TEMPIPBAN -> {
                long dur = sp.durationSeconds();
                if (dur <= 0) {
                    yield CompletableFuture
                            .failedFuture(new IllegalArgumentException(
                                    "Scheduled TEMPIPBAN requires duration > 0 (got " + dur + ")"));
                } else {
                    yield punishmentService.ipBanPlayer(sp.targetName(), dur, reason, staffUuid,
                            sp.staffName(), silent).thenApply(v -> null);
                }
            }
            // As with IPBAN, -1 marks the permanent form and the result is discarded.
            case IPMUTE -> punishmentService.ipMutePlayer(sp.targetName(), -1L, reason, staffUuid,
                    sp.staffName(), silent).thenApply(v -> null);
            case TEMPIPMUTE -> {
                long dur = sp.durationSeconds();
                if (dur <= 0) {
                    yield CompletableFuture
                            .failedFuture(new IllegalArgumentException(
                                    "Scheduled TEMPIPMUTE requires duration > 0 (got " + dur + ")"));
                } else {
                    yield punishmentService.ipMutePlayer(sp.targetName(), dur, reason, staffUuid,
                            sp.staffName(), silent).thenApply(v -> null);
                }
            }
        };

        // Successes and permanent failures are removed from storage; transient failures are retried.
        future.whenComplete((v, ex) -> {
            if (ex != null) {
                plugin.getLogger().log(Level.WARNING, "Scheduled punishment " + sp.scheduleId()
                        + " for " + sp.targetName()
                        + " failed", ex);
                // Only re-add transient failures to memory; permanently invalid ones are
                // discarded
                if (!isPermanentFailure(ex)) {
                    // The entry keeps its past executeAt, so the next tick picks it up again; a
                    // transient failure is retried on each tick until the call succeeds or fails
                    // permanently.
                    pending.put(sp.scheduleId(), sp);
                    running.remove(sp.scheduleId());
                    return;
                }
            }
            // The row removal is queued before the mark is dropped, so a later cancel finds neither.
            storage.removeScheduledPunishment(sp.scheduleId());
            running.remove(sp.scheduleId());
        });
    }

    /**
     * Walks the whole cause chain, so a CompletionException wrapping an IllegalStateException
     * counts as permanent, while an exception with neither type anywhere in its chain counts as
     * transient.
     */
    private static boolean isPermanentFailure(Throwable ex) {
        for (Throwable t = ex; t != null; t = t.getCause()) {
            if (t instanceof IllegalArgumentException || t instanceof IllegalStateException) {
                return true;
            }
        }
        return false;
    }

    public CompletableFuture<Void> scheduleForAction(ScheduledPunishment.ScheduledAction action,
            PunishmentType type, String targetName, long durationSeconds, String reason, UUID staffUuid,
            String staffName, boolean silent, long executeAt) {

        // The schedule ID is the prefix SCHED- followed by a freshly generated punishment ID.
        String scheduleId = "SCHED-" + IdUtil.generatePunishmentId();
        // The staff UUID is stored as text; null stays null, and executeScheduled then runs the
        // punishment without staff attribution.
        String suuid = staffUuid != null ? staffUuid.toString() : null;

        ScheduledPunishment sp = new ScheduledPunishment(
                scheduleId, action, type, targetName, null, durationSeconds,
                reason, suuid, staffName, executeAt, System.currentTimeMillis(), silent, "global");

        // Going through schedulePunishment means the entry is saved to storage before the checker
        // can see it.
        return schedulePunishment(sp);
    }
}
