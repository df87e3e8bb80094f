/* Stand-in for the Paper API (not Paper itself): only what the Dice plugin calls, as plain in-memory state. */
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.metadata.Metadatable;
import org.bukkit.util.Vector;

public class Entity extends Metadatable {
    private final UUID uuid;
    private final EntityType type;
    private Location location;
    private Vector velocity = new Vector();
    private float fallDistance;
    private boolean removed;

    public Entity(EntityType type, UUID uuid, Location location) {
        this.type = type;
        this.uuid = uuid;
        this.location = location.clone();
    }

    public UUID getUniqueId() { return uuid; }
    public EntityType getType() { return type; }
    public String getName() { return type.name(); }
    public Server getServer() { return org.bukkit.Bukkit.getServer(); }

    /** A copy. */
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }

    /** Moves at once, across worlds too; no event is fired. */
    public boolean teleport(Location to) {
        World from = location.getWorld();
        location = to.clone();
        if (from != to.getWorld()) {
            from.removeEntity(this);
            to.getWorld().addEntity(this);
        }
        return true;
    }

    public Vector getVelocity() { return velocity.clone(); }
    public void setVelocity(Vector velocity) { this.velocity = velocity.clone(); }
    public void setFallDistance(float distance) { this.fallDistance = distance; }

    /** Entities of this world in the box of the given half-sizes around this one, this one left out. */
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> near = new ArrayList<>();
        for (Entity e : getWorld().getNearbyEntities(location, x, y, z)) if (e != this) near.add(e);
        return near;
    }

    public void remove() {
        removed = true;
        getWorld().removeEntity(this);
    }

    public boolean isDead() { return removed; }
    protected void setRemoved(boolean removed) { this.removed = removed; }

    @Override
    public String toString() { return getName() + " at " + location; }
}
