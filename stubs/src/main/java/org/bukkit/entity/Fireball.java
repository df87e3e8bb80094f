/* Stand-in for the Paper API (not Paper itself): only what the Dice plugin calls, as plain in-memory state. */
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;

public class Fireball extends Entity {
    private float yield = 1;
    private boolean incendiary;
    private Entity shooter;
    private final Location origin;

    public Fireball(UUID uuid, Location location) {
        super(EntityType.FIREBALL, uuid, location);
        this.origin = location.clone();
    }

    /** Where it was launched from. */
    public Location getOrigin() { return origin.clone(); }

    public float getYield() { return yield; }
    public void setYield(float yield) { this.yield = yield; }
    public void setIsIncendiary(boolean incendiary) { this.incendiary = incendiary; }
    public Entity getShooter() { return shooter; }
    public void setShooter(Entity shooter) { this.shooter = shooter; }
}
