/* Stand-in for the Paper API (not Paper itself): only what the Dice plugin calls, as plain in-memory state. */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/** Base of a plugin's main class; the server creates it from plugin.yml and hands it its place with init. */
public abstract class JavaPlugin implements Plugin {
    private Server server;
    private String name;
    private File file;
    private File dataFolder;
    private Logger logger;
    private Map<String, PluginCommand> commands;
    private FileConfiguration config;
    private boolean enabled;

    /** Called once by the server that loads the plugin. */
    public final void init(Server server, String name, File file, File dataFolder, Logger logger, Map<String, PluginCommand> commands) {
        this.server = server;
        this.name = name;
        this.file = file;
        this.dataFolder = dataFolder;
        this.logger = logger;
        this.commands = commands;
    }

    public String getName() { return name; }
    public Server getServer() { return server; }
    public File getDataFolder() { return dataFolder; }
    public Logger getLogger() { return logger; }
    public boolean isEnabled() { return enabled; }
    public PluginCommand getCommand(String name) { return commands.get(name); }

    public void onEnable() {}
    public void onDisable() {}

    /** Enabling runs onEnable; one that throws leaves the plugin disabled. */
    public final void setEnabled(boolean enable) {
        if (enable == enabled) return;
        try {
            if (enable) {
                enabled = true;
                onEnable();
            } else {
                onDisable();
                enabled = false;
            }
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "Error occurred while " + (enable ? "enabling " : "disabling ") + name, t);
            enabled = false;
        }
    }

    /** A file inside the plugin's jar (or folder), or null. */
    public InputStream getResource(String path) {
        try {
            if (file.isDirectory()) {
                File f = new File(file, path);
                return f.isFile() ? Files.newInputStream(f.toPath()) : null;
            }
            java.util.jar.JarFile jar = new java.util.jar.JarFile(file);
            java.util.jar.JarEntry entry = jar.getJarEntry(path);
            if (entry == null) {
                jar.close();
                return null;
            }
            return new java.io.FilterInputStream(jar.getInputStream(entry)) {
                @Override
                public void close() throws IOException {
                    super.close();
                    jar.close();
                }
            };
        } catch (IOException e) {
            return null;
        }
    }

    public void saveResource(String path, boolean replace) {
        File out = new File(dataFolder, path);
        // An existing file is skipped silently in this stub, whereas Bukkit logs a warning that
        // the file already exists.
        if (out.exists() && !replace) return;
        try (InputStream in = getResource(path)) {
            if (in == null) throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found");
            out.getParentFile().mkdirs();
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save " + out, e);
        }
    }

    public void saveDefaultConfig() {
        if (!new File(dataFolder, "config.yml").exists()) saveResource("config.yml", false);
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    /** Reads config.yml from the data folder, with the jar's config.yml as defaults. */
    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        try (InputStream in = getResource("config.yml")) {
            if (in != null) config.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8)));
        } catch (IOException ignored) {
        }
    }
}
