/* Stand-in for the Paper API (not Paper itself): only what the Dice plugin calls, as plain in-memory state. */
package org.bukkit.inventory;

import java.util.HashMap;
import org.bukkit.event.inventory.InventoryType;

public class Inventory {
    private final InventoryHolder holder;
    private final InventoryType type;
    private final String title;
    protected final ItemStack[] slots;

    public Inventory(InventoryHolder holder, InventoryType type, int size, String title) {
        this.holder = holder;
        this.type = type;
        this.title = title;
        this.slots = new ItemStack[size];
    }

    public InventoryHolder getHolder() { return holder; }
    public InventoryType getType() { return type; }
    public int getSize() { return slots.length; }
    /** The title a view of this inventory shows (Paper keeps it on the view). */
    public String getTitle() { return title; }

    /** The stored stack itself, so changing its amount changes the inventory. */
    public ItemStack getItem(int index) { return slots[index]; }

    public void setItem(int index, ItemStack item) {
        slots[index] = item == null || item.getType().isAir() ? null : item;
    }

    public ItemStack[] getContents() { return slots.clone(); }

    /** Slots that addItem and firstEmpty use. */
    protected int storageSize() { return slots.length; }

    public int firstEmpty() {
        for (int i = 0; i < storageSize(); i++) if (slots[i] == null) return i;
        return -1;
    }

    /** Tops up similar stacks first, then fills empty slots; what does not fit comes back by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int n = 0; n < items.length; n++) {
            ItemStack item = items[n].clone();
            int remaining = item.getAmount();
            for (int i = 0; i < storageSize() && remaining > 0; i++) {
                ItemStack s = slots[i];
                if (s != null && s.isSimilar(item) && s.getAmount() < s.getMaxStackSize()) {
                    int moved = Math.min(remaining, s.getMaxStackSize() - s.getAmount());
                    s.setAmount(s.getAmount() + moved);
                    remaining -= moved;
                }
            }
            for (int i = 0; i < storageSize() && remaining > 0; i++) {
                if (slots[i] == null) {
                    ItemStack s = item.clone();
                    s.setAmount(Math.min(remaining, item.getMaxStackSize()));
                    slots[i] = s;
                    remaining -= s.getAmount();
                }
            }
            if (remaining > 0) {
                item.setAmount(remaining);
                left.put(n, item);
            }
        }
        return left;
    }

    public boolean contains(org.bukkit.Material material) {
        for (ItemStack s : slots) if (s != null && s.getType() == material) return true;
        return false;
    }

    public void clear() { java.util.Arrays.fill(slots, null); }

}
