/*
 * Builds and opens a 27-slot inventory that introduces the first trial: every slot gets a blank
 * black pane, the quest description goes in the top middle slot, and two accept buttons sit in the
 * bottom row. A fresh GuiHolder owns the inventory and receives it right after creation. Nothing
 * here handles clicks; it only lays out the items and opens the view.
 */
package com.mirolia.dice.gui;

import com.mirolia.dice.MiroLia;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class XIntroGui {

    private final MiroLia plugin;

    public XIntroGui(MiroLia plugin) {
        this.plugin = plugin;
    }

    public void open(Player player) {
        GuiHolder holder = new GuiHolder();
        Inventory inv = Bukkit.createInventory(holder, 27,
                ChatColor.DARK_RED + "" + ChatColor.BOLD + "X " + ChatColor.DARK_GRAY + "| " + ChatColor.RED + "The Trial Begins");
        // The holder has to exist before createInventory can take it as owner, so it is only given
        // the inventory afterwards.
        holder.setInventory(inv);

        // The filler goes into all 27 slots first, so the later setItem calls at 4, 20 and 24
        // overwrite it there; the single-space name leaves the pane's tooltip blank.
        ItemStack filler = createItem(Material.BLACK_STAINED_GLASS_PANE, " ", null);
        for (int i = 0; i < 27; i++) inv.setItem(i, filler);

        ItemStack questItem = createItem(Material.CRAFTING_TABLE,
                ChatColor.DARK_RED + "" + ChatColor.BOLD + "Initiation Trial: Obtain Crafting Table",
                List.of("",
                        ChatColor.RED + "\"Welcome to my game, mortal.\"",
                        ChatColor.GRAY + "I am X. The die has been cast, and your destiny is bound.",
                        ChatColor.GRAY + "Your first trial is simple:",
                        "",
                        ChatColor.YELLOW + "✦ Obtain 1 Crafting Table",
                        "",
                        ChatColor.GRAY + "Accept your fate. Complete the trial to earn your first Dice!"
                ));
        inv.setItem(4, questItem);

        // Both buttons have the same name and differ only in their lore line, so they look the
        // same in the bottom row.
        ItemStack accept1 = createItem(Material.LIME_WOOL,
                ChatColor.GREEN + "" + ChatColor.BOLD + "ACCEPT TRIAL OF X",
                List.of("", ChatColor.GRAY + "Begin your trial!"));
        ItemStack accept2 = createItem(Material.LIME_WOOL,
                ChatColor.GREEN + "" + ChatColor.BOLD + "ACCEPT TRIAL OF X",
                List.of("", ChatColor.GRAY + "There is no turning back."));
        inv.setItem(20, accept1);
        inv.setItem(24, accept2);

        player.openInventory(inv);
    }

    /**
     * If the material yields no meta, the item comes back as a plain stack. A null lore leaves
     * lore unset. The flags hide attribute and enchantment lines from the tooltip.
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
