/* Stand-in for the Paper API (not Paper itself): only what the Dice plugin calls, as plain in-memory state. */
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.DyeColor;
import org.bukkit.Location;

public class Sheep extends LivingEntity {
    private DyeColor color = DyeColor.WHITE;
    private boolean sheared;

    public Sheep(UUID uuid, Location location) {
        super(EntityType.SHEEP, uuid, location);
    }

    public DyeColor getColor() { return color; }
    public void setColor(DyeColor color) { this.color = color; }
    public void setSheared(boolean sheared) { this.sheared = sheared; }
}
