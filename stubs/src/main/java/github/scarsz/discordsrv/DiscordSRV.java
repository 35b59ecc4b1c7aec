// Stand-in for the DiscordSRV plug-in, not DiscordSRV itself: no Discord connection, one text channel
// (game channel "global") that prints the embeds it is sent, and a ready event fired once the server is up.
package github.scarsz.discordsrv;

import github.scarsz.discordsrv.api.ApiManager;
import github.scarsz.discordsrv.api.events.DiscordReadyEvent;
import github.scarsz.discordsrv.dependencies.jda.api.JDA;
import github.scarsz.discordsrv.dependencies.jda.api.entities.TextChannel;
import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class DiscordSRV extends JavaPlugin {
    public static final ApiManager api = new ApiManager();
    private static DiscordSRV plugin;
    private final JDA jda = new JDA(new TextChannel("1", "global"));

    public DiscordSRV() {
        plugin = this;
    }

    public static DiscordSRV getPlugin() {
        return plugin;
    }

    @Override
    public void onEnable() {
        Bukkit.getScheduler().runTask(this, () -> api.callEvent(new DiscordReadyEvent()));
    }

    public TextChannel getDestinationTextChannelForGameChannelName(String gameChannel) {
        return gameChannel.equals("global") ? jda.getTextChannelById("1") : null;
    }

    public JDA getJda() {
        return jda;
    }
}
