/*
 * Connects the plugin to DiscordSRV. register subscribes a DiscordSRVHookListener and records it
 * in a static list, unregister unsubscribes every recorded listener, and sendChannelEmbed posts an
 * embed to a Discord text channel. The list is shared by all callers and is copy-on-write, so
 * registration and removal can run while another thread iterates it.
 */
package ret.tawny.controlbans.services;

import github.scarsz.discordsrv.DiscordSRV;
import github.scarsz.discordsrv.dependencies.jda.api.EmbedBuilder;
import github.scarsz.discordsrv.dependencies.jda.api.entities.TextChannel;

import java.awt.Color;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ret.tawny.controlbans.ControlBansPlugin;
import ret.tawny.controlbans.listeners.DiscordSRVHookListener;

public class DiscordSRVIntegration {
    private static final List<Object> listeners = new CopyOnWriteArrayList<>();

    public static void register(ControlBansPlugin plugin) {
        DiscordSRVHookListener listener = new DiscordSRVHookListener(plugin);
        listeners.add(listener);
        DiscordSRV.api.subscribe(listener);
    }

    public static void unregister(ControlBansPlugin plugin) {
        // Iterates a snapshot while removing from the live list; a failed unsubscribe is ignored,
        // so the listener is still dropped and the loop goes on.
        for (Object listener : List.copyOf(listeners)) {
            try {
                DiscordSRV.api.unsubscribe(listener);
            }
            catch (Exception exception) {
            }
            listeners.remove(listener);
        }
    }

    public static void sendChannelEmbed(String channelId, String title, String description, String colorHex, String footer, List<String[]> fields) {
        // The id is first tried as a game channel name mapping, then as a raw Discord channel id
        // when JDA is available; if neither resolves, nothing is sent.
        TextChannel channel = DiscordSRV.getPlugin().getDestinationTextChannelForGameChannelName(channelId);
        if (channel == null && DiscordSRV.getPlugin().getJda() != null) {
            channel = DiscordSRV.getPlugin().getJda().getTextChannelById(channelId);
        }
        if (channel == null) {
            return;
        }
        EmbedBuilder builder = new EmbedBuilder();
        if (title != null && !title.isEmpty()) {
            builder.setTitle(title);
        }
        if (description != null && !description.isEmpty()) {
            builder.setDescription(description);
        }
        if (colorHex != null && !colorHex.isEmpty()) {
            try {
                // Strips '#' and parses in base 16, so '#FF8800' becomes 0xFF8800; a malformed
                // value is ignored and the embed goes out without a color.
                builder.setColor(new Color(Integer.parseInt(colorHex.replace("#", ""), 16)));
            }
            catch (Exception e) {
            }
        }
        if (footer != null && !footer.isEmpty()) {
            builder.setFooter(footer, null);
        }
        if (fields != null) {
            for (String[] f : fields) {
                // Each field array holds a name, a value and an inline flag string; only 'true',
                // in any case, makes the field inline.
                builder.addField(f[0], f[1], Boolean.parseBoolean(f[2]));
            }
        }
        // queue() sends asynchronously, and this method returns without waiting for the result.
        channel.sendMessageEmbeds(builder.build()).queue();
    }
}
