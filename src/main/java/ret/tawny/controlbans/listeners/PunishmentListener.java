package ret.tawny.controlbans.listeners;

import io.papermc.paper.event.player.AsyncChatEvent;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;

import ret.tawny.controlbans.ControlBansPlugin;
import ret.tawny.controlbans.services.PunishmentService;
import ret.tawny.controlbans.storage.StorageInterface;

/**
 * Refuses the joins of banned players and cancels the chat of muted ones. Both events are async
 * on a server, so waiting for storage here holds up no tick.
 */
public class PunishmentListener implements Listener {
    private final StorageInterface storage;
    private final PunishmentService punishmentService;

    public PunishmentListener(ControlBansPlugin plugin) {
        this.storage = plugin.getStorage();
        this.punishmentService = plugin.getPunishmentService();
    }

    @EventHandler
    public void onPreLogin(AsyncPlayerPreLoginEvent event) {
        storage.getActivePunishment(event.getUniqueId(), event.getAddress().getHostAddress(), "BAN").join()
                .ifPresent(ban -> event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_BANNED, punishmentService.notice(ban)));
    }

    /**
     * Skips chat already taken as an answer by ChatInputListener.
     */
    @EventHandler(ignoreCancelled = true)
    public void onChat(AsyncChatEvent event) {
        Player player = event.getPlayer();
        storage.getActivePunishment(player.getUniqueId(), player.getAddress().getAddress().getHostAddress(), "MUTE").join()
                .ifPresent(mute -> {
                    event.setCancelled(true);
                    player.sendMessage(punishmentService.notice(mute));
                });
    }
}
