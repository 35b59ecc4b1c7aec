/*
 * Runs one punishment action against many named players at once, from a single command line or
 * through a chat-driven wizard. The wizard keeps one BulkSession per staff UUID in a concurrent
 * map, and each prompt registers a chat callback that reads that session, fills one field and
 * calls the next prompt: action, targets, duration (temp actions only), reason, schedule, then
 * confirmation. Both modes finish in executeBulk, which makes one punishment-service call per
 * target and reports success and failure counts, or in scheduleBulk, which registers each target
 * with the scheduled service for a fixed epoch-millisecond time. Removing a session from the map
 * ends the wizard, because the later callbacks look the session up and return when it is gone.
 */
package ret.tawny.controlbans.commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import ret.tawny.controlbans.ControlBansPlugin;
import ret.tawny.controlbans.listeners.ChatInputListener;
import ret.tawny.controlbans.model.PunishmentType;
import ret.tawny.controlbans.model.ScheduledPunishment;
import ret.tawny.controlbans.util.TimeUtil;

public class BulkPunishmentCommand extends CommandBase {

    private final ChatInputListener chatInput;
    /**
     * Keyed by staff UUID, so each player has at most one wizard; a new run replaces the entry,
     * and callbacks before the confirmation step read whichever session is current for that UUID.
     */
    private final Map<UUID, BulkSession> sessions = new ConcurrentHashMap<>();
    /**
     * Lowercase action names accepted by both modes and offered in tab completion; each one has a
     * case in all three mapping switches below.
     */
    private static final Set<String> VALID_ACTIONS = Set.of(
            "ban", "tempban", "mute", "tempmute", "kick", "warn",
            "voicemute", "tempvoicemute",
            "ipban", "tempipban", "ipmute", "tempipmute"
    );

    public BulkPunishmentCommand(ControlBansPlugin plugin) {
        super(plugin);
        setCommand("bulkpunishment");
        // The listener is fetched once here, and every prompt registers its callback on it.
        this.chatInput = plugin.getChatInputListener();
    }

    @Override
    public boolean execute(CommandSender sender, String[] args) {
        // Sessions and chat prompts are tied to a Player, so console senders are turned away
        // before anything else runs.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(locale.getMessage("errors.command-from-console-error"));
            return true;
        }

        // This base permission gates every mode; the permission for the specific action is checked
        // later, once the action is known.
        if (!sender.hasPermission("controlbans.bulkpunish")) {
            sender.sendMessage(locale.getMessage("errors.no-permission"));
            return true;
        }

        // "cancel" counts only when it is the sole argument; the prompt callbacks that look up the
        // session stop once it is removed.
        if (args.length == 1 && args[0].equalsIgnoreCase("cancel")) {
            BulkSession removed = sessions.remove(player.getUniqueId());
            if (removed != null) {
                player.sendMessage(locale.getMessage("bulkpunish.cancelled"));
            } else {
                player.sendMessage(locale.getMessage("bulkpunish.no-session"));
            }
            return true;
        }

        // direct mode: <action> [--schedule <time>] [--duration <time>] [--silent] <players...> / [reason]
        if (args.length >= 2 && VALID_ACTIONS.contains(args[0].toLowerCase())) {
            // Quick mode needs the action plus at least one more token; a bare "/bulkpunishment
            // ban" falls through and opens the wizard instead.
            handleQuick(player, args);
            return true;
        }

        // interactive mode
        BulkSession session = new BulkSession();
        // put replaces any session this player already had, so running the command again restarts
        // the wizard from the action prompt.
        sessions.put(player.getUniqueId(), session);
        promptAction(player);
        return true;
    }

    /**
     * Reads the tokens after the action word as flags and target names up to a lone "/" token,
     * then joins everything after it as the reason. For example,
     * ["tempmute","--duration","2h","alice","bob","/","spam","again"] gives targets alice and bob,
     * an explicit duration from TimeUtil.parseDuration("2h"), and the reason "spam again".
     */
    private void handleQuick(Player player, String[] args) {
        String actionName = args[0].toLowerCase();
        ScheduledPunishment.ScheduledAction action;
        PunishmentType type;
        try {
            // Both mappers throw IllegalArgumentException for names they do not know; the catch
            // turns that into the usage message.
            action = mapAction(actionName);
            type = mapActionToType(actionName);
        } catch (IllegalArgumentException e) {
            player.sendMessage(locale.getMessage("errors.invalid-arguments",
                    usagePlaceholder("/" + label + " <action> [--schedule <time>] [--silent] <players...> / <reason>")));
            return;
        }

        // The IP variants share one permission each: tempipban needs controlbans.ban.ip, just as
        // ipban does.
        if (!player.hasPermission(mapActionToPermission(actionName))) {
            player.sendMessage(locale.getMessage("errors.no-permission"));
            return;
        }

        List<String> targetNames = new ArrayList<>();
        boolean silent = false;
        // -1 marks "not given"; later code tests these with > 0 rather than comparing against -1.
        long scheduleAt = -1;
        long explicitDuration = -1;
        StringJoiner reasonBuilder = new StringJoiner(" ");
        boolean foundSlash = false;
        int reasonStart = 0;

        // Starts at 1 to skip the action word. Flags match case-insensitively anywhere before "/",
        // and a flag in the last position has no value, so it falls to the else branch and becomes
        // a target: "ban alice --schedule" targets alice and "--schedule".
        for (int i = 1; i < args.length; i++) {
            if (args[i].equals("/")) {
                foundSlash = true;
                reasonStart = i + 1;
                break;
            }

            if (args[i].equalsIgnoreCase("-s") || args[i].equalsIgnoreCase("--silent")) {
                silent = true;
            } else if (args[i].equalsIgnoreCase("--schedule") && i + 1 < args.length) {
                try {
                    // Turns the parsed delay in seconds into an absolute epoch-millisecond time;
                    // i++ consumes the value token so it is not read as a target.
                    scheduleAt = System.currentTimeMillis() + TimeUtil.parseDuration(args[i + 1]) * 1000L;
                    i++;
                } catch (IllegalArgumentException e) {
                    player.sendMessage(locale.getMessage("errors.invalid-duration"));
                    // A bad time value stops the whole command before any target is punished or
                    // scheduled.
                    return;
                }
            } else if (args[i].equalsIgnoreCase("--duration") && i + 1 < args.length) {
                try {
                    // Kept in seconds, the unit the punishment and scheduled services receive.
                    explicitDuration = TimeUtil.parseDuration(args[i + 1]);
                    i++;
                } catch (IllegalArgumentException e) {
                    player.sendMessage(locale.getMessage("errors.invalid-duration"));
                    return;
                }
            } else {
                targetNames.add(args[i]);
            }
        }

        // If "/" is the last token, reasonStart equals args.length, no words are added, and the
        // reason stays null.
        if (foundSlash) {
            for (int i = reasonStart; i < args.length; i++) {
                reasonBuilder.add(args[i]);
            }
        }

        // A joiner with no prefix or suffix has length 0 until its first add, so a missing or
        // empty reason becomes null rather than "".
        String reason = reasonBuilder.length() > 0 ? reasonBuilder.toString() : null;

        // All tokens can be flags, which leaves no targets; the usage shown here names the chosen
        // action.
        if (targetNames.isEmpty()) {
            player.sendMessage(locale.getMessage("errors.invalid-arguments",
                    usagePlaceholder("/" + label + " " + actionName + " <players...> / [reason]")));
            return;
        }

        // for temp actions, use explicit duration or default 24h
        boolean hasDuration = actionName.contains("temp");
        long effectiveDuration = 0;
        if (hasDuration) {
            // All six temp names contain "temp" and the others do not; the default is 86400
            // seconds (24 hours). Non-temp actions keep 0, so any --duration given to them is
            // ignored.
            effectiveDuration = explicitDuration > 0 ? explicitDuration : 86400L;
            // The default-duration notice is sent only when no duration was given and the run is
            // not scheduled.
            if (explicitDuration <= 0 && scheduleAt <= 0) {
                player.sendMessage(locale.getMessage("bulkpunish.confirm-duration",
                        Placeholder.unparsed("duration", TimeUtil.formatDuration(effectiveDuration))));
            }
        }

        // The count is the size of the name list, so a name typed twice counts twice.
        player.sendMessage(locale.getMessage("bulkpunish.starting",
                Placeholder.unparsed("count", String.valueOf(targetNames.size()))));

        UUID staffUuid = player.getUniqueId();
        String staffName = player.getName();

        // A positive scheduleAt, set only by a valid --schedule flag, chooses the scheduled path.
        if (scheduleAt > 0) {
            scheduleBulk(player, action, type, targetNames, effectiveDuration, reason, staffUuid, staffName, silent, scheduleAt);
        } else {
            executeBulk(player, action, type, targetNames, effectiveDuration, reason, staffUuid, staffName, silent);
        }
    }

    /**
     * Starts one service call per target and does not wait for them. Every IP variant goes through
     * ipBanPlayer or ipMutePlayer: the non-temp ones pass -1L where the temp ones pass the
     * duration, and thenApply discards their result, since only whether each call completes
     * normally matters.
     */
    private void executeBulk(Player player, ScheduledPunishment.ScheduledAction action, PunishmentType type,
                            List<String> targets, long durationSeconds, String reason,
                            UUID staffUuid, String staffName, boolean silent) {
        List<CompletableFuture<?>> futures = new ArrayList<>();

        for (String target : targets) {
            CompletableFuture<?> future = switch (action) {
                case BAN -> punishmentService.banPlayer(target, reason, staffUuid, staffName, silent, false);
                case TEMPBAN -> punishmentService.tempBanPlayer(target, durationSeconds, reason, staffUuid, staffName, silent, false);
                case MUTE -> punishmentService.mutePlayer(target, reason, staffUuid, staffName, silent);
                case TEMPMUTE -> punishmentService.tempMutePlayer(target, durationSeconds, reason, staffUuid, staffName, silent);
                case KICK -> punishmentService.kickPlayer(target, reason, staffUuid, staffName, silent);
                case WARN -> punishmentService.warnPlayer(target, reason, staffUuid, staffName, silent);
                case VOICEMUTE -> punishmentService.voiceMutePlayer(target, reason, staffUuid, staffName, silent);
                case TEMPVOICEMUTE -> punishmentService.tempVoiceMutePlayer(target, durationSeconds, reason, staffUuid, staffName, silent);
                case IPBAN -> punishmentService.ipBanPlayer(target, -1L, reason, staffUuid, staffName, silent).thenApply(v -> null);
                case TEMPIPBAN -> punishmentService.ipBanPlayer(target, durationSeconds, reason, staffUuid, staffName, silent).thenApply(v -> null);
                case IPMUTE -> punishmentService.ipMutePlayer(target, -1L, reason, staffUuid, staffName, silent).thenApply(v -> null);
                case TEMPIPMUTE -> punishmentService.ipMutePlayer(target, durationSeconds, reason, staffUuid, staffName, silent).thenApply(v -> null);
            };
            // Only non-null futures are collected; the failure count below is still taken from the
            // target count.
            if (future != null) futures.add(future);
        }

        // allOf finishes once every call has finished, whether or not some failed, and
        // whenComplete runs then even if one completed exceptionally. Each f.get() returns at once
        // because the future is already done. With 5 targets and one call failing, success is 4
        // and failed is 5 − 4 = 1.
        CompletableFuture.allOf(futures.toArray(new CompletableFuture[0]))
                .whenComplete((v, ex) -> {
                    int success = (int) futures.stream().filter(f -> {
                        try { f.get(); return true; } catch (Exception e) { return false; }
                    }).count();
                    int failed = targets.size() - success;
                    player.sendMessage(locale.getMessage("bulkpunish.complete",
                            Placeholder.unparsed("success", String.valueOf(success)),
                            Placeholder.unparsed("failed", String.valueOf(failed))));
                });
    }

    /**
     * Registers every target at the same executeAt time with the scheduled service, then reports
     * the total target count once all registrations complete; the exception argument is not read.
     */
    private void scheduleBulk(Player player, ScheduledPunishment.ScheduledAction action, PunishmentType type,
                              List<String> targets, long durationSeconds, String reason,
                              UUID staffUuid, String staffName, boolean silent, long executeAt) {
        player.sendMessage(locale.getMessage("bulkpunish.scheduling",
                Placeholder.unparsed("count", String.valueOf(targets.size()))));

        List<CompletableFuture<Void>> futures = new ArrayList<>();
        for (String target : targets) {
            futures.add(plugin.getScheduledService().scheduleForAction(
                    action, type, target, durationSeconds,
                    reason, staffUuid, staffName, silent, executeAt));
        }

        CompletableFuture.allOf(futures.toArray(new CompletableFuture[0]))
                .whenComplete((v, ex) -> player.sendMessage(locale.getMessage("bulkpunish.scheduled",
                        Placeholder.unparsed("count", String.valueOf(targets.size())))));
    }

    /**
     * An unknown action re-sends the prompt and registers a new callback. A missing permission
     * ends the wizard by removing the session. Both checks run before the session lookup.
     */
    private void promptAction(Player player) {
        player.sendMessage(locale.getMessage("bulkpunish.prompt-action"));
        chatInput.awaitInput(player, input -> {
            if (!VALID_ACTIONS.contains(input.toLowerCase())) {
                player.sendMessage(locale.getMessage("bulkpunish.invalid-action"));
                promptAction(player);
                return;
            }
            if (!player.hasPermission(mapActionToPermission(input.toLowerCase()))) {
                player.sendMessage(locale.getMessage("errors.no-permission"));
                sessions.remove(player.getUniqueId());
                return;
            }
            BulkSession session = sessions.get(player.getUniqueId());
            // The session may have been removed by "cancel" while the player was typing.
            if (session == null) return;
            session.actionName = input.toLowerCase();
            session.action = mapAction(session.actionName);
            session.type = mapActionToType(session.actionName);
            promptTargets(player);
        });
    }

    /**
     * Names are appended to the session's list. An input with no names re-prompts, and the flow
     * then goes to the duration prompt only for temp actions.
     */
    private void promptTargets(Player player) {
        player.sendMessage(locale.getMessage("bulkpunish.prompt-targets"));
        chatInput.awaitInput(player, input -> {
            BulkSession session = sessions.get(player.getUniqueId());
            if (session == null) return;
            // Input with leading whitespace yields an empty first element from split; the filter
            // drops it so that it is not taken as a target.
            String[] names = input.split("\\s+");
            session.targetNames.addAll(Arrays.stream(names).filter(s -> !s.isEmpty()).collect(Collectors.toList()));
            if (session.targetNames.isEmpty()) {
                player.sendMessage(locale.getMessage("bulkpunish.invalid-targets"));
                promptTargets(player);
                return;
            }
            boolean needsDuration = session.actionName.contains("temp");
            if (needsDuration) {
                promptDuration(player);
            } else {
                promptReason(player);
            }
        });
    }

    /**
     * Unlike quick mode, the wizard has no 24-hour default: it repeats this prompt until
     * TimeUtil.parseDuration accepts the input.
     */
    private void promptDuration(Player player) {
        player.sendMessage(locale.getMessage("bulkpunish.prompt-duration"));
        chatInput.awaitInput(player, input -> {
            BulkSession session = sessions.get(player.getUniqueId());
            if (session == null) return;
            try {
                session.durationSeconds = TimeUtil.parseDuration(input);
            } catch (IllegalArgumentException e) {
                player.sendMessage(locale.getMessage("errors.invalid-duration"));
                promptDuration(player);
                return;
            }
            promptReason(player);
        });
    }

    private void promptReason(Player player) {
        player.sendMessage(locale.getMessage("bulkpunish.prompt-reason"));
        chatInput.awaitInput(player, input -> {
            BulkSession session = sessions.get(player.getUniqueId());
            if (session == null) return;
            // "none" in any case clears the reason; any other text, spaces included, is stored
            // exactly as typed.
            session.reason = input.equalsIgnoreCase("none") ? null : input;
            promptSchedule(player);
        });
    }

    /**
     * "now" or "skip" keeps executeAt at -1, which means immediate; anything else is read as a
     * delay from now and converted to epoch milliseconds, and a bad value re-prompts.
     */
    private void promptSchedule(Player player) {
        player.sendMessage(locale.getMessage("bulkpunish.prompt-schedule"));
        chatInput.awaitInput(player, input -> {
            BulkSession session = sessions.get(player.getUniqueId());
            if (session == null) return;
            if (input.equalsIgnoreCase("now") || input.equalsIgnoreCase("skip")) {
                session.executeAt = -1;
            } else {
                try {
                    long durationSecs = TimeUtil.parseDuration(input);
                    session.executeAt = System.currentTimeMillis() + durationSecs * 1000L;
                } catch (IllegalArgumentException e) {
                    player.sendMessage(locale.getMessage("errors.invalid-duration"));
                    promptSchedule(player);
                    return;
                }
            }
            promptConfirm(player);
        });
    }

    /**
     * Runs directly from the schedule callback rather than as one of its own, prints a summary of
     * the session, then waits for one answer.
     */
    private void promptConfirm(Player player) {
        BulkSession session = sessions.get(player.getUniqueId());
        if (session == null) return;

        player.sendMessage(locale.getMessage("bulkpunish.confirm-header"));
        player.sendMessage(locale.getMessage("bulkpunish.confirm-action", Placeholder.unparsed("action", session.actionName)));
        player.sendMessage(locale.getMessage("bulkpunish.confirm-targets", Placeholder.unparsed("players", String.join(", ", session.targetNames))));
        // The duration line appears only for temp actions, the only ones that set durationSeconds
        // above 0.
        if (session.durationSeconds > 0) {
            player.sendMessage(locale.getMessage("bulkpunish.confirm-duration", Placeholder.unparsed("duration", TimeUtil.formatDuration(session.durationSeconds))));
        }
        if (session.reason != null) {
            player.sendMessage(locale.getMessage("bulkpunish.confirm-reason", Placeholder.unparsed("reason", session.reason)));
        }
        if (session.executeAt > 0) {
            player.sendMessage(locale.getMessage("bulkpunish.confirm-schedule", Placeholder.unparsed("time", TimeUtil.formatDate(session.executeAt))));
        } else {
            player.sendMessage(locale.getMessage("bulkpunish.confirm-immediate"));
        }
        player.sendMessage(locale.getMessage("bulkpunish.confirm-prompt"));

        chatInput.awaitInput(player, input -> {
            // The identity check ignores a late answer when the session was cancelled or replaced
            // by a new run in the meantime.
            if (sessions.get(player.getUniqueId()) != session) return;
            // Any answer other than yes, y or confirm, in any case, cancels the whole session.
            if (!input.equalsIgnoreCase("yes") && !input.equalsIgnoreCase("y") && !input.equalsIgnoreCase("confirm")) {
                player.sendMessage(locale.getMessage("bulkpunish.cancelled"));
                sessions.remove(player.getUniqueId());
                return;
            }

            UUID staffUuid = player.getUniqueId();
            String staffName = player.getName();

            // The wizard has no silent option, so it always passes silent = false.
            if (session.executeAt > 0) {
                scheduleBulk(player, session.action, session.type, session.targetNames,
                        session.durationSeconds, session.reason, staffUuid, staffName, false, session.executeAt);
            } else {
                executeBulk(player, session.action, session.type, session.targetNames,
                        session.durationSeconds, session.reason, staffUuid, staffName, false);
            }
            // Removing the session does not stop the calls already started; their completion
            // message still arrives.
            sessions.remove(player.getUniqueId());
        });
    }

    /**
     * Maps each action name to the permission node it needs; names not listed fall back to the
     * base bulk permission.
     */
    private String mapActionToPermission(String name) {
        return switch (name) {
            case "ban" -> "controlbans.ban";
            case "tempban" -> "controlbans.tempban";
            case "mute" -> "controlbans.mute";
            case "tempmute" -> "controlbans.tempmute";
            case "kick" -> "controlbans.kick";
            case "warn" -> "controlbans.warn";
            case "voicemute" -> "controlbans.voicemute";
            case "tempvoicemute" -> "controlbans.tempvoicemute";
            case "ipban", "tempipban" -> "controlbans.ban.ip";
            case "ipmute", "tempipmute" -> "controlbans.mute.ip";
            default -> "controlbans.bulkpunish";
        };
    }

    /**
     * Throws for unknown names; handleQuick catches this, and promptAction calls it only after the
     * VALID_ACTIONS check.
     */
    private ScheduledPunishment.ScheduledAction mapAction(String name) {
        return switch (name) {
            case "ban" -> ScheduledPunishment.ScheduledAction.BAN;
            case "tempban" -> ScheduledPunishment.ScheduledAction.TEMPBAN;
            case "mute" -> ScheduledPunishment.ScheduledAction.MUTE;
            case "tempmute" -> ScheduledPunishment.ScheduledAction.TEMPMUTE;
            case "kick" -> ScheduledPunishment.ScheduledAction.KICK;
            case "warn" -> ScheduledPunishment.ScheduledAction.WARN;
            case "voicemute" -> ScheduledPunishment.ScheduledAction.VOICEMUTE;
            case "tempvoicemute" -> ScheduledPunishment.ScheduledAction.TEMPVOICEMUTE;
            case "ipban" -> ScheduledPunishment.ScheduledAction.IPBAN;
            case "tempipban" -> ScheduledPunishment.ScheduledAction.TEMPIPBAN;
            case "ipmute" -> ScheduledPunishment.ScheduledAction.IPMUTE;
            case "tempipmute" -> ScheduledPunishment.ScheduledAction.TEMPIPMUTE;
            default -> throw new IllegalArgumentException("Unknown action: " + name);
        };
    }

    private PunishmentType mapActionToType(String name) {
        return switch (name) {
            case "ban" -> PunishmentType.BAN;
            case "tempban" -> PunishmentType.TEMPBAN;
            case "mute" -> PunishmentType.MUTE;
            case "tempmute" -> PunishmentType.TEMPMUTE;
            case "kick" -> PunishmentType.KICK;
            case "warn" -> PunishmentType.WARN;
            case "voicemute" -> PunishmentType.VOICEMUTE;
            case "tempvoicemute" -> PunishmentType.TEMPVOICEMUTE;
            case "ipban" -> PunishmentType.IPBAN;
            case "tempipban" -> PunishmentType.TEMPIPBAN;
            case "ipmute" -> PunishmentType.IPMUTE;
            case "tempipmute" -> PunishmentType.TEMPIPMUTE;
            default -> throw new IllegalArgumentException("Unknown action: " + name);
        };
    }

    @Override
    public List<String> onTab(CommandSender sender, String[] args) {
        // Only the first argument is completed. "start" has no branch of its own: like any other
        // single word except "cancel", it opens the wizard. Set.of gives no fixed iteration order,
        // so the order of suggestions may vary.
        if (args.length == 1) {
            String prefix = args[0].toLowerCase();
            return Stream.concat(
                    VALID_ACTIONS.stream(),
                    Stream.of("cancel", "start")
            ).filter(s -> s.startsWith(prefix)).collect(Collectors.toList());
        }
        return List.of();
    }

    /**
     * Mutable holder filled in one step at a time by the prompt callbacks; executeAt stays -1 for
     * immediate runs, and durationSeconds stays 0 for actions that are not temp.
     */
    private static class BulkSession {
        String actionName;
        ScheduledPunishment.ScheduledAction action;
        PunishmentType type;
        final List<String> targetNames = new ArrayList<>();
        long durationSeconds;
        String reason;
        long executeAt = -1;
    }
}
