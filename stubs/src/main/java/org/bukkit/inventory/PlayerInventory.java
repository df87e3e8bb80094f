/* Stand-in for the Paper API (not Paper itself): only what the Dice plugin calls, as plain in-memory state. */
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

/** Slots 0-8 hotbar, 9-35 main, 36-39 armour, 40 off hand. */
public class PlayerInventory extends Inventory {
    public static final int OFF_HAND_SLOT = 40;
    private int heldItemSlot;

    public PlayerInventory(HumanEntity holder) {
        super(holder, InventoryType.PLAYER, 41, "Inventory");
    }

    @Override
    public HumanEntity getHolder() { return (HumanEntity) super.getHolder(); }

    @Override
    protected int storageSize() { return 36; }

    public int getHeldItemSlot() { return heldItemSlot; }

    public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
        heldItemSlot = slot;
    }

    /** Never null: an empty hand is air. */
    public ItemStack getItemInMainHand() {
        ItemStack s = getItem(heldItemSlot);
        return s == null ? new ItemStack(Material.AIR, 0) : s;
    }

    public void setItemInMainHand(ItemStack item) { setItem(heldItemSlot, item); }

    public void setItemInOffHand(ItemStack item) { setItem(OFF_HAND_SLOT, item); }
}
