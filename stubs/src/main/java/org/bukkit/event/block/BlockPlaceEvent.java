/* Stand-in for the Paper API (not Paper itself): only what the Dice plugin calls, as plain in-memory state. */
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class BlockPlaceEvent extends BlockEvent implements Cancellable {
    private final ItemStack itemInHand;
    private final Player player;
    private final EquipmentSlot hand;
    private boolean cancelled;

    /**
     * Takes no replaced block state, no block placed against and no canBuild flag, unlike the
     * Bukkit event, which carries all three.
     */
    public BlockPlaceEvent(Block placed, ItemStack itemInHand, Player player, EquipmentSlot hand) {
        super(placed);
        this.itemInHand = itemInHand;
        this.player = player;
        this.hand = hand;
    }

    public ItemStack getItemInHand() { return itemInHand; }
    public Player getPlayer() { return player; }
    public EquipmentSlot getHand() { return hand; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
