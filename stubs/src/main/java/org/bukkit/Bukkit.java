// Stand-in for Paper's API: the static entry point, backed by the running StandinServer.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    static StandinServer server;

    private Bukkit() {
    }

    public static StandinServer getServer() {
        return server;
    }

    /**
     * This is the live value view of the online map, which allows removal, whereas Bukkit's own
     * collection is unmodifiable.
     */
    public static Collection<Player> getOnlinePlayers() {
        return server.online.values();
    }

    public static Player getPlayerExact(String name) {
        return server.online.get(name.toLowerCase());
    }

    public static Player getPlayer(UUID uuid) {
        return server.online.values().stream().filter(p -> p.getUniqueId().equals(uuid)).findFirst().orElse(null);
    }

    /** A player that is online or has ever been on this server (its user cache), else null. */
    public static OfflinePlayer getOfflinePlayerIfCached(String name) {
        return server.seen.get(name.toLowerCase());
    }

    public static Inventory createInventory(InventoryHolder holder, int size, Component title) {
        return new Inventory(holder, size, title);
    }

    public static PluginCommand getPluginCommand(String name) {
        return server.commands.get(name);
    }

    public static PluginManager getPluginManager() {
        return server.pluginManager;
    }

    public static BukkitScheduler getScheduler() {
        return server.scheduler;
    }
}
