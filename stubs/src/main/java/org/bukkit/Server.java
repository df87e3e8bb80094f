/* Stand-in for the Paper API (not Paper itself): only what the Dice plugin calls, as plain in-memory state. */
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * A small in-memory server: one world ("world"), the players who joined, the plugins it loaded
 * from their plugin.yml, their commands, an event bus and a tick clock. Nothing moves unless told.
 */
public class Server {
    private final File root;
    private final Logger logger = Logger.getLogger("Minecraft");
    private final Consumer<String> out;
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private final List<World> worlds = new ArrayList<>();
    private final Map<UUID, Player> online = new LinkedHashMap<>();
    /** Where each player left; they join there again, as on a real server. */
    private final Map<UUID, Location> lastLocations = new HashMap<>();
    private final Map<String, PluginCommand> commandMap = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final ConsoleCommandSender console;
    private final List<JavaPlugin> plugins = new ArrayList<>();

    /** The server's folder holds plugins/&lt;name&gt;/; everything it prints goes to out. */
    public Server(File root, Consumer<String> out) {
        this.root = root;
        this.out = out;
        this.console = new ConsoleCommandSender(line -> out.accept(ChatColor.stripColor(line)));
        worlds.add(new World("world"));
        logger.setUseParentHandlers(false);
        for (Handler h : logger.getHandlers()) logger.removeHandler(h);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord r) {
                String prefix = r.getLoggerName().equals("Minecraft") ? "" : "[" + r.getLoggerName() + "] ";
                String text = String.format("[%s %s]: %s%s", LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss")), r.getLevel(), prefix, new Formatter() {
                    @Override
                    public String format(LogRecord rec) { return formatMessage(rec); }
                }.format(r));
                out.accept(text);
                if (r.getThrown() != null) {
                    java.io.StringWriter sw = new java.io.StringWriter();
                    r.getThrown().printStackTrace(new java.io.PrintWriter(sw));
                    out.accept(sw.toString().stripTrailing());
                }
            }

            @Override
            public void flush() {}

            @Override
            public void close() {}
        });
        Bukkit.setServer(this);
    }

    public Logger getLogger() { return logger; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public PluginManager getPluginManager() { return pluginManager; }
    public ConsoleCommandSender getConsoleSender() { return console; }
    public long getCurrentTick() { return scheduler.getCurrentTick(); }
    public List<World> getWorlds() { return new ArrayList<>(worlds); }

    public World getWorld(String name) {
        for (World w : worlds) if (w.getName().equals(name)) return w;
        return null;
    }

    /**
     * Returns a snapshot copy that later joins and quits do not change, unlike Paper, whose
     * collection is an unmodifiable live view of the online players.
     */
    public Collection<? extends Player> getOnlinePlayers() { return new ArrayList<>(online.values()); }
    public Player getPlayer(UUID uuid) { return online.get(uuid); }

    public Player getPlayerExact(String name) {
        for (Player p : online.values()) if (p.getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    /** The exact name, else the first online name it starts. */
    public Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        if (exact != null) return exact;
        for (Player p : online.values()) if (p.getName().toLowerCase(Locale.ROOT).startsWith(name.toLowerCase(Locale.ROOT))) return p;
        return null;
    }

    /**
     * A player who is not online gets a null name here even after joining before, while Paper
     * returns the name it last knew for that UUID.
     */
    public OfflinePlayer getOfflinePlayer(UUID uuid) { return offlinePlayer(uuid, null); }

    /** By name, with the UUID an offline server gives that name. */
    public OfflinePlayer getOfflinePlayer(String name) { return offlinePlayer(offlineUuid(name), name); }

    private OfflinePlayer offlinePlayer(UUID uuid, String name) {
        Player p = online.get(uuid);
        if (p != null) return p;
        return new OfflinePlayer() {
            public UUID getUniqueId() { return uuid; }
            public String getName() { return name; }
            public boolean isOnline() { return false; }
        };
    }

    private static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public Inventory createInventory(InventoryHolder holder, int size, String title) {
        return new Inventory(holder, InventoryType.CHEST, size, title);
    }

    /** True when plugin.yml gives the permission to everyone. */
    public boolean isDefaultPermission(String permission) {
        return "true".equalsIgnoreCase(permissionDefaults.get(permission));
    }

    /**
     * Loads a plugin jar (or a folder laid out like one) as Paper does: reads its plugin.yml,
     * creates the main class, registers its commands and enables it.
     */
    public JavaPlugin loadPlugin(File file) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, Server.class.getClassLoader());
        YamlConfiguration desc;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            desc = YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        String name = desc.getString("name");
        JavaPlugin plugin = (JavaPlugin) Class.forName(desc.getString("main"), true, loader).getDeclaredConstructor().newInstance();
        Map<String, PluginCommand> commands = new HashMap<>();
        ConfigurationSection cmds = desc.getConfigurationSection("commands");
        if (cmds != null) {
            for (String label : cmds.getKeys(false)) {
                ConfigurationSection c = cmds.getConfigurationSection(label);
                PluginCommand command = new PluginCommand(label, plugin);
                if (c != null) {
                    command.setUsage(c.getString("usage", ""));
                    command.setPermission(c.getString("permission"));
                    List<?> aliases = c.getList("aliases");
                    if (aliases != null) command.setAliases(aliases.stream().map(String::valueOf).toList());
                }
                commands.put(label, command);
                // Only the bare label and its aliases are registered, unlike Paper, which also
                // adds each command under the plugin-name prefix as 'plugin:label', so a prefixed
                // command line is unknown here.
                commandMap.put(label.toLowerCase(Locale.ROOT), command);
                for (String alias : command.getAliases()) commandMap.putIfAbsent(alias.toLowerCase(Locale.ROOT), command);
            }
        }
        ConfigurationSection perms = desc.getConfigurationSection("permissions");
        if (perms != null) {
            for (String perm : perms.getKeys(false)) permissionDefaults.put(perm, perms.getString(perm + ".default", "op"));
        }
        Logger pluginLogger = Logger.getLogger(name);
        pluginLogger.setParent(logger);
        plugin.init(this, name, file, new File(root, "plugins/" + name), pluginLogger, commands);
        pluginManager.addPlugin(plugin);
        plugins.add(plugin);
        pluginLogger.info("Enabling " + name + " v" + desc.getString("version", "1.0"));
        plugin.setEnabled(true);
        return plugin;
    }

    /** The plugin command of that name or alias, or null. */
    public PluginCommand getPluginCommand(String name) { return commandMap.get(name.toLowerCase(Locale.ROOT)); }

    /** Runs a command line ("dice give Steve a-rank", with or without the slash) for the sender. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.trim().replaceFirst("^/", "").split("\\s+");
        Command command = commandMap.get(parts[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        String[] args = new String[parts.length - 1];
        System.arraycopy(parts, 1, args, 0, args.length);
        return command.execute(sender, parts[0], args);
    }

    /** A player named so joins at the world's spawn, or where they last left; the same name always has the same UUID, as offline servers give. */
    public Player join(String name) {
        UUID uuid = offlineUuid(name);
        if (online.containsKey(uuid)) return online.get(uuid);
        World world = worlds.get(0);
        Player player = new Player(name, uuid, lastLocations.getOrDefault(uuid, new Location(world, 0.5, 64, 0.5)), (p, line) -> out.accept("[" + p.getName() + "] " + ChatColor.stripColor(line)));
        world.addEntity(player);
        online.put(uuid, player);
        logger.info(name + " joined the game");
        pluginManager.callEvent(new PlayerJoinEvent(player, name + " joined the game"));
        return player;
    }

    public void quit(Player player) {
        if (online.remove(player.getUniqueId()) == null) return;
        player.closeInventory();
        pluginManager.callEvent(new PlayerQuitEvent(player, player.getName() + " left the game"));
        player.setOnline(false);
        lastLocations.put(player.getUniqueId(), player.getLocation().clone());
        player.getWorld().removeEntity(player);
        logger.info(player.getName() + " left the game");
    }

    /** Advances the clock: each tick waits for async work, runs the sync tasks due, then moves the launched fireballs. */
    public void advance(long ticks) {
        for (long i = 0; i < ticks; i++) {
            scheduler.tick();
            for (World w : worlds) for (Entity e : w.getEntities()) if (e instanceof Fireball fb) standin.Play.fly(fb);
        }
        scheduler.waitForAsync();
    }

    /** As Paper stops: plugins are disabled first, then the players leave without events. */
    public void stop() {
        logger.info("Stopping server");
        scheduler.waitForAsync();
        for (JavaPlugin plugin : plugins) {
            plugin.getLogger().info("Disabling " + plugin.getName());
            plugin.setEnabled(false);
            scheduler.cancelTasks(plugin);
            pluginManager.unregisterAll(plugin);
        }
        for (Player p : new ArrayList<>(online.values())) {
            p.setOnline(false);
            p.getWorld().removeEntity(p);
        }
        online.clear();
        scheduler.shutdown();
    }
}
