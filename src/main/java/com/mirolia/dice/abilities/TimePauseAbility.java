/*
 * Freezes every other player and mob in a cube around the user for a set number of seconds, then
 * schedules one delayed task to undo it. Players get heavy slowness, mining fatigue, jump boost,
 * blindness and a title, and their UUIDs go into the frozenPlayers set passed in through the
 * constructor, so other code holding that set can see who is frozen; mobs have their AI switched
 * off instead. The cleanup task runs after the same tick count and works from the two lists built
 * during activation.
 */
package com.mirolia.dice.abilities;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * S-Rank: Time Pause
 * Effect: Freezes all other players and mobs within the configured radius for the configured duration.
 */
public class TimePauseAbility extends Ability {

    private final int durationSeconds;
    private final int radius;
    private final JavaPlugin plugin;
    /**
     * The set is supplied by the caller rather than created here, so entries added and removed by
     * this class are visible to whoever shares it.
     */
    private final Set<UUID> frozenPlayers;

    public TimePauseAbility(long cooldownMs, int pointCost, int durationSeconds, int radius, JavaPlugin plugin, Set<UUID> frozenPlayers) {
        super("time_pause", "Time Pause", AbilityTier.S_RANK, cooldownMs, pointCost);
        this.durationSeconds = durationSeconds;
        this.radius = radius;
        this.plugin = plugin;
        this.frozenPlayers = frozenPlayers;
    }

    @Override
    public boolean activate(Player player) {
        List<Player> affected = new ArrayList<>();
        List<LivingEntity> frozenEntities = new ArrayList<>();
        // Twenty ticks per second, so 5 seconds gives 100 ticks; the same value sets the effect
        // lengths and the delay before the unfreeze task.
        int ticks = durationSeconds * 20;
        
        // Find nearby entities
        for (Entity entity : player.getNearbyEntities(radius, radius, radius)) {
            // The user is excluded, so the caster never freezes themselves.
            if (entity.equals(player)) continue;
            
            // Players are tested before LivingEntity because a Player is also a LivingEntity; this
            // order sends players down the potion path and leaves AI toggling to mobs only.
            if (entity instanceof Player targetPlayer) {
                affected.add(targetPlayer);
                frozenPlayers.add(targetPlayer.getUniqueId());
                
                // COMPLETE FREEZE via potions
                targetPlayer.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, ticks, 127, true, false, false));
                targetPlayer.addPotionEffect(new PotionEffect(PotionEffectType.MINING_FATIGUE, ticks, 127, true, false, false));
                targetPlayer.addPotionEffect(new PotionEffect(PotionEffectType.JUMP_BOOST, ticks, 128, true, false, false));
                // Amplifier 0 is the first level of blindness, which is enough to black out the
                // view.
                targetPlayer.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, ticks, 0, true, false, false));
                
                // The title's stay time equals the freeze duration, so it stays on screen about as
                // long as the freeze.
                targetPlayer.showTitle(Title.title(
                    Component.text("TIME STOPPED", NamedTextColor.DARK_BLUE, TextDecoration.BOLD),
                    Component.text(player.getName() + " froze time!", NamedTextColor.BLUE),
                    Title.Times.times(
                        Duration.ofMillis(100), Duration.ofSeconds(durationSeconds), Duration.ofMillis(500)
                    )
                ));
            } else if (entity instanceof LivingEntity le) {
                // Freeze mobs too
                le.setAI(false);
                // This list is the only record the unfreeze task has of which mobs lost their AI.
                frozenEntities.add(le);
            }
        }
        
        // Visual Effect: Time ripple
        player.getWorld().playSound(player.getLocation(), Sound.BLOCK_RESPAWN_ANCHOR_DEPLETE, 1f, 0.5f);
        
        // The ripple is centred on the user's position at activation and is not updated
        // afterwards.
        Location center = player.getLocation();
        // Steps of pi/16 give 32 rays around the circle.
        for (double theta = 0; theta < 2 * Math.PI; theta += Math.PI / 16) {
            // Points run outward in steps of 2 below radius; radius 10 gives r = 0, 2, 4, 6, 8, so
            // 5 points per ray and 160 particles, with the r = 0 point repeated on every ray at
            // the centre.
            for (double r = 0; r < radius; r += 2) {
                double x = r * Math.cos(theta);
                double z = r * Math.sin(theta);
                player.getWorld().spawnParticle(Particle.DUST, center.clone().add(x, 0.5, z), 1, new Particle.DustOptions(Color.fromRGB(50, 50, 200), 1.5f));
            }
        }
        
        // The count covers players only; frozen mobs are not included.
        player.sendMessage("§9§lTIME PAUSE! §7Froze " + affected.size() + " players for " + durationSeconds + "s!");
        
        // Unfreeze mechanism
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // This loop goes over the same Player objects captured at activation. Everyone leaves
            // the frozen set, so who quit meanwhile can move after rejoining; only those still
            // online get their effects cleaned up.
            for (Player p : affected) {
                frozenPlayers.remove(p.getUniqueId());
                if (p.isOnline()) {
                    p.removePotionEffect(PotionEffectType.SLOWNESS);
                    p.removePotionEffect(PotionEffectType.MINING_FATIGUE);
                    p.removePotionEffect(PotionEffectType.JUMP_BOOST);
                    p.removePotionEffect(PotionEffectType.BLINDNESS);
                    p.showTitle(Title.title(
                        Component.text("TIME RESUMES", NamedTextColor.AQUA, TextDecoration.BOLD),
                        Component.empty(),
                        Title.Times.times(
                            Duration.ofMillis(100), Duration.ofSeconds(1), Duration.ofMillis(500)
                        )
                    ));
                }
            }
            // Dead mobs are skipped, so only mobs still alive have their AI turned back on.
            for (LivingEntity le : frozenEntities) {
                if (!le.isDead()) {
                    le.setAI(true);
                }
            }
            // The closing sound plays wherever the user stands when the task runs, not where the
            // pause began.
            player.getWorld().playSound(player.getLocation(), Sound.BLOCK_RESPAWN_ANCHOR_CHARGE, 1f, 1.5f);
        }, ticks);

        return true;
    }

    @Override
    public String getDescription() {
        return "Freeze all players within " + radius + " blocks for " + durationSeconds + " seconds.";
    }
}
