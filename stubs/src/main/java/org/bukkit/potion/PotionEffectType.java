/* Stand-in for the Paper API (not Paper itself): only what the Dice plugin calls, as plain in-memory state. */
package org.bukkit.potion;

public enum PotionEffectType {
    BLINDNESS, DOLPHINS_GRACE, HASTE, HEALTH_BOOST, INVISIBILITY, JUMP_BOOST, LEVITATION, MINING_FATIGUE, REGENERATION,
    SLOWNESS, SPEED, STRENGTH, WATER_BREATHING
}
