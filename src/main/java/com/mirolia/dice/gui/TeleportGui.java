/*
 * Builds and opens a 54-slot waypoint menu that lists the player's saved waypoints as ender pearls
 * in the top 45 slots. The bottom row holds a marker item and a close button. Each waypoint item
 * stores its raw location string and its name in persistent data, so both can be read back from
 * the item without parsing its lore.
 */
package com.mirolia.dice.gui;

import com.mirolia.dice.MiroLia;
import com.mirolia.dice.stats.PlayerStats;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class TeleportGui {

    private final MiroLia plugin;
    /**
     * Built from a fixed namespace rather than the plugin instance, so it exists as a static
     * constant before any TeleportGui is constructed.
     */
    public static final NamespacedKey WAYPOINT_MARKER_KEY = new NamespacedKey("dice", "waypoint_marker");

    public TeleportGui(MiroLia plugin) {
        this.plugin = plugin;
    }

    @SuppressWarnings("null")
    public void open(Player player) {
        GuiHolder holder = new GuiHolder();
        Inventory inv = Bukkit.createInventory(holder, 54, ChatColor.DARK_PURPLE + "" + ChatColor.BOLD + "DICE " + ChatColor.DARK_GRAY + "| " + ChatColor.GRAY + "Waypoints");
        holder.setInventory(inv);

        PlayerStats stats = plugin.getStatManager().getStats(player.getUniqueId());
        // Without stats the method returns after creating the inventory but before opening it, so
        // the player sees nothing.
        if (stats == null) return;

        Map<String, String> waypoints = stats.getWaypoints();
        int slot = 0;

        for (Map.Entry<String, String> entry : waypoints.entrySet()) {
            // Only the first 45 waypoints in the map's iteration order are shown; the rest get no
            // item.
            if (slot >= 45) break;
            String name = entry.getKey();
            String locStr = entry.getValue();

            ItemStack item = new ItemStack(Material.ENDER_PEARL);
            ItemMeta meta = item.getItemMeta();
            meta.setDisplayName(ChatColor.AQUA + "" + ChatColor.BOLD + name);
            
            List<String> lore = new ArrayList<>();
            lore.add("");
            // Colons in the stored string are shown as comma-separated parts, so a:b:c displays as
            // a, b, c. The stored value itself is kept unchanged.
            lore.add(ChatColor.GRAY + "Location: " + ChatColor.WHITE + locStr.replace(":", ", "));
            lore.add("");
            lore.add(ChatColor.GREEN + "▶ Left-Click to Teleport (Costs 20 pts)");
            lore.add(ChatColor.RED + "▶ Right-Click to Delete Waypoint");
            meta.setLore(lore);
            
            // Both keys are scoped to this plugin and hold the raw location and the waypoint name
            // as plain strings.
            meta.getPersistentDataContainer().set(new NamespacedKey(plugin, "wp_loc"), PersistentDataType.STRING, locStr);
            meta.getPersistentDataContainer().set(new NamespacedKey(plugin, "wp_name"), PersistentDataType.STRING, name);
            
            item.setItemMeta(meta);
            inv.setItem(slot++, item);
        }

        ItemStack empty = createItem(Material.LIGHT_GRAY_STAINED_GLASS_PANE, ChatColor.DARK_GRAY + "Empty Slot", null);
        // Starts at the first unused slot, so with 3 waypoints, slots 3 to 44 become empty panes.
        for (int i = slot; i < 45; i++) inv.setItem(i, empty);

        ItemStack filler = createItem(Material.GRAY_STAINED_GLASS_PANE, " ", null);
        for (int i = 45; i < 54; i++) inv.setItem(i, filler);

        // Slots 48 and 49 overwrite two of the bottom-row filler panes set just above, so these
        // calls must come after that loop.
        inv.setItem(48, createItem(Material.LODESTONE, ChatColor.GOLD + "Get Waypoint Marker", 
            List.of("", ChatColor.GRAY + "Cost: " + ChatColor.AQUA + "5 pts", "", ChatColor.GRAY + "Tip: Rename in an anvil before", ChatColor.GRAY + "using it to set a custom name!")));
            
        inv.setItem(49, createItem(Material.BARRIER, ChatColor.RED + "Close", null));

        player.openInventory(inv);
    }

    private ItemStack createItem(Material mat, String name, List<String> lore) {
        ItemStack item = new ItemStack(mat);
        @SuppressWarnings("null")
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            if (lore != null) meta.setLore(lore);
            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_ENCHANTS);
            item.setItemMeta(meta);
        }
        return item;
    }
}
