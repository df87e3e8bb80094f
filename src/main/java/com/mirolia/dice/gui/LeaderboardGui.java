/*
 * Builds a paged menu that ranks every player returned by the DAO by lifetime points earned. The
 * database read, sorting and page math run off the main thread; the inventory is then built and
 * opened back on the main thread. The title carries "DICE LEADERBOARD (current/total)", and slots
 * 45, 48, 49 and 53 are the controls that GuiListener parses and reacts to, so the title format
 * and these slot positions have to change together with that listener.
 */
package com.mirolia.dice.gui;

import com.mirolia.dice.MiroLia;
import com.mirolia.dice.stats.PlayerStats;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class LeaderboardGui {
    private final MiroLia plugin;

    // Predefined inner slots for up to 28 players per page (4 rows of 7 slots)
    private static final int[] PLAYER_SLOTS = {
        10, 11, 12, 13, 14, 15, 16,
        19, 20, 21, 22, 23, 24, 25,
        28, 29, 30, 31, 32, 33, 34,
        37, 38, 39, 40, 41, 42, 43
    };

    public LeaderboardGui(MiroLia plugin) {
        this.plugin = plugin;
    }

    /**
     * The requested page may be out of range; it is clamped to 1..totalPages once the players are
     * counted, so callers can pass page+1 freely.
     */
    public void open(Player player, int page) {
        // Run DB query asynchronously!
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            // This blocking read runs on the async thread so the main server thread does not wait
            // on the database.
            List<PlayerStats> allPlayers = plugin.getDao().getAllPlayersSync();

            // Sort descending by total points earned
            allPlayers.sort((a, b) -> Integer.compare(b.getTotalPointsEarned(), a.getTotalPointsEarned()));

            int totalPlayers = allPlayers.size();
            int itemsPerPage = PLAYER_SLOTS.length;
            // Example: 60 players at 28 per page gives ceil(60/28) = 3 pages; with no players, max
            // keeps it at 1 page.
            int totalPages = Math.max(1, (int) Math.ceil((double) totalPlayers / itemsPerPage));

            // Normalize requested page
            int currentPage = Math.max(1, Math.min(page, totalPages));

            // Page 3 of 3 with 60 players covers indices 56 to 59, giving 4 heads; an empty list
            // gives start 0 and end 0, so no heads.
            int startIndex = (currentPage - 1) * itemsPerPage;
            int endIndex = Math.min(startIndex + itemsPerPage, totalPlayers);

            // Back to sync thread to create Inventory and open
            Bukkit.getScheduler().runTask(plugin, () -> {
                // Creating and opening the inventory happens in this main-thread task. The player
                // may have left during the query, and an offline player gets nothing.
                if (!player.isOnline()) return;

                GuiHolder holder = new GuiHolder();
                // GuiListener routes clicks by the DICE LEADERBOARD text and reads the page from
                // the digits between '(' and '/'.
                String title = ChatColor.DARK_PURPLE + "🎲 DICE LEADERBOARD (" + currentPage + "/" + totalPages + ")";
                Inventory inv = Bukkit.createInventory(holder, 54, title);
                // The holder keeps a reference to the inventory it marks; GuiListener recognizes
                // the menu by this GuiHolder.
                holder.setInventory(inv);

                // Fill with premium gradient glasses
                ItemStack filler = createItem(Material.PURPLE_STAINED_GLASS_PANE, " ");
                ItemStack border = createItem(Material.BLACK_STAINED_GLASS_PANE, " ");

                // Filler goes into every slot first. The border loops then overwrite the top and
                // bottom rows and the first and last columns, leaving the 28 inner slots listed in
                // PLAYER_SLOTS.
                for (int i = 0; i < 54; i++) inv.setItem(i, filler);
                for (int col = 0; col < 9; col++) {
                    inv.setItem(col, border);
                    inv.setItem(45 + col, border);
                }
                for (int row = 0; row < 6; row++) {
                    inv.setItem(row * 9, border);
                    inv.setItem(row * 9 + 8, border);
                }

                // Header: global info
                ItemStack header = createItem(Material.NETHER_STAR, ChatColor.LIGHT_PURPLE + "" + ChatColor.BOLD + "🎲 GLOBAL DICE LEADERBOARD");
                ItemMeta headerMeta = header.getItemMeta();
                if (headerMeta != null) {
                    List<String> lore = new ArrayList<>();
                    lore.add(ChatColor.GRAY + "Total Players Ranked: " + ChatColor.YELLOW + totalPlayers);
                    lore.add(ChatColor.GRAY + "Page: " + ChatColor.AQUA + currentPage + " / " + totalPages);
                    lore.add(" ");
                    lore.add(ChatColor.DARK_GRAY + "Ranked by Total Lifetime Dice Points");
                    headerMeta.setLore(lore);
                    header.setItemMeta(headerMeta);
                }
                // Slot 4 lies in the top border row, so the header replaces one border pane.
                inv.setItem(4, header);

                // Populate player heads
                int slotIdx = 0;
                for (int i = startIndex; i < endIndex; i++) {
                    if (slotIdx >= PLAYER_SLOTS.length) break;

                    PlayerStats stats = allPlayers.get(i);
                    // Rank is the position in the whole sorted list, so the first head on page 2
                    // is #29.
                    int rank = i + 1;
                    int slot = PLAYER_SLOTS[slotIdx++];

                    ItemStack head = new ItemStack(Material.PLAYER_HEAD);
                    SkullMeta meta = (SkullMeta) head.getItemMeta();
                    if (meta != null) {
                        // Set skull texture
                        meta.setOwningPlayer(Bukkit.getOfflinePlayer(stats.getUuid()));

                        // Highlight top 3!
                        String rankColor = "";
                        String prefix = "";
                        // Ranks 1 to 3 get their own color and medal prefix; every other rank
                        // shows in yellow as "#rank. ".
                        if (rank == 1) {
                            rankColor = ChatColor.GOLD + "" + ChatColor.BOLD;
                            prefix = "🥇 #1. ";
                        } else if (rank == 2) {
                            rankColor = ChatColor.GRAY + "" + ChatColor.BOLD;
                            prefix = "🥈 #2. ";
                        } else if (rank == 3) {
                            rankColor = ChatColor.DARK_RED + "" + ChatColor.BOLD;
                            prefix = "🥉 #3. ";
                        } else {
                            rankColor = "" + ChatColor.YELLOW;
                            prefix = "#" + rank + ". ";
                        }

                        // Prefer saved username if available, fallback to "Unknown"
                        String name = (stats.getUsername() != null && !stats.getUsername().isEmpty()) ? stats.getUsername() : "Unknown";
                        meta.setDisplayName(rankColor + prefix + name);

                        // Lore representing results
                        List<String> lore = new ArrayList<>();
                        lore.add(ChatColor.GRAY + "\u2b50 Total Lifetime Points: " + ChatColor.AQUA + stats.getTotalPointsEarned() + " Pts");
                        lore.add(ChatColor.GRAY + "📜 Quests Completed: " + ChatColor.GREEN + stats.getTotalQuestsCompleted() + " Quests");
                        lore.add(ChatColor.GRAY + "🎲 Current Unspent Points: " + ChatColor.YELLOW + stats.getUnspentPoints() + " Pts");
                        lore.add(" ");
                        lore.add(ChatColor.DARK_PURPLE + "Global Server Rank #" + rank);
                        meta.setLore(lore);

                        head.setItemMeta(meta);
                    }
                    inv.setItem(slot, head);
                }

                // Navigation Controls
                if (currentPage > 1) {
                    // Slots 45 and 53 keep their border pane when there is no previous or next
                    // page.
                    inv.setItem(45, createItem(Material.RED_STAINED_GLASS_PANE, ChatColor.RED + "" + ChatColor.BOLD + "◀ Previous Page (" + (currentPage - 1) + ")"));
                }

                // Slots 48 and 49 are set on every page; GuiListener opens the stat GUI from 48
                // and reopens the same page from 49.
                inv.setItem(48, createItem(Material.CLOCK, ChatColor.YELLOW + "" + ChatColor.BOLD + "⚙ Back to Profile"));

                inv.setItem(49, createItem(Material.BOOK, ChatColor.LIGHT_PURPLE + "" + ChatColor.BOLD + "Page " + currentPage + " of " + totalPages + ChatColor.GRAY + " (Click to Refresh)"));

                if (currentPage < totalPages) {
                    inv.setItem(53, createItem(Material.GREEN_STAINED_GLASS_PANE, ChatColor.GREEN + "" + ChatColor.BOLD + "Next Page (" + (currentPage + 1) + ") ▶"));
                }

                player.openInventory(inv);
            });
        });
    }

    /**
     * When the item has no meta, it is returned without a display name.
     */
    private ItemStack createItem(Material mat, String name) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            item.setItemMeta(meta);
        }
        return item;
    }
}
