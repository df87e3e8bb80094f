/* Stand-in for the Paper API (not Paper itself): only what the Dice plugin calls, as plain in-memory state. */
package org.bukkit;

public enum Particle {
    CLOUD, DAMAGE_INDICATOR, DUST, END_ROD, FLAME, HAPPY_VILLAGER, HEART, LARGE_SMOKE, POOF, PORTAL, REVERSE_PORTAL,
    SNOWFLAKE, SOUL_FIRE_FLAME, TOTEM_OF_UNDYING, WITCH;

    public static class DustOptions {
        private final Color color;
        private final float size;

        public DustOptions(Color color, float size) {
            this.color = color;
            this.size = size;
        }

        public Color getColor() { return color; }
        public float getSize() { return size; }
    }
}
