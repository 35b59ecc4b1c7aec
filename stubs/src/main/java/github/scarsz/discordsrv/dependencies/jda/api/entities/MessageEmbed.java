// Stand-in for the JDA bundled in DiscordSRV: a built embed.
package github.scarsz.discordsrv.dependencies.jda.api.entities;

import java.awt.Color;
import java.util.List;

public record MessageEmbed(String title, String description, Color color, String footer, List<Field> fields) {
    public record Field(String name, String value, boolean inline) {
    }
}
