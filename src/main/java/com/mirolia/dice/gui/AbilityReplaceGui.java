/*
 * Builds and opens a 27-slot chest menu that offers three choices for a newly rolled ability: put
 * it into stored slot 1, put it into stored slot 2, or decline it for points. The player's stats
 * and the ability manager supply the current names. Three buttons are laid over a glass-pane
 * background. Each button carries its choice as persistent data on the item rather than relying on
 * slot position alone. The shared createItem helper names each item, sets its lore and hides
 * attribute and enchant tooltips.
 */
package com.mirolia.dice.gui;

import com.mirolia.dice.MiroLia;
import com.mirolia.dice.abilities.Ability;
import com.mirolia.dice.stats.PlayerStats;

import java.util.List;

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

public class AbilityReplaceGui {

    private final MiroLia plugin;

    public AbilityReplaceGui(MiroLia plugin) {
        this.plugin = plugin;
    }

    /**
     * compensationPoints is not checked here. It is written unchanged into the decline button's
     * lore and its persistent data, so a zero or negative value is shown and stored as given.
     */
    public void open(Player player, String newAbilityId, int compensationPoints) {
        GuiHolder holder = new GuiHolder();
        Inventory inv = Bukkit.createInventory(holder, 27,
                ChatColor.DARK_PURPLE + "" + ChatColor.BOLD + "DICE " + ChatColor.DARK_GRAY
                        + "| " + ChatColor.GRAY + "Ability Option");
        holder.setInventory(inv);

        // Every slot from 0 to 26 is filled first, so the three buttons set afterwards replace
        // panes at 11, 15 and 22. Those are the middle row's third and seventh columns and the
        // bottom row's centre.
        ItemStack filler = createItem(Material.GRAY_STAINED_GLASS_PANE, " ", null);
        for (int i = 0; i < 27; i++) inv.setItem(i, filler);

        // Missing stats are tolerated. Both stored ids become null and the labels fall back to
        // "Slot 1" and "Slot 2", so the menu still opens.
        PlayerStats stats = plugin.getStatManager().getStats(player.getUniqueId());
        String ab1Id = stats != null ? stats.getStoredAbility1() : null;
        String ab2Id = stats != null ? stats.getStoredAbility2() : null;

        Ability newAb = plugin.getAbilityManager().getAbility(newAbilityId);
        Ability ab1 = ab1Id != null ? plugin.getAbilityManager().getAbility(ab1Id) : null;
        Ability ab2 = ab2Id != null ? plugin.getAbilityManager().getAbility(ab2Id) : null;

        // If the new id has no registered ability, the raw id string is shown instead of a display
        // name.
        String newName = newAb != null ? newAb.getDisplayName() : newAbilityId;
        String ab1Name = ab1 != null ? ab1.getDisplayName() : "Slot 1";
        String ab2Name = ab2 != null ? ab2.getDisplayName() : "Slot 2";

        // Slot 1 Replacement Button
        ItemStack item1 = createItem(Material.LIME_WOOL,
                ChatColor.GREEN + "" + ChatColor.BOLD + "Replace Slot 1 (" + ab1Name + ")",
                List.of(
                        "",
                        ChatColor.GRAY + "Overwrite: " + ChatColor.RED + ab1Name + " (Active)",
                        ChatColor.GRAY + "With: " + ChatColor.GREEN + newName,
                        "",
                        ChatColor.YELLOW + "▶ Click to equip " + newName + " into Slot 1!"
                ));
        // getItemMeta returns a copy, so the tags must be written back with setItemMeta. Slot 1 is
        // tagged with replace_slot 1 plus the new ability id, so the item itself records which
        // choice it represents.
        ItemMeta m1 = item1.getItemMeta();
        if (m1 != null) {
            m1.getPersistentDataContainer().set(new NamespacedKey(plugin, "replace_slot"), PersistentDataType.INTEGER, 1);
            m1.getPersistentDataContainer().set(new NamespacedKey(plugin, "new_ability"), PersistentDataType.STRING, newAbilityId);
            item1.setItemMeta(m1);
        }
        inv.setItem(11, item1);

        // Slot 2 Replacement Button
        ItemStack item2 = createItem(Material.YELLOW_WOOL,
                ChatColor.GOLD + "" + ChatColor.BOLD + "Replace Slot 2 (" + ab2Name + ")",
                List.of(
                        "",
                        ChatColor.GRAY + "Overwrite: " + ChatColor.RED + ab2Name + " (Secondary)",
                        ChatColor.GRAY + "With: " + ChatColor.GREEN + newName,
                        "",
                        ChatColor.YELLOW + "▶ Click to store " + newName + " into Slot 2!"
                ));
        // The slot 2 button is tagged like slot 1, differing only in replace_slot being 2.
        ItemMeta m2 = item2.getItemMeta();
        if (m2 != null) {
            m2.getPersistentDataContainer().set(new NamespacedKey(plugin, "replace_slot"), PersistentDataType.INTEGER, 2);
            m2.getPersistentDataContainer().set(new NamespacedKey(plugin, "new_ability"), PersistentDataType.STRING, newAbilityId);
            item2.setItemMeta(m2);
        }
        inv.setItem(15, item2);

        // Points Compensation
        ItemStack pointsItem = createItem(Material.RED_WOOL,
                ChatColor.RED + "" + ChatColor.BOLD + "Decline & Claim Points",
                List.of(
                        "",
                        ChatColor.GRAY + "Keep both current abilities.",
                        ChatColor.GRAY + "Receive: " + ChatColor.GOLD + "+" + compensationPoints + " Dice Points",
                        "",
                        ChatColor.YELLOW + "▶ Click to claim " + compensationPoints + " points instead!"
                ));
        // The decline button stores the point amount under its own key and carries no ability id.
        ItemMeta pMeta = pointsItem.getItemMeta();
        if (pMeta != null) {
            pMeta.getPersistentDataContainer().set(new NamespacedKey(plugin, "decline_points"), PersistentDataType.INTEGER, compensationPoints);
            pointsItem.setItemMeta(pMeta);
        }
        inv.setItem(22, pointsItem);

        player.openInventory(inv);
    }

    /**
     * If the material yields no meta, the item is returned plain, with no name or lore.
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
