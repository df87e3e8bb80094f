/* Stand-in for the Paper API (not Paper itself): only what the Dice plugin calls, as plain in-memory state. */
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new EnumMap<>(Attribute.class);
    /** Effect and the server tick it ends at. */
    private final Map<PotionEffectType, PotionEffect> effects = new EnumMap<>(PotionEffectType.class);
    private final Map<PotionEffectType, Long> effectEnds = new EnumMap<>(PotionEffectType.class);
    private double health;
    private boolean ai = true;
    private int freezeTicks;
    private Player killer;

    public LivingEntity(EntityType type, UUID uuid, Location location) {
        super(type, uuid, location);
        // Every entity gets every attribute in this stub, unlike Bukkit, where getAttribute
        // returns null for an attribute the entity lacks.
        for (Attribute a : Attribute.values()) attributes.put(a, new AttributeInstance(a));
        health = getAttribute(Attribute.MAX_HEALTH).getValue();
    }

    /**
     * Eye height is fixed here, unlike the real server, where it depends on entity type and pose.
     */
    public double getEyeHeight() { return getType() == EntityType.PLAYER ? 1.62 : 1.5; }

    public Location getEyeLocation() { return getLocation().add(0, getEyeHeight(), 0); }

    public AttributeInstance getAttribute(Attribute attribute) { return attributes.get(attribute); }

    public double getHealth() { return health; }

    public void setHealth(double health) {
        double max = getAttribute(Attribute.MAX_HEALTH).getValue();
        if (health < 0 || health > max) throw new IllegalArgumentException("Health must be between 0 and " + max + "(" + health + ")");
        this.health = health;
        if (health == 0) die(null);
    }

    public boolean addPotionEffect(PotionEffect effect) {
        long now = Bukkit.getServer().getCurrentTick();
        effects.put(effect.getType(), effect);
        // This stub always replaces an effect of the same type and returns true, and fires no
        // EntityPotionEffectEvent, unlike Paper.
        effectEnds.put(effect.getType(), effect.getDuration() == Integer.MAX_VALUE ? Long.MAX_VALUE : now + effect.getDuration());
        return true;
    }

    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
        effectEnds.remove(type);
    }

    /** Effects run out as the server's clock passes their end. */
    public boolean hasPotionEffect(PotionEffectType type) { return getPotionEffect(type) != null; }

    public PotionEffect getPotionEffect(PotionEffectType type) {
        Long end = effectEnds.get(type);
        long now = Bukkit.getServer().getCurrentTick();
        if (end == null || end <= now) {
            removePotionEffect(type);
            return null;
        }
        PotionEffect e = effects.get(type);
        int left = end == Long.MAX_VALUE ? Integer.MAX_VALUE : (int) (end - now);
        return new PotionEffect(type, left, e.getAmplifier(), e.isAmbient(), e.hasParticles(), e.hasIcon());
    }

    public Collection<PotionEffect> getActivePotionEffects() {
        List<PotionEffect> list = new ArrayList<>();
        for (PotionEffectType t : new ArrayList<>(effects.keySet())) {
            PotionEffect e = getPotionEffect(t);
            if (e != null) list.add(e);
        }
        return list;
    }

    public boolean hasAI() { return ai; }
    public void setAI(boolean ai) { this.ai = ai; }
    public int getFreezeTicks() { return freezeTicks; }
    public void setFreezeTicks(int ticks) { this.freezeTicks = ticks; }
    public Player getKiller() { return killer; }
    public void setKiller(Player killer) { this.killer = killer; }

    /** Fires EntityDamageEvent (cause CUSTOM); the damage lands unless a listener cancels it. */
    public void damage(double amount) {
        applyDamage(new EntityDamageEvent(this, EntityDamageEvent.DamageCause.CUSTOM, amount), null);
    }

    /** Fires EntityDamageByEntityEvent (cause ENTITY_ATTACK); a player source becomes the killer. */
    public void damage(double amount, Entity source) {
        applyDamage(new EntityDamageByEntityEvent(source, this, EntityDamageEvent.DamageCause.ENTITY_ATTACK, amount), source);
    }

    /** Runs the damage event and, unless cancelled, takes its final damage from health; at 0 the entity dies. */
    public boolean applyDamage(EntityDamageEvent event, Entity source) {
        if (isDead()) return false;
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return false;
        if (source instanceof Player p) killer = p;
        // Each hit lands in full here, with no invulnerability ticks or armor reduction as on the
        // real server.
        health = Math.max(0, health - event.getDamage());
        if (health == 0) die(source instanceof Player p ? p : null);
        return true;
    }

    /** Fires EntityDeathEvent, drops what is left of its drops, and leaves the world. */
    protected void die(Player killerPlayer) {
        if (killerPlayer != null) killer = killerPlayer;
        EntityDeathEvent event = new EntityDeathEvent(this, new ArrayList<>(getDeathDrops()));
        Bukkit.getPluginManager().callEvent(event);
        for (ItemStack drop : event.getDrops()) getWorld().dropItemNaturally(getLocation(), drop);
        remove();
    }

    protected List<ItemStack> getDeathDrops() { return new ArrayList<>(); }
}
