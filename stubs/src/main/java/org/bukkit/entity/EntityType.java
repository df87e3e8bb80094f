/* Stand-in for the Paper API (not Paper itself): only what the Dice plugin calls, as plain in-memory state. */
package org.bukkit.entity;

public enum EntityType {
    PLAYER(true), ZOMBIE(true), SKELETON(true), CREEPER(true), SPIDER(true), ENDERMAN(true), COW(true), SHEEP(true),
    PIG(true), CHICKEN(true), WOLF(true), CAT(true), HORSE(true), VILLAGER(true), ITEM(false), FIREBALL(false), TNT(false);

    private final boolean alive;

    EntityType(boolean alive) { this.alive = alive; }

    public boolean isAlive() { return alive; }
}
