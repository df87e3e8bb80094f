/*
 * Keeps a rolling buffer of location and health snapshots for each player, taken once a second
 * while this ability is their active one and they are alive. On activation it sends the player
 * back to the oldest snapshot. The repeating task started from the constructor fills the buffer,
 * and activate reads the head of the same list and then empties it, so another rewind has to wait
 * for fresh snapshots.
 */
package com.mirolia.dice.abilities;

import com.mirolia.dice.MiroLia;
import com.mirolia.dice.stats.PlayerStats;

import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class TimeReversalAbility extends Ability {

    private final MiroLia plugin;
    /**
     * Each list works as a queue: new snapshots are appended at the end and the oldest are dropped
     * from the front.
     */
    private final Map<UUID, LinkedList<PlayerSnapshot>> history = new ConcurrentHashMap<>();
    /**
     * With one snapshot per 20-tick run, a full list spans six seconds from first to last, so the
     * rewind goes back between six and seven seconds depending on when it is used.
     */
    private static final int MAX_SNAPSHOTS = 7; // 7 seconds of history

    public TimeReversalAbility(long cooldownMs, int pointCost, MiroLia plugin) {
        super("time_reversal", "Time Reversal", AbilityTier.S_RANK, cooldownMs, pointCost);
        this.plugin = plugin;
        startTracking();
    }

    private void startTracking() {
        Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, () -> {
            for (Player p : Bukkit.getOnlinePlayers()) {
                // Only track living players whose active ability is this one
                PlayerStats stats = plugin.getStatManager().getStats(p.getUniqueId());
                // A player with no stats, another active ability, or who is dead falls into the
                // else branch and loses all stored history.
                if (stats != null && getId().equals(stats.getActiveAbility()) && !p.isDead()) {
                    LinkedList<PlayerSnapshot> list = history.computeIfAbsent(p.getUniqueId(), k -> new LinkedList<>());
                    list.add(new PlayerSnapshot(p.getLocation().clone(), p.getHealth()));
                    
                    // Only one snapshot is added per run, so removing a single entry keeps the
                    // list at MAX_SNAPSHOTS; adding an eighth drops the first.
                    if (list.size() > MAX_SNAPSHOTS) {
                        list.removeFirst();
                    }
                } else {
                    // Not equipped, clear history to save memory; a death also ends the history
                    history.remove(p.getUniqueId());
                }
            }
        }, 0L, 20L); // Every second
    }

    @Override
    public boolean activate(Player player) {
        LinkedList<PlayerSnapshot> list = history.get(player.getUniqueId());
        // The list is empty right after a rewind, until the next tracking run adds a snapshot.
        if (list == null || list.isEmpty()) {
            player.sendMessage("§cNot enough time history to rewind yet!");
            return false;
        }

        // Get the oldest position
        PlayerSnapshot snapshot = list.getFirst();
        
        // CLEAR HISTORY IMMEDIATELY to prevent overlapping/stacking
        list.clear();
        
        // Visual effect at departure
        player.getWorld().spawnParticle(Particle.REVERSE_PORTAL, player.getLocation(), 50, 0.5, 1, 0.5, 0.1);
        player.playSound(player.getLocation(), Sound.BLOCK_BEACON_DEACTIVATE, 1f, 0.5f);

        // Teleport back
        player.teleport(snapshot.location);
        
        // Restore health, capped at max health
        player.setHealth(Math.min(snapshot.health, player.getAttribute(Attribute.MAX_HEALTH).getValue()));
        // Fall distance and velocity are reset so the player arrives without carrying over a fall
        // or the momentum they had before the jump.
        player.setFallDistance(0); // Reset fall damage
        player.setVelocity(new Vector(0, 0, 0)); // Stop momentum

        // Visual effect at arrival
        player.getWorld().spawnParticle(Particle.END_ROD, player.getLocation(), 30, 0.5, 1, 0.5, 0.1);
        player.playSound(player.getLocation(), Sound.ITEM_CHORUS_FRUIT_TELEPORT, 1f, 1f);
        
        // The text is fixed at 7 seconds whatever the actual age of the snapshot used.
        player.sendActionBar(Component.text("§e§lREWIND §7(7 seconds)"));
        
        return true;
    }

    @Override
    public String getDescription() {
        return "Rewind your position and health back to where you were 7 seconds ago.";
    }

    /**
     * The location is cloned when captured, so later movement of the player does not change stored
     * snapshots.
     */
    private record PlayerSnapshot(Location location, double health) {}
}
