/* Stand-in for the Paper API (not Paper itself): only what the Dice plugin calls, as plain in-memory state. */
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public class HumanEntity extends LivingEntity implements InventoryHolder {
    private final PlayerInventory inventory = new PlayerInventory(this);
    private final InventoryView craftingView;
    private InventoryView openView;

    public HumanEntity(EntityType type, UUID uuid, Location location) {
        super(type, uuid, location);
        craftingView = new InventoryView(new Inventory(this, InventoryType.CRAFTING, 5, "Crafting"), this, "Crafting");
        openView = craftingView;
    }

    @Override
    public PlayerInventory getInventory() { return inventory; }

    /** The player's own crafting view while nothing else is open. */
    public InventoryView getOpenInventory() { return openView; }

    /** Fires InventoryOpenEvent; a cancelled open leaves the current view and returns null. */
    public InventoryView openInventory(Inventory inv) {
        if (openView != craftingView) closeInventory();
        InventoryView view = new InventoryView(inv, this, inv.getTitle());
        InventoryOpenEvent event = new InventoryOpenEvent(view);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return null;
        openView = view;
        return view;
    }

    /** Fires InventoryCloseEvent and goes back to the crafting view; a held cursor item returns to the inventory. */
    public void closeInventory() {
        InventoryView view = openView;
        if (view == craftingView) return;
        Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(view));
        if (view.getCursor() != null) {
            inventory.addItem(view.getCursor());
            view.setCursor(null);
        }
        openView = craftingView;
    }

    public void updateInventory() {}
}
