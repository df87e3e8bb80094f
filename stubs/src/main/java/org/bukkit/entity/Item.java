/* Stand-in for the Paper API (not Paper itself): only what the Dice plugin calls, as plain in-memory state. */
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

/** A dropped item lying in the world. */
public class Item extends Entity {
    private final ItemStack stack;

    public Item(UUID uuid, Location location, ItemStack stack) {
        super(EntityType.ITEM, uuid, location);
        this.stack = stack;
    }

    public ItemStack getItemStack() { return stack; }
}
