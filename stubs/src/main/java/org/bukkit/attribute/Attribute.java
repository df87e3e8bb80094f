/* Stand-in for the Paper API (not Paper itself): only what the Dice plugin calls, as plain in-memory state. */
package org.bukkit.attribute;

public enum Attribute {
    MAX_HEALTH(20.0), MOVEMENT_SPEED(0.1), ATTACK_DAMAGE(1.0), ARMOR(0.0), ARMOR_TOUGHNESS(0.0), KNOCKBACK_RESISTANCE(0.0);

    private final double defaultValue;

    Attribute(double defaultValue) { this.defaultValue = defaultValue; }

    public double getDefaultValue() { return defaultValue; }
}
