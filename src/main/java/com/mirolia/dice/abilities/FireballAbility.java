/*
 * Launches a tagged fireball from the player, and listens for explosions so that only fireballs
 * carrying that tag have their block list emptied. The blast still damages and pushes nearby
 * entities, but no blocks are broken. The metadata tag set in activate is the only link between
 * the launch and the explosion handler.
 */
package com.mirolia.dice.abilities;

import org.bukkit.Bukkit;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Fireball: Shoot a fireball that explodes on impact — knocks back enemies, deals damage, no block destruction.
 */
public class FireballAbility extends Ability implements Listener {

    private final JavaPlugin plugin;

    /**
     * Registers itself as a listener when constructed, so onExplode is active for every instance
     * created.
     */
    public FireballAbility(long cooldownMs, int pointCost, JavaPlugin plugin) {
        super("fireball", "Fireball", AbilityTier.A_RANK, cooldownMs, pointCost);
        this.plugin = plugin;
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    @Override
    public boolean activate(Player player) {
        Fireball fb = player.launchProjectile(Fireball.class);
        fb.setYield(3.0f);                    // blast radius
        fb.setIsIncendiary(true);             // sets blocks on fire
        fb.setVelocity(player.getLocation().getDirection().multiply(1.2));
        // The key must match the one checked in onExplode; fireballs without it, from mobs or
        // other code, explode normally.
        fb.setMetadata("dice_fireball", new FixedMetadataValue(plugin, true));
        player.playSound(player.getLocation(), Sound.ENTITY_GHAST_SHOOT, 1f, 1f);
        player.getWorld().spawnParticle(Particle.FLAME, player.getLocation().add(0, 1, 0), 20, 0.2, 0.2, 0.2, 0.1);
        return true;
    }

    /**
     * HIGHEST priority lets this run after lower-priority handlers, and ignoreCancelled skips
     * explosions that another handler has already cancelled.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onExplode(EntityExplodeEvent event) {
        if (!(event.getEntity() instanceof Fireball fb)) return;
        if (!fb.hasMetadata("dice_fireball")) return;
        // Clear the block list so the explosion leaves terrain intact
        event.blockList().clear();
    }

    @Override
    public String getDescription() {
        return "Launch an explosive fireball that knocks enemies back (does not destroy blocks).";
    }
}
