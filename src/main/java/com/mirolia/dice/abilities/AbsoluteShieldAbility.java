/*
 * Grants invulnerability by adding the player's UUID to the shared set that AbilityManager's
 * damage listener reads, then schedules removal after durationSeconds × 20 ticks. A repeating
 * 5-tick task draws a particle sphere and an action-bar countdown while the player is online and
 * still in the set, and cancels itself otherwise. Separate one-shot tasks step the countdown value
 * down once per second. The expiry task removes the player, cancels the visual task and notifies
 * the player if still online. Activation always returns true.
 */
package com.mirolia.dice.abilities;

public class AbsoluteShieldAbility extends Ability {

    /**
     * Seconds, used both as the expiry delay (×20 ticks) and as the countdown's starting value.
     */
    private final int durationSeconds;
    private final org.bukkit.plugin.java.JavaPlugin plugin;
    /**
     * The same set instance as AbilityManager's shieldedPlayers; being in it is what cancels
     * damage.
     */
    private final java.util.Set<java.util.UUID> shieldedPlayers;

    public AbsoluteShieldAbility(long cooldownMs, int pointCost, int durationSeconds,
            org.bukkit.plugin.java.JavaPlugin plugin, java.util.Set<java.util.UUID> shieldedPlayers) {
        super("absolute_shield", "Absolute Shield", AbilityTier.S_RANK, cooldownMs, pointCost);
        this.durationSeconds = durationSeconds;
        this.plugin = plugin;
        this.shieldedPlayers = shieldedPlayers;
    }

    @Override
    public boolean activate(org.bukkit.entity.Player player) {
        java.util.UUID uuid = player.getUniqueId();

        // Adding a UUID that is already present leaves the set unchanged.
        shieldedPlayers.add(uuid);
        player.playSound(player.getLocation(), org.bukkit.Sound.ITEM_TOTEM_USE, 1.0f, 1.2f);
        player.sendMessage("§6§lABSOLUTE SHIELD! §eInvulnerable for " + durationSeconds + "s!");
        // One-element arrays let the lambdas see values set after capture: the task id is known
        // only once the task is scheduled, and the countdown is changed by other tasks.
        final int[] taskId = { 0 };
        // Visual — spherical particle shield around the player
        int[] countdown = { durationSeconds };
        // Delay 0 and period 5 ticks give four draws per second; the sphere has radius 1.5 and is
        // centred 1.0 above the player's feet, with theta stepped by π/8 and phi by π/4.
        taskId[0] = org.bukkit.Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, () -> {
            if (player.isOnline() && shieldedPlayers.contains(uuid)) {
                // Spherical shield
                double radius = 1.5;
                for (double theta = 0; theta < Math.PI * 2; theta += Math.PI / 8) {
                    for (double phi = 0; phi < Math.PI; phi += Math.PI / 4) {
                        double x = radius * Math.sin(phi) * Math.cos(theta);
                        double y = radius * Math.cos(phi) + 1.0;
                        double z = radius * Math.sin(phi) * Math.sin(theta);
                        player.getWorld().spawnParticle(org.bukkit.Particle.END_ROD,
                                player.getLocation().add(x, y, z), 1, 0, 0, 0, 0);
                    }
                }

                // Action Bar Countdown
                net.kyori.adventure.text.Component text = net.kyori.adventure.text.Component
                        .text("ABSOLUTE SHIELD ", net.kyori.adventure.text.format.NamedTextColor.GOLD,
                                net.kyori.adventure.text.format.TextDecoration.BOLD)
                        .append(net.kyori.adventure.text.Component.text(countdown[0] + "s",
                                net.kyori.adventure.text.format.NamedTextColor.YELLOW));
                player.sendActionBar(text);

            } else {
                // taskId[0] is assigned on the main thread before the task's first run, so the
                // cancel targets this task.
                org.bukkit.Bukkit.getScheduler().cancelTask(taskId[0]);
            }
        }, 0L, 5L);

        // Schedule expiration and countdown ticks
        for (int i = 0; i < durationSeconds; i++) {
            int sec = durationSeconds - i;
            org.bukkit.Bukkit.getScheduler().runTaskLater(plugin, () -> countdown[0] = sec, i * 20L);
        }

        // At durationSeconds × 20 ticks, the player leaves the set
        // and the visual task is cancelled even if it is still running.
        org.bukkit.Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // Removal runs whether or not the player is online, so a player who left is not kept
            // in the set.
            shieldedPlayers.remove(uuid);
            org.bukkit.Bukkit.getScheduler().cancelTask(taskId[0]);
            if (player.isOnline()) {
                player.sendMessage("§eAbsolute Shield has expired.");
                player.playSound(player.getLocation(), org.bukkit.Sound.BLOCK_BEACON_DEACTIVATE, 1.0f, 1.0f);
            }
        }, durationSeconds * 20L);

        return true;
    }

    @Override
    public String getDescription() {
        return "Total invulnerability to all damage for " + durationSeconds + " seconds.";
    }
}
