// Stand-in for Paper's API: the base class of a plug-in's main class.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;

public abstract class JavaPlugin {
    private File dataFolder;
    private Logger logger;
    private YamlConfiguration config;

    /** Called by the stand-in server before onEnable, where Paper's plug-in loader sets these. */
    public final void init(String name, File dataFolder) {
        this.dataFolder = dataFolder;
        dataFolder.mkdirs();
        this.logger = new Logger(name, null) {
            @Override
            public void log(LogRecord record) {
                if (!isLoggable(record.getLevel())) return;
                Bukkit.getServer().print("[" + name + "] " + (record.getLevel().intValue() > 800 ? record.getLevel() + " " : "")
                        + record.getMessage() + (record.getThrown() != null ? ": " + record.getThrown() : ""));
            }
        };
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public Logger getLogger() {
        return logger;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public PluginCommand getCommand(String name) {
        return Bukkit.getPluginCommand(name);
    }

    /** Copies a file of the plug-in's jar into its data folder. */
    public void saveResource(String path, boolean replace) {
        File target = new File(dataFolder, path);
        // Returns silently when the file exists, where Paper logs a warning.
        if (target.exists() && !replace) return;
        // Unlike Paper, no parent folders are made, a missing resource is not reported by
        // IllegalArgumentException, and an IOException is rethrown rather than logged.
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(path)) {
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void saveDefaultConfig() {
        saveResource("config.yml", false);
    }

    public YamlConfiguration getConfig() {
        if (config == null) config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        return config;
    }
}
