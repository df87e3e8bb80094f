/*
 * Picks the living entity whose eye position lies nearest the user's line of sight, inside a
 * 25-degree cone and the configured range, and swaps the two entities' positions and facing. It
 * returns false without changing anything when no candidate qualifies, and true after both
 * teleports and the feedback.
 */
package com.mirolia.dice.abilities;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class SpaceSwapAbility extends Ability {

    private final int range;

    public SpaceSwapAbility(long cooldownMs, int pointCost, int range) {
        super("space_swap", "Space Swap", AbilityTier.A_RANK, cooldownMs, pointCost);
        this.range = range;
    }

    @Override
    public boolean activate(Player player) {
        LivingEntity target = null;
        // Any candidate must beat this angle, and each accepted one lowers it, so the loop ends
        // holding the smallest angle under 25 degrees; with entities at 10 and 20 degrees, the one
        // at 10 wins.
        double bestAngle = 25.0; // Max cone angle

        Vector eyeDir = player.getEyeLocation().getDirection().normalize();
        Location eyeLoc = player.getEyeLocation();

        // The box uses range as its half-size, so its corners reach farther than range; the
        // distance test below trims those corners to a sphere.
        for (Entity entity : player.getNearbyEntities(range, range, range)) {
            if (!(entity instanceof LivingEntity le)) continue;
            if (entity.equals(player)) continue;
            if (!player.getWorld().equals(le.getWorld())) continue;

            Vector toTarget = le.getEyeLocation().toVector().subtract(eyeLoc.toVector());
            double dist = toTarget.length();
            // A zero distance is skipped because normalizing a zero vector has no direction to
            // compare.
            if (dist <= 0 || dist > range) continue;

            Vector normalized = toTarget.normalize();
            // angle returns radians, so it is converted to degrees before comparing with the cone
            // limit.
            double angle = Math.toDegrees(eyeDir.angle(normalized));

            if (angle < bestAngle) {
                bestAngle = angle;
                target = le;
            }
        }

        if (target == null) {
            player.sendMessage("§cNo entity in sight!");
            return false;
        }

        // Swap positions
        Location userLoc = player.getLocation().clone();
        Location targetLoc = target.getLocation().clone();

        // Swap facing directions along with positions
        float userYaw = userLoc.getYaw();
        float userPitch = userLoc.getPitch();
        float targetYaw = targetLoc.getYaw();
        float targetPitch = targetLoc.getPitch();

        // Each side takes the other's original yaw and pitch, so both keep looking the way they
        // were looking before the swap.
        targetLoc.setYaw(userYaw);
        targetLoc.setPitch(userPitch);
        userLoc.setYaw(targetYaw);
        userLoc.setPitch(targetPitch);

        player.teleport(targetLoc);
        target.teleport(userLoc);

        // Effects
        for (Location loc : new Location[]{userLoc, targetLoc}) {
            player.getWorld().playSound(loc, Sound.ENTITY_ENDERMAN_TELEPORT, 1f, 1f);
            // add changes loc in place, which is harmless here because both teleports have already
            // used these locations.
            player.getWorld().spawnParticle(Particle.PORTAL, loc.add(0, 1, 0), 50, 0.5, 1, 0.5, 0.5);
        }

        // Non-player targets are named by their entity type constant.
        String targetName = (target instanceof Player p) ? p.getName() : target.getType().name();
        player.sendMessage("§d§lSPACE SWAP! §7Swapped with " + targetName);
        
        // Notify the target
        if (target instanceof Player targetPlayer) {
            targetPlayer.sendMessage("§d§lSPACE SWAP! §7" + player.getName() + " swapped positions with you!");
        }

        return true;
    }

    @Override
    public String getDescription() {
        return "Swap positions with the player you're looking at (max " + range + " blocks).";
    }
}
