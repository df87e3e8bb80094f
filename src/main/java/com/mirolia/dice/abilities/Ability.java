package com.mirolia.dice.abilities;

import org.bukkit.entity.Player;

/**
 * Base for every ability. The id keys the manager's registry and is written into each orb, so ids
 * must be unique. The cooldown is in milliseconds.
 */
public abstract class Ability {

    private final String id;
    private final String displayName;
    private final AbilityTier tier;
    private final long cooldownMs;
    private final int pointCost;

    protected Ability(String id, String displayName, AbilityTier tier, long cooldownMs, int pointCost) {
        this.id = id;
        this.displayName = displayName;
        this.tier = tier;
        this.cooldownMs = cooldownMs;
        this.pointCost = pointCost;
    }

    /**
     * Activate this ability for the given player.
     * @return true if the ability was successfully activated, false if it failed (e.g., no target).
     */
    public abstract boolean activate(Player player);

    public abstract String getDescription();

    public String getId() { return id; }
    public String getDisplayName() { return displayName; }
    public AbilityTier getTier() { return tier; }
    public long getCooldownMs() { return cooldownMs; }
    public int getPointCost() { return pointCost; }
}
