package com.mirolia.dice.abilities;

import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * A_Rank: Frostbite
 * Freezes every living entity around the caster: frost overlay plus heavy Slowness.
 */
public class FrostbiteAbility extends Ability {

    private static final int RADIUS = 8;
    /**
     * 140 ticks is the vanilla fully-frozen mark; outside powder snow it thaws on its own.
     */
    private static final int FREEZE_TICKS = 140;
    /**
     * 5 seconds of Slowness III (amplifier 2).
     */
    private static final int SLOW_TICKS = 5 * 20;
    private static final int SLOW_AMPLIFIER = 2;

    public FrostbiteAbility(long cooldownMs, int pointCost) {
        super("frostbite", "Frostbite", AbilityTier.A_RANK, cooldownMs, pointCost);
    }

    @Override
    public boolean activate(Player player) {
        int frozen = 0;

        // The search area is a cube of half-size RADIUS, not a sphere.
        for (Entity entity : player.getNearbyEntities(RADIUS, RADIUS, RADIUS)) {
            if (entity.equals(player)) continue;
            if (!(entity instanceof LivingEntity le)) continue;

            le.setFreezeTicks(FREEZE_TICKS);
            le.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, SLOW_TICKS, SLOW_AMPLIFIER, true, false, false));

            // getLocation returns a fresh copy, so add() here does not move the entity.
            le.getWorld().spawnParticle(Particle.SNOWFLAKE, le.getLocation().add(0, 1, 0), 30, 0.4, 0.6, 0.4, 0.02);
            le.getWorld().playSound(le.getLocation(), Sound.ENTITY_PLAYER_HURT_FREEZE, 1f, 1f);

            // Notify frozen players
            if (le instanceof Player targetPlayer) {
                targetPlayer.sendMessage("§b§lFROSTBITE! §7" + player.getName() + " froze you solid!");
            }
            frozen++;
        }

        if (frozen == 0) {
            player.sendMessage("§cNo targets nearby to freeze!");
            return false;
        }

        // Caster-side burst: an icy shatter around the caster
        player.getWorld().playSound(player.getLocation(), Sound.BLOCK_GLASS_BREAK, 1f, 0.6f);
        player.getWorld().spawnParticle(Particle.SNOWFLAKE, player.getLocation().add(0, 1, 0), 80, 3, 1, 3, 0.05);

        player.sendMessage("§b§lFROSTBITE! §7Froze " + frozen + (frozen == 1 ? " entity!" : " entities!"));
        return true;
    }

    @Override
    public String getDescription() {
        return "Freeze and heavily slow all living entities within " + RADIUS + " blocks.";
    }
}
