/* Stand-in for the Paper API (not Paper itself): only what the Dice plugin calls, as plain in-memory state. */
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;

public class Villager extends LivingEntity {
    public Villager(UUID uuid, Location location) {
        super(EntityType.VILLAGER, uuid, location);
    }
}
