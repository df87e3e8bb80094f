/*
 * Runs a five-second field centred on the caster's current position. A repeating task fires every
 * 5 ticks and draws particle rings. For each living entity within the radius, it applies Slowness,
 * deals damage that grows with closeness, and adds a small inward and downward push. The task
 * counts down its own ticks and cancels itself when time runs out or the caster goes offline.
 */
package com.mirolia.dice.abilities;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

/**
 * Gravity Well: Create a gravity field around you for 5 seconds.
 * Living entities inside are slowed, pulled toward the center, and damaged over time.
 * Projectiles are not affected.
 */
public class GravityWellAbility extends Ability {

    /**
     * The field radius in blocks, used for the entity search box, the spherical distance cut, the
     * damage falloff and both sets of particle rings.
     */
    private final int radius;
    private final JavaPlugin plugin;
    private static final int FIELD_DURATION_TICKS = 5 * 20; // 5 seconds

    public GravityWellAbility(long cooldownMs, int pointCost, int radius, JavaPlugin plugin) {
        super("gravity_well", "Gravity Well", AbilityTier.S_RANK, cooldownMs, pointCost);
        this.radius = radius;
        this.plugin = plugin;
    }

    @Override
    public boolean activate(Player player) {
        // Capture center at activation time
        Location center = player.getLocation().clone();
        player.getWorld().playSound(center, Sound.ENTITY_WARDEN_SONIC_BOOM, 0.8f, 0.5f);
        player.sendMessage("§5§lGRAVITY WELL! §7Crushing gravity emanates from you!");

        // One-element arrays let the lambda update the countdown and read its own task id, which
        // it needs in order to cancel itself.
        int[] taskId = {0};
        int[] ticksLeft = {FIELD_DURATION_TICKS};

        taskId[0] = Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, () -> {
            // The countdown is reduced before the check, so runs leave 95, 90 and so on. The
            // twentieth run reaches 0 and cancels, which means the field acts on nineteen runs.
            ticksLeft[0] -= 5;
            if (ticksLeft[0] <= 0 || !player.isOnline()) {
                Bukkit.getScheduler().cancelTask(taskId[0]);
                return;
            }

            // Refresh center to follow the player
            Location currentCenter = player.getLocation();

            // Visual: a ring of particles at the field edge
            for (double theta = 0; theta < Math.PI * 2; theta += Math.PI / 12) {
                // Edge ring points are placed every 15 degrees at the full radius, half a block
                // above the caster's feet.
                double x = radius * Math.cos(theta);
                double z = radius * Math.sin(theta);
                player.getWorld().spawnParticle(Particle.PORTAL,
                        currentCenter.clone().add(x, 0.5, z), 2, 0, 0, 0, 0);
            }
            // Inner smaller rings
            for (double r = radius * 0.5; r > 0; r -= 3.0) {
                // Inner rings have points every 30 degrees, with radii that start at half the
                // field radius and shrink by 3 blocks. For radius 10 this gives rings at 5 and 2.
                for (double theta = 0; theta < Math.PI * 2; theta += Math.PI / 6) {
                    double x = r * Math.cos(theta);
                    double z = r * Math.sin(theta);
                    player.getWorld().spawnParticle(Particle.WITCH,
                            currentCenter.clone().add(x, 0.3, z), 1, 0, 0, 0, 0);
                }
            }

            // Affect entities in radius
            for (Entity entity : player.getNearbyEntities(radius, radius, radius)) {
                // getNearbyEntities searches a box around the caster that never includes the
                // caster, but the self-check keeps this explicit.
                if (entity.equals(player)) continue;
                if (!(entity instanceof LivingEntity living)) continue;

                double distance = entity.getLocation().distance(currentCenter);
                // The distance check trims the box to a sphere. Entities that remain get Slowness
                // for 15 ticks, renewed on every 5-tick run, so it holds while they stay inside
                // and wears off shortly after they leave.
                if (distance > radius) continue;

                // Heavy drag effect via Slowness
                living.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 15, 6, true, false, false));

                // Damage increases as entity gets closer
                double proximityFactor = 1.0 - (distance / radius);
                // Damage falls off linearly from 4 at the centre to 1 at the edge. Example: radius
                // 8 and distance 2 give a factor of 0.75, so damage is 1 + 2.25 = 3.25. The caster
                // is passed as the damage source.
                double damage = 1.0 + (proximityFactor * 3.0); // 1–4 damage depending on proximity
                living.damage(damage, player);

                // Pull velocity toward center
                Vector toCenter = currentCenter.toVector().subtract(entity.getLocation().toVector());
                // No push is applied within half a block of the centre, which also avoids
                // normalizing a near-zero vector. Y is overwritten after scaling, so the pull is
                // downward. Because the pull is added to the current velocity, it builds up over
                // successive runs.
                if (toCenter.length() > 0.5) {
                    toCenter.normalize().multiply(0.15);
                    toCenter.setY(-0.1); // gentle downward drag too
                    entity.setVelocity(entity.getVelocity().add(toCenter));
                }

                entity.getWorld().spawnParticle(Particle.DAMAGE_INDICATOR,
                        entity.getLocation().add(0, 1, 0), 2, 0.3, 0.3, 0.3, 0);
            }
        }, 0L, 5L);

        return true;
    }

    @Override
    public String getDescription() {
        // The radius shown here comes from the constructor argument.
        return "Create a " + radius + "-block gravity field for 5s. Entities are nearly frozen, pulled inward, and crushed by gravity.";
    }
}
