/*
 * Backs /controlbans, which opens the hub menu for a player holding controlbans.gui. Console
 * senders and players without the permission get a locale error instead.
 */
package ret.tawny.controlbans.commands;

import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import ret.tawny.controlbans.ControlBansPlugin;
import ret.tawny.controlbans.commands.gui.MainMenuGuiManager;

/**
 * Opens the hub menu.
 */
public class ControlBansCommand extends CommandBase {
    private final MainMenuGuiManager mainMenu;

    public ControlBansCommand(ControlBansPlugin plugin, MainMenuGuiManager mainMenu) {
        super(plugin);
        setCommand("controlbans");
        this.mainMenu = mainMenu;
    }

    @Override
    public boolean execute(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(locale.getMessage("errors.command-from-console-error"));
            // Returning true after an error keeps Bukkit from also printing the plugin.yml usage
            // text.
            return true;
        }
        if (!player.hasPermission("controlbans.gui")) {
            player.sendMessage(locale.getMessage("errors.no-permission"));
            return true;
        }
        mainMenu.openMainMenu(player);
        return true;
    }

    @Override
    public List<String> onTab(CommandSender sender, String[] args) {
        // Takes no arguments. The empty list gives no suggestions, where null would make Bukkit
        // offer player names.
        return List.of();
    }
}
