/* Stand-in for the Paper API (not Paper itself): only what the Dice plugin calls, as plain in-memory state. */
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Sheep;
import org.bukkit.entity.Villager;
import org.bukkit.inventory.ItemStack;

/** Blocks by position (air until set) and the entities in the world, players among them. */
public class World {
    private final String name;
    private final Map<List<Integer>, Block> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    public World(String name) { this.name = name; }

    public String getName() { return name; }

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(List.of(x, y, z), k -> new Block(this, x, y, z));
    }

    public Block getBlockAt(Location loc) { return getBlockAt(loc.getBlockX(), loc.getBlockY(), loc.getBlockZ()); }

    public List<Entity> getEntities() { return new ArrayList<>(entities); }

    public void addEntity(Entity entity) { if (!entities.contains(entity)) entities.add(entity); }
    public void removeEntity(Entity entity) { entities.remove(entity); }

    /**
     * Compares entity positions only, not bounding boxes as Paper does, so an entity whose body
     * reaches into the box but whose position lies outside is left out.
     */
    public List<Entity> getNearbyEntities(Location loc, double x, double y, double z) {
        List<Entity> near = new ArrayList<>();
        for (Entity e : entities) {
            Location l = e.getLocation();
            if (Math.abs(l.getX() - loc.getX()) <= x && Math.abs(l.getY() - loc.getY()) <= y && Math.abs(l.getZ() - loc.getZ()) <= z) near.add(e);
        }
        return near;
    }

    public Entity spawnEntity(Location loc, EntityType type) {
        Location at = loc.clone();
        at.setWorld(this);
        Entity e = switch (type) {
            case VILLAGER -> new Villager(UUID.randomUUID(), at);
            case FIREBALL -> new Fireball(UUID.randomUUID(), at);
            case SHEEP -> new Sheep(UUID.randomUUID(), at);
            default -> type.isAlive() ? new LivingEntity(type, UUID.randomUUID(), at) : new Entity(type, UUID.randomUUID(), at);
        };
        addEntity(e);
        return e;
    }

    /**
     * Drops the item at the exact spot, unlike Paper, which shifts a naturally dropped item by a
     * small random offset.
     */
    public Item dropItemNaturally(Location loc, ItemStack stack) { return dropItem(loc, stack); }

    public Item dropItem(Location loc, ItemStack stack) {
        Location at = loc.clone();
        at.setWorld(this);
        Item item = new Item(UUID.randomUUID(), at, stack.clone());
        addEntity(item);
        return item;
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {}

    public void spawnParticle(Particle particle, Location location, int count, double dx, double dy, double dz, double extra) {}

    public <T> void spawnParticle(Particle particle, Location location, int count, T data) {}

    @Override
    public String toString() { return name; }
}
