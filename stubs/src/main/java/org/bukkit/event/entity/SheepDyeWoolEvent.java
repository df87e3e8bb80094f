/* Stand-in for the Paper API (not Paper itself): only what the Dice plugin calls, as plain in-memory state. */
package org.bukkit.event.entity;

import org.bukkit.DyeColor;
import org.bukkit.entity.Player;
import org.bukkit.entity.Sheep;
import org.bukkit.event.Cancellable;

public class SheepDyeWoolEvent extends EntityEvent implements Cancellable {
    private final Player player;
    private DyeColor color;
    private boolean cancelled;

    public SheepDyeWoolEvent(Sheep sheep, DyeColor color, Player player) {
        super(sheep);
        this.color = color;
        this.player = player;
    }

    @Override
    public Sheep getEntity() { return (Sheep) entity; }

    public Player getPlayer() { return player; }
    public DyeColor getColor() { return color; }
    public void setColor(DyeColor color) { this.color = color; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
