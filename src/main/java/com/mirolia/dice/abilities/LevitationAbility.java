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
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * A-Rank: Levitation
 *
 * On activation, grants LEVITATION (amplifier 3) plus Speed II for the configured
 * duration, and fall-damage immunity lasting the duration plus a 10 second grace
 * window so the user survives the descent when the effect ends.
 *
 * TOGGLE MECHANIC:
 *  - First right-click: activates the ability.
 *  - Right-click WHILE levitating: immediately removes levitation and speed.
 *    The fall-immunity window still applies.
 */
public class LevitationAbility extends Ability implements Listener {

    private final int durationSeconds;
    private final MiroLia plugin;

    /** Players currently immune to fall damage, mapped to the immunity expiry time. */
    private final Map<UUID, Long> fallImmunity = new ConcurrentHashMap<>();

    public LevitationAbility(long cooldownMs, int pointCost, int durationSeconds,
                             MiroLia plugin) {
        super("levitation", "Levitation", AbilityTier.A_RANK, cooldownMs, pointCost);
        this.durationSeconds = durationSeconds;
        this.plugin = plugin;
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    @Override
    public boolean activate(Player player) {
        if (player.hasPotionEffect(PotionEffectType.LEVITATION)) {
            // Toggle OFF — remove the effects; the fall-immunity entry is kept
            player.removePotionEffect(PotionEffectType.LEVITATION);
            player.removePotionEffect(PotionEffectType.SPEED);
            player.playSound(player.getLocation(), Sound.ENTITY_PHANTOM_FLAP, 1f, 1.5f);
            player.sendActionBar(Component.text("§c§lFLIGHT CANCELLED §8— Descending safely"));
            // Returns false for a cancel, so only a fresh launch reports success.
            return false;
        }

        // Potion durations are in ticks at 20 per second, so 8 seconds becomes 160 ticks.
        int ticks = durationSeconds * 20;

        // Amplifiers are zero-based, so 3 gives Levitation IV and the 1 below gives Speed II. Both
        // effects are ambient with no particles, and only levitation shows an icon.
        player.addPotionEffect(new PotionEffect(PotionEffectType.LEVITATION,
                ticks, 3, true, false, true));
        player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED,
                ticks, 1, true, false, false));

        // Grant fall immunity that lasts as long as levitation + 10s grace window
        long immunityExpiry = System.currentTimeMillis() + (durationSeconds * 1000L) + 10_000L;
        // With 8 seconds this stores now + 8,000 + 10,000 ms, which is 18 s from activation. A
        // second activation overwrites the earlier expiry.
        fallImmunity.put(player.getUniqueId(), immunityExpiry);

        // Rising cloud particles
        final int[] taskId = {0};
        // The one-element array lets the lambda cancel its own task, and the id is assigned before
        // the first run on a later tick. The task runs every 4 ticks (5 times a second) and stops
        // once the player leaves or levitation ends, including after a toggle-off.
        taskId[0] = Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, () -> {
            if (!player.isOnline()) {
                Bukkit.getScheduler().cancelTask(taskId[0]);
                return;
            }
            if (!player.hasPotionEffect(PotionEffectType.LEVITATION)) {
                Bukkit.getScheduler().cancelTask(taskId[0]);
                return;
            }
            player.spawnParticle(Particle.CLOUD,
                    player.getLocation().add(0, -0.5, 0), 5, 0.3, 0.1, 0.3, 0.05);
        }, 0L, 4L);

        player.playSound(player.getLocation(), Sound.ENTITY_PHANTOM_FLAP, 1f, 0.8f);
        player.sendActionBar(Component.text(
                "§b§lHIGH LEVITATION §3" + durationSeconds + "s §8(Right-click orb to cancel)"));
        player.sendMessage("§bYou soar into the skies! (Right-click orb to cancel flight gently)");
        return true;
    }

    /** Cancel fall damage while the grace window is open. */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onFallDamage(EntityDamageEvent event) {
        if (event.getCause() != EntityDamageEvent.DamageCause.FALL) return;
        if (!(event.getEntity() instanceof Player player)) return;

        UUID uuid = player.getUniqueId();
        if (!fallImmunity.containsKey(uuid)) return;

        // Expired entries are dropped only here, when the next fall damage arrives.
        long expiry = fallImmunity.get(uuid);
        if (System.currentTimeMillis() > expiry) {
            fallImmunity.remove(uuid);
            return;
        }

        // The first cancelled fall consumes the entry, so only one landing is absorbed per
        // activation.
        event.setCancelled(true);
        fallImmunity.remove(uuid);

        player.playSound(player.getLocation(), Sound.ENTITY_BAT_TAKEOFF, 0.5f, 1.2f);
    }

    @Override
    public String getDescription() {
        return "Soar high into the sky for " + durationSeconds + "s with fast movement. "
                + "Toggle off anytime by right-clicking orb.";
    }
}
