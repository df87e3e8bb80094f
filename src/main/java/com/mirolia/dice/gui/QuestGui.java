/*
 * Builds and opens a 27-slot quest menu for one player. Before drawing, it adds another quest when
 * the player has fewer than three. Each active quest is drawn as a card with a progress bar, a
 * reward and the player's rank. The QuestManager supplies a map from quest id to an int pair
 * holding progress and target. Each id is looked up to get the Quest's description and reward
 * tier. Every card stores its quest id in the item's persistent data, so the id can be read back
 * from the item later.
 */
package com.mirolia.dice.gui;

import com.mirolia.dice.MiroLia;
import com.mirolia.dice.quests.Quest;
import com.mirolia.dice.quests.QuestManager;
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

public class QuestGui {
    private final MiroLia plugin;

    public QuestGui(MiroLia plugin) { this.plugin = plugin; }

    @SuppressWarnings("null")
    public void open(Player player) {
        // GUI holder (27 slots)
        GuiHolder holder = new GuiHolder();
        // Holder and inventory reference each other: the holder is passed at creation and then
        // told which inventory it owns.
        Inventory inv = Bukkit.createInventory(holder, 27, ChatColor.DARK_RED + "" + ChatColor.BOLD + "DICE " + ChatColor.DARK_GRAY + "| " + ChatColor.GRAY + "Quests");
        holder.setInventory(inv);

        ItemStack filler = createItem(Material.BLACK_STAINED_GLASS_PANE, " ", null);
        // Every slot starts as a blank pane; quest cards and the empty-state map later overwrite
        // single slots.
        for (int i = 0; i < 27; i++) inv.setItem(i, filler);

        QuestManager qm = plugin.getQuestManager();
        PlayerStats stats = plugin.getStatManager().getStats(player.getUniqueId());
        // With no stats loaded the method returns before openInventory, so nothing is shown and no
        // quest is assigned.
        if (stats == null) {
            player.sendMessage(ChatColor.RED + "Failed to load player stats.");
            return;
        }

        // Assign a quest if the player is initiated and has fewer than 3
        Map<String, int[]> activeQuestData = qm.getActiveQuests(player.getUniqueId());
        // assignNextQuest runs at most once per opening, even when the player holds fewer than two
        // quests. The map is fetched again afterwards so the newly assigned quest is drawn.
        if (stats.isInitiationComplete() && (activeQuestData == null || activeQuestData.size() < 3)) {
            qm.assignNextQuest(player.getUniqueId());
            activeQuestData = qm.getActiveQuests(player.getUniqueId()); 
        }

        if (activeQuestData != null && !activeQuestData.isEmpty()) {
            int[] slots = {11, 13, 15}; 
            int index = 0;
            
            for (Map.Entry<String, int[]> entry : activeQuestData.entrySet()) {
                // Only three slots exist, so entries beyond the third placed card are ignored.
                // Card order follows the map's iteration order.
                if (index >= slots.length) break;
                
                Quest quest = qm.findQuest(entry.getKey());
                // Ids that no longer resolve to a quest are skipped without using up a slot,
                // because index only advances when a card is placed.
                if (quest == null) continue;

                int progress = entry.getValue()[0];
                int target = entry.getValue()[1];

                String tierStr = quest.getRewardTier().name().replace("_", "-");
                Material mat = switch (quest.getRewardTier()) {
                    case S_RANK -> Material.NETHER_STAR;
                    case A_RANK -> Material.DIAMOND;
                    default -> Material.PAPER;
                };

                // Build Lore
                List<String> lore = new ArrayList<>();
                lore.add("");
                lore.add(ChatColor.GRAY + quest.getDescription());
                lore.add("");
                
                int barLength = 15;
                // Floor of the completed fraction times 15. Progress 4 of target 10 gives 6 filled
                // and 9 empty cells; progress 12 of 10 gives 18, which the next line caps at 15.
                int filled = (int) (((double) progress / target) * barLength);
                filled = Math.min(filled, barLength); // Cap the visual bar
                String bar = ChatColor.GREEN + "█".repeat(filled) + ChatColor.DARK_GRAY + "░".repeat(barLength - filled);
                lore.add(bar + " " + ChatColor.WHITE + progress + "/" + target);

                lore.add("");
                lore.add(ChatColor.DARK_GRAY + "Reward: " + ChatColor.AQUA + quest.getRewardAmount() + "x " + tierStr + " Dice");
                lore.add("");

                // Player Rank Display
                if (!stats.isInitiationComplete()) {
                    lore.add(ChatColor.DARK_RED + "Rank: " + ChatColor.GRAY + "Uninitiated");
                } else if (!stats.isARankUnlocked()) {
                    lore.add(ChatColor.DARK_RED + "Rank: " + ChatColor.GREEN + "Dicer");
                    lore.add(ChatColor.DARK_GRAY + "(A-Rank unlocks at 70 pts)");
                } else if (stats.getARankQuestsCompleted() < plugin.getConfig().getInt("quests.s-rank-threshold-quests", 6)) {
                    lore.add(ChatColor.DARK_RED + "Rank: " + ChatColor.AQUA + "A-Rank Dicer");
                    lore.add(ChatColor.DARK_GRAY + "(" + stats.getARankQuestsCompleted() + "/" + plugin.getConfig().getInt("quests.s-rank-threshold-quests", 6) + " for S-Rank)");
                } else {
                    lore.add(ChatColor.DARK_RED + "Rank: " + ChatColor.GOLD + "" + ChatColor.BOLD + "S-Rank Dicer");
                }

                ItemStack card = createItem(mat, ChatColor.RED + "" + ChatColor.BOLD + "Task #" + (index + 1), lore);
                ItemMeta cardMeta = card.getItemMeta();
                if (cardMeta != null) {
                    // The quest id is stored under the plugin-scoped key quest_id, separate from
                    // the visible "Task #n" name.
                    cardMeta.getPersistentDataContainer().set(new NamespacedKey(plugin, "quest_id"), PersistentDataType.STRING, quest.getId());
                    card.setItemMeta(cardMeta);
                }
                inv.setItem(slots[index++], card);
            }
        } else {
            inv.setItem(13, createItem(Material.MAP, ChatColor.RED + "No Active Quests", List.of(ChatColor.GRAY + "Your next tasks have not arrived.")));
        }

        player.openInventory(inv);
    }
    
    /**
     * Sets the name and optional lore and hides attribute and enchantment tooltips. If the
     * material has no item meta, the stack is returned bare.
     */
    private ItemStack createItem(Material mat, String name, List<String> lore) {
        ItemStack item = new ItemStack(mat);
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
