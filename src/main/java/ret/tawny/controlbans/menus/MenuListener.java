package ret.tawny.controlbans.menus;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

import ret.tawny.controlbans.commands.gui.OnlinePlayersGuiManager;
import ret.tawny.controlbans.util.SchedulerAdapter;

/**
 * Keeps every item of a ControlBans menu in place and follows its navigation buttons.
 */
public class MenuListener implements Listener {
    private final SchedulerAdapter scheduler;
    private final OnlinePlayersGuiManager onlinePlayers;

    public MenuListener(SchedulerAdapter scheduler, OnlinePlayersGuiManager onlinePlayers) {
        this.scheduler = scheduler;
        this.onlinePlayers = onlinePlayers;
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getInventory().getHolder() instanceof ControlBansHolder holder)) {
            return;
        }
        event.setCancelled(true);
        Player player = (Player) event.getWhoClicked();
        int slot = event.getRawSlot();
        // Another menu is opened on the next tick, not inside the click.
        if (holder.getMenuType() == ControlBansHolder.MenuType.MAIN_HUB) {
            if (slot == 11) {
                scheduler.runTask(() -> onlinePlayers.openOnlinePlayers(player));
            }
            return;
        }
        // The page arrows sit in slots 45 and 53 and are there only where that page exists.
        ItemStack item = event.getCurrentItem();
        if ((slot != 45 && slot != 53) || item == null || item.getType() != Material.ARROW) {
            return;
        }
        OnlinePlayersGuiManager.OnlinePlayersHolder players = (OnlinePlayersGuiManager.OnlinePlayersHolder) holder;
        int page = players.getPage() + (slot == 45 ? -1 : 1);
        scheduler.runTask(() -> {
            if (players.isReporting()) {
                onlinePlayers.openReportPicker(player, page);
            } else {
                onlinePlayers.openOnlinePlayers(player, page);
            }
        });
    }
}
