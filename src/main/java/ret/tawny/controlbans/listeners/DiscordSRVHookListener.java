/*
 * Writes one log line when DiscordSRV reports its bot ready, which shows in the server log that
 * the startup hook is live.
 */
package ret.tawny.controlbans.listeners;

import github.scarsz.discordsrv.api.Subscribe;
import github.scarsz.discordsrv.api.events.DiscordReadyEvent;

import ret.tawny.controlbans.ControlBansPlugin;

/**
 * Subscribed to DiscordSRV's API by DiscordSRVIntegration.register.
 */
public class DiscordSRVHookListener {
    private final ControlBansPlugin plugin;

    public DiscordSRVHookListener(ControlBansPlugin plugin) {
        this.plugin = plugin;
    }

    @Subscribe
    public void onDiscordReady(DiscordReadyEvent event) {
        plugin.getLogger().info("DiscordSRV is ready; punishments will be sent to Discord.");
    }
}
