package ret.tawny.controlbans.locale;

import java.io.File;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.configuration.file.YamlConfiguration;

import ret.tawny.controlbans.ControlBansPlugin;

/**
 * The messages of messages.yml in the data folder, which is copied there from the jar at first
 * start.
 */
public class LocaleManager {
    private final YamlConfiguration messages;

    public LocaleManager(ControlBansPlugin plugin) {
        File file = new File(plugin.getDataFolder(), "messages.yml");
        if (!file.exists()) {
            plugin.saveResource("messages.yml", false);
        }
        this.messages = YamlConfiguration.loadConfiguration(file);
    }

    /**
     * Parses the entry with MiniMessage and the given placeholders. A missing entry shows its key.
     */
    public Component getMessage(String key, TagResolver... resolvers) {
        return MiniMessage.miniMessage().deserialize(messages.getString(key, key), resolvers);
    }
}
