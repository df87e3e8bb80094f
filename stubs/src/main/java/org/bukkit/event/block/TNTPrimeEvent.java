/* Stand-in for the Paper API (not Paper itself): only what the Dice plugin calls, as plain in-memory state. */
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

public class TNTPrimeEvent extends BlockEvent implements Cancellable {
    public enum PrimeCause { FIRE, REDSTONE, PLAYER, EXPLOSION, PROJECTILE, BLOCK_BREAK, DISPENSER }

    private final PrimeCause cause;
    private final Entity primingEntity;
    private final Block primingBlock;
    private boolean cancelled;

    public TNTPrimeEvent(Block block, PrimeCause cause, Entity primingEntity, Block primingBlock) {
        super(block);
        this.cause = cause;
        this.primingEntity = primingEntity;
        this.primingBlock = primingBlock;
    }

    public PrimeCause getCause() { return cause; }
    public Entity getPrimingEntity() { return primingEntity; }
    public Block getPrimingBlock() { return primingBlock; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
