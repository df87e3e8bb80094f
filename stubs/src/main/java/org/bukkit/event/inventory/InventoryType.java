/* Stand-in for the Paper API (not Paper itself): only what the Dice plugin calls, as plain in-memory state. */
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST, BARREL, SHULKER_BOX, HOPPER, DISPENSER, DROPPER, FURNACE, PLAYER, CRAFTING;

    public enum SlotType { CONTAINER, QUICKBAR, ARMOR, CRAFTING, RESULT, OUTSIDE }
}
