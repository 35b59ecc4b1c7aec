/*
 * Lets staff list, cancel and inspect scheduled punishments by ID through one command with list,
 * cancel and check subcommands. execute checks permission and argument count, then hands off to
 * one handler per subcommand. The list and check handlers read ScheduledService synchronously and
 * reply at once. Cancel waits on an asynchronous result and replies through the scheduler. IDs
 * typed by the user are upper-cased before lookup, while tab completion offers the stored IDs of
 * pending punishments.
 */
package ret.tawny.controlbans.commands;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;

import org.bukkit.command.CommandSender;

import ret.tawny.controlbans.ControlBansPlugin;
import ret.tawny.controlbans.model.ScheduledPunishment;
import ret.tawny.controlbans.services.ScheduledService;
import ret.tawny.controlbans.util.TimeUtil;

public class ScheduledPunishmentCommand extends CommandBase {

    /**
     * Taken from the plugin once at construction and shared by every handler and by tab
     * completion.
     */
    private final ScheduledService scheduledService;

    public ScheduledPunishmentCommand(ControlBansPlugin plugin) {
        super(plugin);
        setCommand("scheduledpunishment");
        this.scheduledService = plugin.getScheduledService();
    }

    @Override
    public boolean execute(CommandSender sender, String[] args) {
        // The permission check comes before argument parsing, so a sender without permission never
        // sees usage text.
        if (!sender.hasPermission("controlbans.scheduled")) {
            sender.sendMessage(locale.getMessage("errors.no-permission"));
            return true;
        }

        // Every path returns true, including errors; each error path sends its own usage message
        // instead.
        if (args.length < 1) {
            sender.sendMessage(locale.getMessage("errors.invalid-arguments",
                    usagePlaceholder("/" + label + " <list|cancel|check> [args]")));
            return true;
        }

        // Matching is case-insensitive, so "LIST" and "List" both reach handleList.
        String subcommand = args[0].toLowerCase();

        switch (subcommand) {
            case "list":
                handleList(sender);
                break;
            case "cancel":
                // cancel and check each need an ID as the second argument; extra arguments after
                // it are ignored.
                if (args.length < 2) {
                    sender.sendMessage(locale.getMessage("errors.invalid-arguments",
                            usagePlaceholder("/" + label + " cancel <id>")));
                    return true;
                }
                handleCancel(sender, args[1]);
                break;
            case "check":
                if (args.length < 2) {
                    sender.sendMessage(locale.getMessage("errors.invalid-arguments",
                            usagePlaceholder("/" + label + " check <id>")));
                    return true;
                }
                handleCheck(sender, args[1]);
                break;
            default:
                sender.sendMessage(locale.getMessage("errors.invalid-arguments",
                        usagePlaceholder("/" + label + " <list|cancel|check> [args]")));
                break;
        }

        return true;
    }

    private void handleList(CommandSender sender) {
        List<ScheduledPunishment> pending = scheduledService.getPendingPunishments();
        if (pending.isEmpty()) {
            sender.sendMessage(locale.getMessage("scheduled.list-empty"));
            return;
        }

        sender.sendMessage(locale.getMessage("scheduled.list-header",
                Placeholder.unparsed("count", String.valueOf(pending.size()))));

        // Entries are sent in the order getPendingPunishments returns them, one message per
        // punishment, after a header carrying the total count.
        for (ScheduledPunishment sp : pending) {
            String time = TimeUtil.formatDate(sp.executeAt());
            sender.sendMessage(locale.getMessage("scheduled.list-entry",
                    Placeholder.unparsed("id", sp.scheduleId()),
                    Placeholder.unparsed("type", sp.action().name()),
                    Placeholder.unparsed("target", sp.targetName()),
                    Placeholder.unparsed("time", time)));
        }
    }

    private void handleCancel(CommandSender sender, String id) {
        // The ID is upper-cased, so "ab12" is looked up as "AB12"; the echoed ID in both replies
        // is upper-cased the same way, whatever the user typed.
        scheduledService.cancelScheduled(id.toUpperCase()).thenAccept(result -> {
            if (result.isPresent()) {
                // The callback may run on the thread that completes the result, so the reply is
                // queued through scheduler.runTask instead of being sent from the callback
                // directly.
                scheduler.runTask(() ->
                        sender.sendMessage(locale.getMessage("scheduled.cancelled",
                                Placeholder.unparsed("id", id.toUpperCase()))));
            } else {
                scheduler.runTask(() ->
                        sender.sendMessage(locale.getMessage("scheduled.not-found",
                                Placeholder.unparsed("id", id.toUpperCase()))));
            }
        });
    }

    private void handleCheck(CommandSender sender, String id) {
        // Unlike cancel, this lookup is synchronous and replies immediately on the calling thread.
        Optional<ScheduledPunishment> result = scheduledService.getById(id.toUpperCase());
        if (result.isEmpty()) {
            sender.sendMessage(locale.getMessage("scheduled.not-found",
                    Placeholder.unparsed("id", id.toUpperCase())));
            return;
        }

        ScheduledPunishment sp = result.get();
        sender.sendMessage(locale.getMessage("scheduled.check-header",
                Placeholder.unparsed("id", sp.scheduleId())));
        sender.sendMessage(locale.getMessage("scheduled.check-type",
                Placeholder.unparsed("type", sp.action().name())));
        sender.sendMessage(locale.getMessage("scheduled.check-target",
                Placeholder.unparsed("target", sp.targetName())));
        // The reason line is the only optional one; with a null reason it is skipped rather than
        // shown empty.
        if (sp.reason() != null) {
            sender.sendMessage(locale.getMessage("scheduled.check-reason",
                    Placeholder.unparsed("reason", sp.reason())));
        }
        sender.sendMessage(locale.getMessage("scheduled.check-time",
                Placeholder.unparsed("time", TimeUtil.formatDate(sp.executeAt()))));
        sender.sendMessage(locale.getMessage("scheduled.check-staff",
                Placeholder.unparsed("staff", sp.staffName())));
    }

    @Override
    public List<String> onTab(CommandSender sender, String[] args) {
        if (args.length == 1) {
            // An empty first argument matches all three subcommands; "ca" yields only "cancel".
            String prefix = args[0].toLowerCase();
            return Stream.of("list", "cancel", "check")
                    .filter(s -> s.startsWith(prefix))
                    .collect(Collectors.toList());
        }

        // Suggestions come from pending punishments only and keep their stored case, while the
        // typed prefix is compared case-insensitively.
        if (args.length == 2 && args[0].equalsIgnoreCase("cancel")) {
            return scheduledService.getPendingPunishments().stream()
                    .map(ScheduledPunishment::scheduleId)
                    .filter(id -> id.toLowerCase().startsWith(args[1].toLowerCase()))
                    .collect(Collectors.toList());
        }

        if (args.length == 2 && args[0].equalsIgnoreCase("check")) {
            return scheduledService.getPendingPunishments().stream()
                    .map(ScheduledPunishment::scheduleId)
                    .filter(id -> id.toLowerCase().startsWith(args[1].toLowerCase()))
                    .collect(Collectors.toList());
        }

        // Any other position, or an unknown subcommand, gets no suggestions.
        return List.of();
    }
}
