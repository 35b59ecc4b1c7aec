/*
 * Turns a staff action into a stored punishment and carries it out. Each public method picks a
 * PunishmentType and hands off to punish, which resolves the name, builds the record with its
 * expiry and address, and saves it. Only after the save succeeds does enforce run through the
 * scheduler adapter. enforce kicks or notifies online players, announces the action, and posts a
 * Discord embed while the hook is on. notice is also what PunishmentListener shows on a refused
 * login or a blocked chat message.
 */
package ret.tawny.controlbans.services;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

import ret.tawny.controlbans.ControlBansPlugin;
import ret.tawny.controlbans.locale.LocaleManager;
import ret.tawny.controlbans.model.Punishment;
import ret.tawny.controlbans.model.PunishmentType;
import ret.tawny.controlbans.storage.StorageInterface;
import ret.tawny.controlbans.util.IdUtil;
import ret.tawny.controlbans.util.SchedulerAdapter;
import ret.tawny.controlbans.util.TimeUtil;

/**
 * Issues punishments: each is stored, then carried out on the main thread. A returned future fails
 * with IllegalArgumentException for a name the server does not know, and with
 * IllegalStateException for a kick or IP action on a player who is not online.
 */
public class PunishmentService {
    private final ControlBansPlugin plugin;
    private final StorageInterface storage;
    private final LocaleManager locale;
    private final SchedulerAdapter scheduler;

    public PunishmentService(ControlBansPlugin plugin) {
        this.plugin = plugin;
        this.storage = plugin.getStorage();
        this.locale = plugin.getLocale();
        this.scheduler = plugin.getSchedulerAdapter();
    }

    public CompletableFuture<Punishment> banPlayer(String target, String reason, UUID staffUuid, String staffName, boolean silent, boolean ip) {
        // -1 marks a permanent punishment. punish never reads seconds for non-temp types, which
        // always get expiry -1.
        return punish(ip ? PunishmentType.IPBAN : PunishmentType.BAN, target, -1L, reason, staffUuid, staffName, silent);
    }

    public CompletableFuture<Punishment> tempBanPlayer(String target, long seconds, String reason, UUID staffUuid, String staffName, boolean silent, boolean ip) {
        // With seconds 0 the expiry equals the creation time, so storage's active check already
        // treats it as ended.
        return punish(ip ? PunishmentType.TEMPIPBAN : PunishmentType.TEMPBAN, target, seconds, reason, staffUuid, staffName, silent);
    }

    public CompletableFuture<Punishment> mutePlayer(String target, String reason, UUID staffUuid, String staffName, boolean silent) {
        return punish(PunishmentType.MUTE, target, -1L, reason, staffUuid, staffName, silent);
    }

    public CompletableFuture<Punishment> tempMutePlayer(String target, long seconds, String reason, UUID staffUuid, String staffName, boolean silent) {
        return punish(PunishmentType.TEMPMUTE, target, seconds, reason, staffUuid, staffName, silent);
    }

    public CompletableFuture<Punishment> kickPlayer(String target, String reason, UUID staffUuid, String staffName, boolean silent) {
        return punish(PunishmentType.KICK, target, -1L, reason, staffUuid, staffName, silent);
    }

    public CompletableFuture<Punishment> warnPlayer(String target, String reason, UUID staffUuid, String staffName, boolean silent) {
        return punish(PunishmentType.WARN, target, -1L, reason, staffUuid, staffName, silent);
    }

    public CompletableFuture<Punishment> voiceMutePlayer(String target, String reason, UUID staffUuid, String staffName, boolean silent) {
        return punish(PunishmentType.VOICEMUTE, target, -1L, reason, staffUuid, staffName, silent);
    }

    public CompletableFuture<Punishment> tempVoiceMutePlayer(String target, long seconds, String reason, UUID staffUuid, String staffName, boolean silent) {
        return punish(PunishmentType.TEMPVOICEMUTE, target, seconds, reason, staffUuid, staffName, silent);
    }

    /**
     * Seconds above 0 give TEMPIPBAN, -1 gives IPBAN.
     */
    public CompletableFuture<Punishment> ipBanPlayer(String target, long seconds, String reason, UUID staffUuid, String staffName, boolean silent) {
        // Any value of 0 or below, not only -1, picks the permanent type.
        return punish(seconds > 0 ? PunishmentType.TEMPIPBAN : PunishmentType.IPBAN, target, seconds, reason, staffUuid, staffName, silent);
    }

    public CompletableFuture<Punishment> ipMutePlayer(String target, long seconds, String reason, UUID staffUuid, String staffName, boolean silent) {
        // Same rule as ipBanPlayer: seconds above 0 pick TEMPIPMUTE, anything else IPMUTE.
        return punish(seconds > 0 ? PunishmentType.TEMPIPMUTE : PunishmentType.IPMUTE, target, seconds, reason, staffUuid, staffName, silent);
    }

    private CompletableFuture<Punishment> punish(PunishmentType type, String targetName, long seconds, String reason,
                                                 UUID staffUuid, String staffName, boolean silent) {
        // An exact online match is tried first, because only an online player has a current
        // address and can be kicked. The offline cache covers players who have joined before.
        Player online = Bukkit.getPlayerExact(targetName);
        OfflinePlayer target = online != null ? online : Bukkit.getOfflinePlayerIfCached(targetName);
        if (target == null) {
            return CompletableFuture.failedFuture(new IllegalArgumentException("Unknown player: " + targetName));
        }
        // Matched by name, so IPBAN, TEMPIPBAN, IPMUTE and TEMPIPMUTE, and only those, count as IP
        // types.
        boolean byIp = type.name().contains("IP");
        // A kick needs someone to kick, and an IP type reads the address from the live connection.
        // Both refuse offline targets before anything is stored.
        if (online == null && (byIp || type == PunishmentType.KICK)) {
            return CompletableFuture.failedFuture(new IllegalStateException(targetName + " is not online"));
        }
        long now = System.currentTimeMillis();
        // A null or empty reason becomes the plain text of punishments.default-reason, with its
        // formatting stripped. Example: a TEMPMUTE of 3600 seconds issued at 1000000 ms expires at
        // 1000000 + 3600000 = 4600000.
        Punishment punishment = new Punishment(IdUtil.generatePunishmentId(), type, target.getUniqueId(), target.getName(),
                byIp ? online.getAddress().getAddress().getHostAddress() : null,
                reason == null || reason.isEmpty()
                        ? PlainTextComponentSerializer.plainText().serialize(locale.getMessage("punishments.default-reason")) : reason,
                staffUuid, staffName, now, type.isTemporary() ? now + seconds * 1000L : -1L, null);
        // If the save fails, the future fails too and enforce never runs, so nobody is kicked for
        // an unrecorded punishment. The task is only queued, so the future completes before
        // enforcement happens.
        return storage.savePunishment(punishment).thenApply(v -> {
            scheduler.runTask(() -> enforce(punishment, silent));
            return punishment;
        });
    }

    /**
     * What the target is shown: the kick or refusal text of a ban, or the notice of any other type.
     * IP types share the text of their plain form.
     */
    public Component notice(Punishment punishment) {
        // The key comes from the type name. TEMPIPBAN becomes tempipban, then tempban once ip is
        // removed, giving punishments.notice-tempban. expires is left empty for permanent ones.
        return locale.getMessage("punishments.notice-" + punishment.getType().name().toLowerCase().replace("ip", ""),
                Placeholder.unparsed("reason", punishment.getReason()),
                Placeholder.unparsed("expires", punishment.getExpiryTime() > 0 ? TimeUtil.formatDate(punishment.getExpiryTime()) : ""));
    }

    private void enforce(Punishment punishment, boolean silent) {
        PunishmentType type = punishment.getType();
        // Walks a copy, so kicking players during the loop cannot change the collection being
        // iterated.
        for (Player player : List.copyOf(Bukkit.getOnlinePlayers())) {
            boolean isTarget = player.getUniqueId().equals(punishment.getTargetUuid());
            // IP bans reach every player on the banned address.
            boolean onAddress = punishment.getTargetIp() != null
                    && punishment.getTargetIp().equals(player.getAddress().getAddress().getHostAddress());
            // Any BAN type kicks the target and, for IP bans, everyone on that address. KICK kicks
            // only the target, and every other type only messages the target. Others on an
            // IP-muted address are stopped later by PunishmentListener's chat check.
            if (type.name().contains("BAN") && (isTarget || onAddress) || type == PunishmentType.KICK && isTarget) {
                player.kick(notice(punishment));
            } else if (isTarget) {
                player.sendMessage(notice(punishment));
            }
        }

        Component announcement = locale.getMessage("punishments.announcement",
                Placeholder.unparsed("staff", punishment.getStaffName()),
                Placeholder.unparsed("action", type.name().toLowerCase()),
                Placeholder.unparsed("target", punishment.getTargetName()),
                Placeholder.unparsed("reason", punishment.getReason()));
        for (Player player : Bukkit.getOnlinePlayers()) {
            // A silent punishment is shown only to holders of controlbans.notify; otherwise
            // everyone online sees it.
            if (!silent || player.hasPermission("controlbans.notify")) {
                player.sendMessage(announcement);
            }
        }

        if (plugin.isDiscordHooked()) {
            // The span comes from the stored times: a TEMPBAN from 1000000 to 4600000 ms gives
            // 3600 seconds. Kicks and warns show "-", and the other permanent types show
            // "Permanent".
            String duration = type.isTemporary()
                    ? TimeUtil.formatDuration((punishment.getExpiryTime() - punishment.getCreatedTime()) / 1000L)
                    : type == PunishmentType.KICK || type == PunishmentType.WARN ? "-" : "Permanent";
            // The channel name is read from discord.channel in the config, falling back to global.
            DiscordSRVIntegration.sendChannelEmbed(plugin.getConfig().getString("discord.channel", "global"),
                    "Punishment: " + type.name(), null, color(type), "ID: " + punishment.getId(), List.of(
                            new String[]{"Target", punishment.getTargetName(), "true"},
                            new String[]{"Staff", punishment.getStaffName(), "true"},
                            new String[]{"Reason", punishment.getReason(), "false"},
                            new String[]{"Duration", duration, "true"}));
        }
    }

    /**
     * The order of checks matters. IP and temp bans contain BAN and stop at the first branch, and
     * VOICE types are caught before the wider MUTE test. Only KICK and WARN reach the last line.
     */
    private static String color(PunishmentType type) {
        String name = type.name();
        if (name.contains("BAN")) {
            return "#E74C3C";
        }
        if (name.contains("VOICE")) {
            return "#9B59B6";
        }
        if (name.contains("MUTE")) {
            return "#E67E22";
        }
        return type == PunishmentType.KICK ? "#F1C40F" : "#3498DB";
    }
}
