/* Stand-in for the Paper API (not Paper itself): only what the Dice plugin calls, as plain in-memory state. */
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.kyori.adventure.title.Title;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

/**
 * An online player. Chat messages, titles and action bars are kept in order (see getReceived) and
 * handed to the server's output, each as "kind: text".
 */
public class Player extends HumanEntity implements OfflinePlayer, CommandSender, AnimalTamer {
    private final String name;
    private boolean online = true;
    private boolean op;
    private boolean dead;
    private final Map<UUID, Set<Plugin>> hiddenBy = new HashMap<>();
    private final List<String> received = new ArrayList<>();
    private final BiConsumer<Player, String> output;

    public Player(String name, UUID uuid, Location location, BiConsumer<Player, String> output) {
        super(EntityType.PLAYER, uuid, location);
        this.name = name;
        this.output = output;
    }

    @Override
    public String getName() { return name; }
    @Override
    public boolean isOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; }
    @Override
    public boolean isOp() { return op; }
    public void setOp(boolean op) { this.op = op; }

    /** Ops hold every permission; others hold none beyond the defaults that plugin.yml gives everyone. */
    @Override
    public boolean hasPermission(String permission) {
        return op || Bukkit.getServer().isDefaultPermission(permission);
    }

    private void receive(String kind, String text) {
        received.add(kind + ": " + text);
        output.accept(this, kind + ": " + text);
    }

    /** Everything shown to this player so far, oldest first, as "chat: …", "title: …" or "actionbar: …". */
    public List<String> getReceived() { return received; }

    @Override
    public void sendMessage(String message) { receive("chat", message); }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        receive("title", title + " / " + subtitle);
    }

    @Override
    public void showTitle(Title title) {
        receive("title", plain(title.title()) + " / " + plain(title.subtitle()));
    }

    @Override
    public void sendActionBar(Component message) { receive("actionbar", plain(message)); }

    private static String plain(Component c) { return PlainTextComponentSerializer.plainText().serialize(c); }

    public void playSound(Location location, Sound sound, float volume, float pitch) {}

    public void spawnParticle(Particle particle, Location location, int count, double dx, double dy, double dz, double extra) {}

    public void hidePlayer(Plugin plugin, Player player) {
        hiddenBy.computeIfAbsent(player.getUniqueId(), k -> new HashSet<>()).add(plugin);
    }

    public void showPlayer(Plugin plugin, Player player) {
        Set<Plugin> by = hiddenBy.get(player.getUniqueId());
        if (by != null && by.remove(plugin) && by.isEmpty()) hiddenBy.remove(player.getUniqueId());
    }

    public boolean canSee(Player player) { return !hiddenBy.containsKey(player.getUniqueId()); }

    /** Spawns the projectile at the eye, moving where the player looks. */
    public <T extends Entity> T launchProjectile(Class<? extends T> type) {
        Location eye = getEyeLocation();
        Entity e = getWorld().spawnEntity(eye.clone().add(eye.getDirection()), EntityType.FIREBALL);
        e.setVelocity(eye.getDirection());
        if (e instanceof Fireball fb) fb.setShooter(this);
        return type.cast(e);
    }

    @Override
    public boolean isDead() { return dead; }

    public void setDead(boolean dead) { this.dead = dead; }

    /** Fires PlayerDeathEvent; its drops fall where the player died, and the inventory empties. */
    @Override
    protected void die(Player killer) {
        if (killer != null) setKiller(killer);
        closeInventory();
        List<ItemStack> drops = new ArrayList<>();
        for (ItemStack s : getInventory().getContents()) if (s != null) drops.add(s);
        PlayerDeathEvent event = new PlayerDeathEvent(this, drops);
        Bukkit.getPluginManager().callEvent(event);
        getInventory().clear();
        for (ItemStack drop : event.getDrops()) getWorld().dropItemNaturally(getLocation(), drop);
        dead = true;
    }
}
