/* Stand-in for the Paper API (not Paper itself): only what the Dice plugin calls, as plain in-memory state. */
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.ItemStack;

public class EntityBreedEvent extends EntityEvent implements Cancellable {
    private final LivingEntity mother;
    private final LivingEntity father;
    private final LivingEntity breeder;
    private final ItemStack bredWith;
    private boolean cancelled;

    /**
     * Takes no experience amount, unlike Bukkit, whose constructor and getExperience/setExperience
     * carry the XP that breeding drops.
     */
    public EntityBreedEvent(LivingEntity child, LivingEntity mother, LivingEntity father, LivingEntity breeder, ItemStack bredWith) {
        super(child);
        this.mother = mother;
        this.father = father;
        this.breeder = breeder;
        this.bredWith = bredWith;
    }

    @Override
    public LivingEntity getEntity() { return (LivingEntity) entity; }

    public LivingEntity getMother() { return mother; }
    public LivingEntity getFather() { return father; }
    public LivingEntity getBreeder() { return breeder; }
    public ItemStack getBredWith() { return bredWith; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
