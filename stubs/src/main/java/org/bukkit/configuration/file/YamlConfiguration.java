// Stand-in for Paper's API: a YAML file read with SnakeYAML, whose values are found by dotted paths.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration {
    private final Map<?, ?> root;

    private YamlConfiguration(Map<?, ?> root) {
        this.root = root == null ? Map.of() : root;
    }

    public static YamlConfiguration loadConfiguration(File file) {
        if (!file.exists()) return new YamlConfiguration(null);
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            return new YamlConfiguration(new Yaml().load(reader));
        } catch (IOException e) {
            // A read error throws here, where Bukkit logs it and returns an empty configuration.
            throw new UncheckedIOException(e);
        }
    }

    public String getString(String path, String def) {
        Object value = root;
        for (String key : path.split("\\.")) {
            value = value instanceof Map<?, ?> map ? map.get(key) : null;
        }
        return value == null || value instanceof Map ? def : value.toString();
    }
}
