// Stand-in for the JDA bundled in DiscordSRV: a Discord connection holding one text channel.
package github.scarsz.discordsrv.dependencies.jda.api;

import github.scarsz.discordsrv.dependencies.jda.api.entities.TextChannel;

public class JDA {
    private final TextChannel channel;

    public JDA(TextChannel channel) {
        this.channel = channel;
    }

    public TextChannel getTextChannelById(String id) {
        return channel.getId().equals(id) ? channel : null;
    }
}
