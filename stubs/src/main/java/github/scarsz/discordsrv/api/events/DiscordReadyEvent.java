// Stand-in for DiscordSRV's API: fired once the Discord connection is ready.
package github.scarsz.discordsrv.api.events;

public class DiscordReadyEvent {
}
