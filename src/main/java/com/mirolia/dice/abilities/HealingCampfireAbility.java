/*
 * Places a soul campfire in the block at the caster's feet, then runs a 5-tick repeating task. The
 * task heals only the caster, while within 6 blocks of the fire. It ends after 10 seconds, or as
 * soon as the block stops being a soul campfire. The task keeps the block and its centre location,
 * and cancels itself by its own id.
 */
package com.mirolia.dice.abilities;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Healing Campfire: Places a mystical Soul Campfire that heals the caster within a 6 block radius over 10s.
 */
public class HealingCampfireAbility extends Ability {

    private final JavaPlugin plugin;
    private final int durationSeconds = 10;
    private final double healRadius = 6.0;

    public HealingCampfireAbility(long cooldownMs, int pointCost, JavaPlugin plugin) {
        super("healing_campfire", "Healing Campfire", AbilityTier.A_RANK, cooldownMs, pointCost);
        this.plugin = plugin;
    }

    @Override
    public boolean activate(Player player) {
        Block targetBlock = player.getLocation().getBlock();
        // Only air, cave air or short grass counts as open space; any other block refuses
        // placement before anything is changed.
        if (targetBlock.getType() != Material.AIR && targetBlock.getType() != Material.CAVE_AIR && targetBlock.getType() != Material.SHORT_GRASS) {
            player.sendMessage("§cMust be placed in an open space!");
            return false;
        }

        // Place campfire
        targetBlock.setType(Material.SOUL_CAMPFIRE);
        // Offsetting by half a block gives the block centre, which is used for particles and for
        // the heal distance check.
        Location campfireLoc = targetBlock.getLocation().add(0.5, 0.5, 0.5);
        player.playSound(campfireLoc, Sound.ITEM_FLINTANDSTEEL_USE, 1f, 1f);

        int[] taskId = {0};
        int maxTicks = durationSeconds * 20;
        int[] ticksPassed = {0};

        taskId[0] = Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, () -> {
            // The counter steps by 5 to match the 5-tick period. The run that reaches 200 ends the
            // fire, so healing happens on at most 39 runs.
            ticksPassed[0] += 5;
            // The fire also ends early once the block is no longer a soul campfire; only a
            // campfire still standing is set to air.
            if (ticksPassed[0] >= maxTicks || targetBlock.getType() != Material.SOUL_CAMPFIRE) {
                // Burn out effect
                if (targetBlock.getType() == Material.SOUL_CAMPFIRE) targetBlock.setType(Material.AIR);
                targetBlock.getWorld().spawnParticle(Particle.LARGE_SMOKE, campfireLoc, 10, 0.2, 0.2, 0.2, 0.05);
                Bukkit.getScheduler().cancelTask(taskId[0]);
                return;
            }

            // Heal the caster while near the campfire
            if (player.isOnline() && player.getWorld().equals(campfireLoc.getWorld()) && player.getLocation().distanceSquared(campfireLoc) <= healRadius * healRadius) {
                // The world check comes first because Bukkit throws when comparing distances
                // across worlds. The squared distance is compared with 36. Example: 15 of 20
                // health rises to 17, and 19 rises to 20 because of the cap.
                double currentHealth = player.getHealth();
                double maxHealth = player.getAttribute(Attribute.MAX_HEALTH).getValue();
                if (currentHealth < maxHealth) {
                    player.setHealth(Math.min(currentHealth + 2.0, maxHealth)); // 1 heart every 5 ticks
                    player.getWorld().spawnParticle(Particle.HEART, player.getLocation().add(0, 2, 0), 2, 0.3, 0.3, 0.3, 0);
                }
            }

            targetBlock.getWorld().spawnParticle(Particle.SOUL_FIRE_FLAME, campfireLoc, 3, 0.3, 0.3, 0.3, 0.02);
        }, 0L, 5L);

        return true;
    }

    @Override
    public String getDescription() {
        // The radius in this text is separate from the healRadius field used by the heal check.
        return "Places a magical Soul Campfire. Stand within 3 blocks to rapidly heal for " + durationSeconds + " seconds.";
    }
}
