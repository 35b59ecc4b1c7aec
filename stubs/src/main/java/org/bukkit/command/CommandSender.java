// Stand-in for Paper's API: whoever runs a command; this base class is the console, which holds every permission.
package org.bukkit.command;

import net.kyori.adventure.text.Component;
import org.bukkit.Bukkit;
import org.bukkit.StandinServer;

public class CommandSender {
    public String getName() {
        return "CONSOLE";
    }

    public boolean hasPermission(String node) {
        return true;
    }

    public void sendMessage(Component message) {
        Bukkit.getServer().print("[console] " + StandinServer.plain(message));
    }
}
