/* Stand-in for the Paper API (not Paper itself): only what the Dice plugin calls, as plain in-memory state. */
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryEvent implements Cancellable {
    private final InventoryType.SlotType slotType;
    private final int rawSlot;
    private final ClickType click;
    private final InventoryAction action;
    private final int hotbarKey;
    private boolean cancelled;

    public InventoryClickEvent(InventoryView view, InventoryType.SlotType slotType, int rawSlot, ClickType click, InventoryAction action, int hotbarKey) {
        super(view);
        this.slotType = slotType;
        this.rawSlot = rawSlot;
        this.click = click;
        this.action = action;
        this.hotbarKey = hotbarKey;
    }

    public InventoryClickEvent(InventoryView view, InventoryType.SlotType slotType, int rawSlot, ClickType click, InventoryAction action) {
        this(view, slotType, rawSlot, click, action, -1);
    }

    public HumanEntity getWhoClicked() { return view.getPlayer(); }
    /**
     * Cancellation starts false here, whereas Bukkit reports an event with no clicked block as
     * already cancelled.
     */
    public int getRawSlot() { return rawSlot; }
    public ClickType getClick() { return click; }
    public InventoryAction getAction() { return action; }
    /** The number key pressed (0-8), or -1. */
    public int getHotbarButton() { return hotbarKey; }
    public Inventory getClickedInventory() { return view.getInventory(rawSlot); }
    public ItemStack getCurrentItem() { return rawSlot < 0 ? null : view.getItem(rawSlot); }
    public ItemStack getCursor() { return view.getCursor(); }
    public boolean isLeftClick() { return click.isLeftClick(); }
    public boolean isRightClick() { return click.isRightClick(); }
    public boolean isShiftClick() { return click.isShiftClick(); }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
