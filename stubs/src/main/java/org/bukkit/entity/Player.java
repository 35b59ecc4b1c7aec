// Stand-in for Paper's API: a connected player, whose messages and kicks the stand-in server prints.
package org.bukkit.entity;

import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.StandinServer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;

public class Player extends CommandSender implements OfflinePlayer {
    private static final World WORLD = new World("world");
    private final String name;
    private final UUID uuid;
    public InetSocketAddress address;
    public boolean op;
    public final Set<String> permissions = new HashSet<>();
    public Inventory openInventory;

    public Player(String name, UUID uuid) {
        this.name = name;
        this.uuid = uuid;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public boolean hasPermission(String node) {
        // Ops hold every node here; Bukkit denies ops a node declared with default false.
        return op || permissions.contains(node);
    }

    @Override
    public void sendMessage(Component message) {
        Bukkit.getServer().print("[to " + name + "] " + StandinServer.plain(message));
    }

    public void kick(Component message) {
        // No PlayerKickEvent is fired first, so unlike Paper no listener can cancel the kick.
        Bukkit.getServer().print("[" + name + " kicked] " + StandinServer.plain(message));
        Bukkit.getServer().quit(this);
    }

    public InetSocketAddress getAddress() {
        return address;
    }

    /** Every stand-in player is on this machine, so its ping is 0. */
    public int getPing() {
        return 0;
    }

    public World getWorld() {
        return WORLD;
    }

    public void openInventory(Inventory inventory) {
        openInventory = inventory;
        Bukkit.getServer().print("[" + name + " opened] " + StandinServer.plain(inventory.getTitle()));
    }
}
