/*
 * Sets the plugin up at server start and takes it down at stop. onEnable first builds the locale,
 * then the SQLite store, the scheduler adapter and the two services. It then registers the
 * listeners and commands, and hooks DiscordSRV only when that plugin is present. The getters below
 * are the shared state that other parts read while they are being constructed. onDisable undoes
 * the Discord hook and closes storage.
 */
package ret.tawny.controlbans;

import java.io.File;
import java.sql.SQLException;

import org.bukkit.Bukkit;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

import ret.tawny.controlbans.commands.BulkPunishmentCommand;
import ret.tawny.controlbans.commands.ControlBansCommand;
import ret.tawny.controlbans.commands.ScheduledPunishmentCommand;
import ret.tawny.controlbans.commands.gui.MainMenuGuiManager;
import ret.tawny.controlbans.commands.gui.OnlinePlayersGuiManager;
import ret.tawny.controlbans.listeners.ChatInputListener;
import ret.tawny.controlbans.listeners.PunishmentListener;
import ret.tawny.controlbans.locale.LocaleManager;
import ret.tawny.controlbans.menus.MenuListener;
import ret.tawny.controlbans.services.DiscordSRVIntegration;
import ret.tawny.controlbans.services.PunishmentService;
import ret.tawny.controlbans.services.ScheduledService;
import ret.tawny.controlbans.storage.SQLiteStorage;
import ret.tawny.controlbans.storage.StorageInterface;
import ret.tawny.controlbans.util.SchedulerAdapter;

public class ControlBansPlugin extends JavaPlugin {
    private LocaleManager locale;
    private StorageInterface storage;
    private SchedulerAdapter schedulerAdapter;
    private PunishmentService punishmentService;
    private ScheduledService scheduledService;
    private ChatInputListener chatInputListener;
    private boolean discordHooked;

    /**
     * Each part reads the ones before it from the plugin, so the order matters.
     */
    @Override
    public void onEnable() {
        saveDefaultConfig();
        locale = new LocaleManager(this);
        try {
            // The database file lives in the data folder. An open failure is rethrown unchecked,
            // so enabling stops here rather than going on with a null store.
            storage = new SQLiteStorage(new File(getDataFolder(), "controlbans.db"));
        } catch (SQLException e) {
            throw new IllegalStateException("Could not open the database", e);
        }
        schedulerAdapter = new SchedulerAdapter(this);
        punishmentService = new PunishmentService(this);
        scheduledService = new ScheduledService(this);
        scheduledService.loadScheduledPunishments();
        scheduledService.startChecker();

        PluginManager pluginManager = Bukkit.getPluginManager();
        // Kept in a field so menus and commands reach this one instance through
        // getChatInputListener, because the pending answers live in its map.
        chatInputListener = new ChatInputListener(schedulerAdapter);
        pluginManager.registerEvents(chatInputListener, this);
        pluginManager.registerEvents(new PunishmentListener(this), this);
        pluginManager.registerEvents(new MenuListener(schedulerAdapter, new OnlinePlayersGuiManager(this)), this);

        // The results are discarded: these constructors are expected to register themselves, as
        // ControlBansCommand does through setCommand.
        new BulkPunishmentCommand(this);
        new ScheduledPunishmentCommand(this);
        new ControlBansCommand(this, new MainMenuGuiManager(this));

        // discordHooked records whether the hook was made. onDisable then unregisters only what
        // was registered, and PunishmentService posts embeds only while it is true.
        if (pluginManager.getPlugin("DiscordSRV") != null) {
            DiscordSRVIntegration.register(this);
            discordHooked = true;
            getLogger().info("Hooked into DiscordSRV.");
        }
    }

    @Override
    public void onDisable() {
        if (discordHooked) {
            DiscordSRVIntegration.unregister(this);
        }
        // storage stays null when the database failed to open during onEnable, so close is skipped
        // then.
        if (storage != null) {
            storage.close();
        }
    }

    public LocaleManager getLocale() {
        return locale;
    }

    public StorageInterface getStorage() {
        return storage;
    }

    public SchedulerAdapter getSchedulerAdapter() {
        return schedulerAdapter;
    }

    public PunishmentService getPunishmentService() {
        return punishmentService;
    }

    public ScheduledService getScheduledService() {
        return scheduledService;
    }

    public ChatInputListener getChatInputListener() {
        return chatInputListener;
    }

    public boolean isDiscordHooked() {
        return discordHooked;
    }
}
