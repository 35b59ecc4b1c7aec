// Stand-in for the JDA bundled in DiscordSRV: a text channel that prints each embed it is sent on the server console.
package github.scarsz.discordsrv.dependencies.jda.api.entities;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;

public class TextChannel {
    /** What sendMessageEmbeds returns; queue() sends it. */
    public final class MessageAction {
        private final List<MessageEmbed> embeds;

        private MessageAction(List<MessageEmbed> embeds) {
            this.embeds = embeds;
        }

        /**
         * Printing happens at once on the calling thread, where JDA sends the request to Discord
         * asynchronously.
         */
        public void queue() {
            for (MessageEmbed embed : embeds) {
                List<String> parts = new ArrayList<>();
                if (embed.title() != null) parts.add(embed.title());
                if (embed.description() != null) parts.add(embed.description());
                embed.fields().forEach(field -> parts.add(field.name() + ": " + field.value()));
                if (embed.footer() != null) parts.add(embed.footer());
                Bukkit.getServer().print("[discord #" + name + "] " + String.join(" | ", parts));
            }
        }
    }

    private final String id;
    private final String name;

    public TextChannel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public MessageAction sendMessageEmbeds(MessageEmbed embed, MessageEmbed... other) {
        List<MessageEmbed> embeds = new ArrayList<>(List.of(embed));
        embeds.addAll(List.of(other));
        return new MessageAction(embeds);
    }
}
