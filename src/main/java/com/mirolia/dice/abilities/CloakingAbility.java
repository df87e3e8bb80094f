package com.mirolia.dice.abilities;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Cloak: Completely invisible (player, armor, held items) for a few seconds.
 */
public class CloakingAbility extends Ability implements Listener {

    /**
     * Seconds of cloak; at 20 ticks per second, 7 s becomes 140 ticks for both the potion and the
     * scheduled reveal.
     */
    private final int durationSeconds = 7;
    private final JavaPlugin plugin;
    /**
     * Holds who is cloaked right now. uncloak only acts when removal succeeds, so a second call
     * for the same player does nothing.
     */
    private final Set<UUID> cloakedPlayers = ConcurrentHashMap.newKeySet();

    public CloakingAbility(long cooldownMs, int pointCost, JavaPlugin plugin) {
        super("cloaking", "Cloaking", AbilityTier.S_RANK, cooldownMs, pointCost);
        this.plugin = plugin;
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    @Override
    public boolean activate(Player player) {
        // The single tick count feeds both the potion length and the reveal delay, so the two end
        // on the same tick.
        int ticks = durationSeconds * 20;
        UUID uuid = player.getUniqueId();

        // Track as cloaked so quit/join events can clean up
        cloakedPlayers.add(uuid);

        // Apply invisibility potion
        player.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, ticks, 0, true, false, true));

        // Hide the player from all other players
        for (Player other : Bukkit.getOnlinePlayers()) {
            if (!other.equals(player)) {
                // Hiding is keyed to this plugin, so the matching showPlayer in uncloak must pass
                // the same plugin to undo it.
                other.hidePlayer(plugin, player);
            }
        }

        // Schedule reveal
        Bukkit.getScheduler().runTaskLater(plugin, () -> uncloak(player), ticks);

        // Visual feedback
        player.playSound(player.getLocation(), Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1f, 1.2f);
        player.spawnParticle(Particle.WITCH, player.getLocation().add(0, 1, 0), 30, 0.5, 1, 0.5, 0);
        player.sendActionBar(Component.text("§7§lCLOAKED §8— " + durationSeconds + "s — Fully hidden from others"));
        player.sendMessage("§7You fade into the shadows... (" + durationSeconds + "s)");

        return true;
    }

    /** Reveals the player to all other online players and removes cloaking state. */
    private void uncloak(Player player) {
        if (player == null) return;
        UUID uuid = player.getUniqueId();
        // remove returns false once the player was already revealed (for example on quit), so the
        // reveal and message happen at most once per cloak.
        if (cloakedPlayers.remove(uuid)) {
            player.removePotionEffect(PotionEffectType.INVISIBILITY);
            for (Player other : Bukkit.getOnlinePlayers()) {
                if (!other.equals(player)) {
                    other.showPlayer(plugin, player);
                }
            }
            // The scheduled reveal can fire after the player has left, so the message is only sent
            // while they are online.
            if (player.isOnline()) {
                player.sendMessage("§7Your cloak fades...");
            }
        }
    }

    /**
     * If a cloaked player disconnects: remove them from the cloaked set and
     * reveal them to the other players.
     */
    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Dropping the set entry here turns the later scheduled reveal for this player into a
        // no-op.
        uncloak(event.getPlayer());
    }

    /**
     * When a player joins, re-apply hidePlayer for any currently cloaked players
     * so the newcomer cannot see them either.
     */
    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player joiner = event.getPlayer();
        // A player who joins mid-cloak never got the hidePlayer call from activate, so every
        // cloaked online player is hidden from them here.
        for (UUID cloakedUuid : cloakedPlayers) {
            Player cloaked = Bukkit.getPlayer(cloakedUuid);
            if (cloaked != null && cloaked.isOnline()) {
                joiner.hidePlayer(plugin, cloaked);
            }
        }
    }

    @Override
    public String getDescription() {
        return "Complete invisibility for " + durationSeconds + "s. Hides you, your armor, and held items from others.";
    }
}
