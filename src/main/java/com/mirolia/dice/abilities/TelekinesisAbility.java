package com.mirolia.dice.abilities;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

/**
 * A_Rank: Telekinesis
 * Yanks the living entity the caster is looking at toward the caster.
 * Targets are picked the same way as Space Swap.
 */
public class TelekinesisAbility extends Ability {

    private final int range;

    public TelekinesisAbility(long cooldownMs, int pointCost, int range) {
        super("telekinesis", "Telekinesis", AbilityTier.A_RANK, cooldownMs, pointCost);
        this.range = range;
    }

    @Override
    public boolean activate(Player player) {
        LivingEntity target = null;
        double targetDist = 0;
        // Only entities within 25 degrees of the view line count, and the smallest angle wins
        // rather than the nearest entity.
        double bestAngle = 25.0; // Max cone angle

        Vector eyeDir = player.getEyeLocation().getDirection().normalize();
        Location eyeLoc = player.getEyeLocation();

        // The search box is a cube of half-size range. The distance check below trims it to a
        // sphere measured eye to eye.
        for (Entity entity : player.getNearbyEntities(range, range, range)) {
            if (!(entity instanceof LivingEntity le)) continue;
            if (entity.equals(player)) continue;
            if (!player.getWorld().equals(le.getWorld())) continue;

            Vector toTarget = le.getEyeLocation().toVector().subtract(eyeLoc.toVector());
            double dist = toTarget.length();
            // A zero distance cannot be normalized, so it is skipped.
            if (dist <= 0 || dist > range) continue;

            // Vector.angle returns radians, so it is converted here to compare against the degree
            // limit.
            double angle = Math.toDegrees(eyeDir.angle(toTarget.normalize()));

            if (angle < bestAngle) {
                bestAngle = angle;
                target = le;
                targetDist = dist;
            }
        }

        if (target == null) {
            player.sendMessage("§cNo entity in sight!");
            return false;
        }

        // Pull toward the caster's feet. Farther targets get a stronger pull so they land close
        // by: 0.4 at point-blank, 2.0 at 20 blocks, capped at 2.5.
        Vector pull = player.getLocation().toVector().subtract(target.getLocation().toVector());
        double strength = Math.min(0.4 + targetDist * 0.08, 2.5);
        // Feet at the same spot would give a zero vector, which cannot be normalized; the target
        // is then only lifted.
        if (pull.length() > 0) {
            pull.normalize().multiply(strength);
        }
        // The vertical part is replaced, not added to, so the target always gets a small hop.
        pull.setY(0.4);
        target.setVelocity(pull);

        // Effects
        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1f, 1.2f);
        // getLocation returns a fresh copy, so add() here does not move the target.
        player.getWorld().spawnParticle(Particle.REVERSE_PORTAL, target.getLocation().add(0, 1, 0), 40, 0.4, 0.6, 0.4, 0.1);

        String targetName = (target instanceof Player p) ? p.getName() : target.getType().name();
        player.sendMessage("§5§lTELEKINESIS! §7Pulled " + targetName + " toward you!");

        // Notify the target
        if (target instanceof Player targetPlayer) {
            targetPlayer.sendMessage("§5§lTELEKINESIS! §7" + player.getName() + " pulled you in!");
        }

        return true;
    }

    @Override
    public String getDescription() {
        return "Pull the entity you're looking at toward you (max " + range + " blocks).";
    }
}
