/* Stand-in for the Paper API (not Paper itself): only what the Dice plugin calls, as plain in-memory state. */
package org.bukkit.block;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/** The state of a chest-like block; its inventory lives with the block. */
public class Container extends BlockState implements InventoryHolder {
    private final Inventory inventory;

    public Container(Block block, InventoryType type, int size, String title) {
        super(block);
        this.inventory = new Inventory(this, type, size, title);
    }

    @Override
    public Inventory getInventory() { return inventory; }
}
