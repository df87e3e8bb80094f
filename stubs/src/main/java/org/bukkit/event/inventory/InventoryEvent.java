/* Stand-in for the Paper API (not Paper itself): only what the Dice plugin calls, as plain in-memory state. */
package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public abstract class InventoryEvent extends Event {
    protected final InventoryView view;

    protected InventoryEvent(InventoryView view) { this.view = view; }

    /** The top inventory of the view. */
    public Inventory getInventory() { return view.getTopInventory(); }
    public InventoryView getView() { return view; }
}
