/*
 * Launches the caster upward and grants a single fall-damage cancel. activate stores an expiry
 * time for each player. The damage handler removes that entry on the player's next fall damage,
 * and cancels the damage only if the expiry has not yet passed.
 */
package com.mirolia.dice.abilities;

import com.mirolia.dice.MiroLia;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.util.Vector;

/**
 * A_Rank: Leap
 * Gives the caster a massive vertical launch (about 15 blocks high).
 * Cancels the first fall damage taken within the next 15 seconds.
 */
public class LeapAbility extends Ability implements Listener {

    /**
     * Maps a player's UUID to an expiry time in epoch milliseconds; leaping again overwrites the
     * previous expiry.
     */
    private final Map<UUID, Long> leapFallImmunity = new ConcurrentHashMap<>();

    public LeapAbility(long cooldownMs, int pointCost, MiroLia plugin) {
        super("leap", "Leap", AbilityTier.A_RANK, cooldownMs, pointCost);
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    @Override
    public boolean activate(Player player) {
        // Amplify horizontal speed and overwrite vertical speed
        Vector current = player.getVelocity();
        // Horizontal velocity is multiplied by 1.5, while vertical velocity is replaced with 2.2.
        // A player standing still therefore goes straight up.
        current.setX(current.getX() * 1.5);
        current.setZ(current.getZ() * 1.5);
        current.setY(2.2); // Immense vertical lift
        player.setVelocity(current);

        // Record Fall-Immunity for 15 seconds
        leapFallImmunity.put(player.getUniqueId(), System.currentTimeMillis() + 15000);

        // Sound and Particles
        player.playSound(player.getLocation(), Sound.ENTITY_RABBIT_JUMP, 1f, 0.5f);
        player.getWorld().spawnParticle(Particle.POOF, player.getLocation(), 25, 0.3, 0.1, 0.3, 0.1);

        player.sendActionBar(Component.text("§a§lLEAPING §8— Fall damage negated on landing"));
        return true;
    }

    /**
     * With ignoreCancelled, a fall already cancelled by another handler does not use up the stored
     * immunity.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onFallDamage(EntityDamageEvent event) {
        if (event.getCause() != EntityDamageEvent.DamageCause.FALL) return;
        if (!(event.getEntity() instanceof Player player)) return;

        UUID uuid = player.getUniqueId();
        // The entry is removed whether or not it is still valid, so only the first fall after a
        // leap uses it. Example: a leap at time T followed by a fall at T+16000 finds the expiry
        // of T+15000 already passed, so the damage applies and the entry is gone.
        Long expiry = leapFallImmunity.remove(uuid);

        if (expiry != null && System.currentTimeMillis() <= expiry) {
            event.setCancelled(true);
            player.playSound(player.getLocation(), Sound.ENTITY_BAT_TAKEOFF, 0.6f, 1.2f);
        }
    }

    @Override
    public String getDescription() {
        // This text is fixed and is not derived from the velocity values set in activate.
        return "Perform a massive vertical leap (~15 blocks high). Fall damage is negated on landing.";
    }
}
