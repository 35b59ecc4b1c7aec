// Stand-in for the JDA bundled in DiscordSRV: builds a MessageEmbed.
package github.scarsz.discordsrv.dependencies.jda.api;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import github.scarsz.discordsrv.dependencies.jda.api.entities.MessageEmbed;

public class EmbedBuilder {
    private String title;
    private String description;
    private Color color;
    private String footer;
    private final List<MessageEmbed.Field> fields = new ArrayList<>();

    public EmbedBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public EmbedBuilder setDescription(CharSequence description) {
        this.description = description.toString();
        return this;
    }

    public EmbedBuilder setColor(Color color) {
        this.color = color;
        return this;
    }

    /**
     * The icon URL is dropped here, where JDA keeps it on the embed's footer.
     */
    public EmbedBuilder setFooter(String text, String iconUrl) {
        this.footer = text;
        return this;
    }

    public EmbedBuilder addField(String name, String value, boolean inline) {
        fields.add(new MessageEmbed.Field(name, value, inline));
        return this;
    }

    public MessageEmbed build() {
        return new MessageEmbed(title, description, color, footer, List.copyOf(fields));
    }
}
