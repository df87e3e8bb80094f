/* Stand-in for the Paper API (not Paper itself): only what the Dice plugin calls, as plain in-memory state. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Map;
import org.yaml.snakeyaml.Yaml;

/** YAML read through SnakeYAML. */
public class YamlConfiguration extends FileConfiguration {

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration c = new YamlConfiguration();
        Object root = new Yaml().load(reader);
        if (root instanceof Map<?, ?> m) c.fill(m);
        return c;
    }

    /** An absent file gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        if (!file.exists()) return new YamlConfiguration();
        try (Reader r = Files.newBufferedReader(file.toPath())) {
            return loadConfiguration(r);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot load " + file, e);
        }
    }
}
