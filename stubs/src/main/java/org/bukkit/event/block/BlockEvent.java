/* Stand-in for the Paper API (not Paper itself): only what the Dice plugin calls, as plain in-memory state. */
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Event;

public abstract class BlockEvent extends Event {
    protected final Block block;

    protected BlockEvent(Block block) { this.block = block; }

    public Block getBlock() { return block; }
}
