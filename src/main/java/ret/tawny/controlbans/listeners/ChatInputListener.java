package ret.tawny.controlbans.listeners;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import io.papermc.paper.event.player.AsyncChatEvent;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

import ret.tawny.controlbans.util.SchedulerAdapter;

/**
 * Hands a player's next chat message to a waiting callback instead of the chat. One callback per
 * player; a new one replaces the old, and quitting drops it.
 */
public class ChatInputListener implements Listener {
    private final Map<UUID, Consumer<String>> pending = new ConcurrentHashMap<>();
    private final SchedulerAdapter scheduler;

    public ChatInputListener(SchedulerAdapter scheduler) {
        this.scheduler = scheduler;
    }

    public void awaitInput(Player player, Consumer<String> callback) {
        pending.put(player.getUniqueId(), callback);
    }

    /**
     * Runs first, so an answer is taken before the mute check; the callback runs on the main thread.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onChat(AsyncChatEvent event) {
        Consumer<String> callback = pending.remove(event.getPlayer().getUniqueId());
        if (callback == null) {
            return;
        }
        event.setCancelled(true);
        String input = PlainTextComponentSerializer.plainText().serialize(event.message());
        scheduler.runTask(() -> callback.accept(input));
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        pending.remove(event.getPlayer().getUniqueId());
    }
}
