/*
 * Base for the plugin's commands, holding the services each subclass uses. The constructor copies
 * them from the plugin's getters, so a subclass may only be built after onEnable has set those up;
 * onEnable therefore creates commands near its end.
 */
package ret.tawny.controlbans.commands;

import java.util.List;

import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;

import ret.tawny.controlbans.ControlBansPlugin;
import ret.tawny.controlbans.locale.LocaleManager;
import ret.tawny.controlbans.services.PunishmentService;
import ret.tawny.controlbans.util.SchedulerAdapter;

/**
 * A plugin.yml command. setCommand binds it as executor and tab completer; the server's calls are
 * handed to execute and onTab.
 */
public abstract class CommandBase implements CommandExecutor, TabCompleter {
    protected final ControlBansPlugin plugin;
    protected final LocaleManager locale;
    protected final PunishmentService punishmentService;
    protected final SchedulerAdapter scheduler;
    /**
     * Holds the plugin.yml name given to setCommand, not the alias the player typed. It stays null
     * until setCommand runs.
     */
    protected String label;

    protected CommandBase(ControlBansPlugin plugin) {
        this.plugin = plugin;
        this.locale = plugin.getLocale();
        this.punishmentService = plugin.getPunishmentService();
        this.scheduler = plugin.getSchedulerAdapter();
    }

    protected void setCommand(String name) {
        // The name must be declared in plugin.yml; otherwise getCommand gives null and the next
        // line throws during construction.
        PluginCommand command = plugin.getCommand(name);
        command.setExecutor(this);
        command.setTabCompleter(this);
        this.label = name;
    }

    /**
     * The {@code <usage>} placeholder of errors.invalid-arguments.
     */
    protected TagResolver usagePlaceholder(String usage) {
        // unparsed inserts the usage text as is, so any angle brackets in it are shown rather than
        // read as MiniMessage tags.
        return Placeholder.unparsed("usage", usage);
    }

    public abstract boolean execute(CommandSender sender, String[] args);

    public abstract List<String> onTab(CommandSender sender, String[] args);

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The Command object and the typed label are dropped; subclasses see only the sender and
        // the arguments.
        return execute(sender, args);
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        return onTab(sender, args);
    }
}
