package com.mirolia.dice.abilities;

import com.mirolia.dice.MiroLia;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

/**
 * A_Rank: Dash
 * Launches the caster forward along the way they are looking, leaving a short cloud trail.
 */
public class DashAbility extends Ability {

    private static final double DASH_STRENGTH = 1.8;
    /**
     * Fixed vertical speed, so looking straight down or up still gives a flat dash.
     */
    private static final double DASH_LIFT = 0.3;
    /**
     * Half a second of trail at one particle burst per tick.
     */
    private static final int TRAIL_TICKS = 10;

    private final MiroLia plugin;

    public DashAbility(long cooldownMs, int pointCost, MiroLia plugin) {
        super("dash", "Dash", AbilityTier.A_RANK, cooldownMs, pointCost);
        this.plugin = plugin;
    }

    @Override
    public boolean activate(Player player) {
        // The velocity is replaced outright, so any current momentum is dropped. The look
        // direction is levelled first, so the full strength goes forward whatever the pitch.
        Vector dash = player.getLocation().getDirection().setY(0).normalize().multiply(DASH_STRENGTH);
        dash.setY(DASH_LIFT);
        player.setVelocity(dash);

        // Sound
        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_BREEZE_WIND_BURST, 1f, 1.2f);

        // Single-element arrays let the lambda change values it captures, which must be
        // effectively final.
        int[] taskId = {0};
        // The first run at tick 0 leaves 9, so 10 bursts are drawn and the 11th run cancels.
        int[] ticksLeft = {TRAIL_TICKS};

        taskId[0] = Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, () -> {
            if (ticksLeft[0]-- <= 0 || !player.isOnline()) {
                Bukkit.getScheduler().cancelTask(taskId[0]);
                return;
            }
            player.getWorld().spawnParticle(Particle.CLOUD, player.getLocation().add(0, 0.5, 0), 4, 0.2, 0.2, 0.2, 0.01);
        }, 0L, 1L);

        player.sendActionBar(Component.text("§b§lDASH!"));
        return true;
    }

    @Override
    public String getDescription() {
        return "Dash forward in the direction you're looking.";
    }
}
