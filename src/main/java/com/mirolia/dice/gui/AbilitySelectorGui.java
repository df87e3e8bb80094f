/*
 * Builds and opens a 27-slot menu showing the player's two stored abilities. Slot 11 shows the
 * active ability and slot 15 the stored secondary one, with a barrier at 22. The stored ids and
 * last switch time come from the player's stats, and the ability details come from the ability
 * manager. A fixed five-minute switch cooldown decides whether the secondary panel shows remaining
 * time or a click prompt.
 */
package com.mirolia.dice.gui;

import com.mirolia.dice.MiroLia;
import com.mirolia.dice.abilities.Ability;
import com.mirolia.dice.stats.PlayerStats;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class AbilitySelectorGui {

    private final MiroLia plugin;

    public AbilitySelectorGui(MiroLia plugin) {
        this.plugin = plugin;
    }

    public void open(Player player) {
        GuiHolder holder = new GuiHolder();
        Inventory inv = Bukkit.createInventory(holder, 27,
                ChatColor.DARK_PURPLE + "" + ChatColor.BOLD + "DICE "
                        + ChatColor.DARK_GRAY + "| " + ChatColor.LIGHT_PURPLE + "Ability Management");
        holder.setInventory(inv);

        // With no stats the method returns before filling or opening anything. The inventory
        // created above is simply dropped and the player sees no menu.
        PlayerStats stats = plugin.getStatManager().getStats(player.getUniqueId());
        if (stats == null) return;

        ItemStack filler = createItem(Material.GRAY_STAINED_GLASS_PANE, " ", null);
        for (int i = 0; i < 27; i++) inv.setItem(i, filler);

        String ab1Id = stats.getStoredAbility1();
        String ab2Id = stats.getStoredAbility2();
        long lastSwitch = stats.getLastAbilitySwitchMs();

        // The cooldown is 5 × 60 × 1000 = 300000 ms. For example, a switch 60000 ms ago leaves
        // remaining = 240000. A switch time far in the past makes remaining negative.
        long cooldownMs = 5 * 60 * 1000L;
        long remaining = (lastSwitch + cooldownMs) - System.currentTimeMillis();

        // Ability 1 Panel
        if (ab1Id != null) {
            // If the id is set but no ability is registered under it, neither branch places an
            // item, so slot 11 keeps its filler pane.
            Ability ab1 = plugin.getAbilityManager().getAbility(ab1Id);
            if (ab1 != null) {
                List<String> lore = new ArrayList<>();
                lore.add("");
                lore.add(ChatColor.GRAY + ab1.getDescription());
                lore.add("");
                // Underscores in the tier's enum name are shown as hyphens.
                lore.add(ChatColor.GRAY + "Tier: " + ChatColor.RED + ab1.getTier().name().replace("_", "-"));
                lore.add(ChatColor.GRAY + "Cost: " + ChatColor.AQUA + ab1.getPointCost() + " pts");
                // Integer division truncates, so a 1500 ms cooldown is shown as 1s.
                lore.add(ChatColor.GRAY + "Cooldown: " + ChatColor.WHITE + (ab1.getCooldownMs() / 1000) + "s");
                lore.add("");
                lore.add(ChatColor.GREEN + "" + ChatColor.BOLD + "✦ CURRENTLY ACTIVE");

                inv.setItem(11, createItem(Material.ENDER_EYE,
                        ChatColor.LIGHT_PURPLE + "🔮 " + ab1.getDisplayName(),
                        lore));
            }
        } else {
            inv.setItem(11, createItem(Material.RED_STAINED_GLASS_PANE,
                    ChatColor.RED + "No Primary Ability",
                    List.of("", ChatColor.GRAY + "Roll a dice to unlock an ability.")));
        }

        // Ability 2 Panel
        if (ab2Id != null) {
            Ability ab2 = plugin.getAbilityManager().getAbility(ab2Id);
            if (ab2 != null) {
                List<String> lore = new ArrayList<>();
                lore.add("");
                lore.add(ChatColor.GRAY + ab2.getDescription());
                lore.add("");
                lore.add(ChatColor.GRAY + "Tier: " + ChatColor.RED + ab2.getTier().name().replace("_", "-"));
                lore.add(ChatColor.GRAY + "Cost: " + ChatColor.AQUA + ab2.getPointCost() + " pts");
                lore.add(ChatColor.GRAY + "Cooldown: " + ChatColor.WHITE + (ab2.getCooldownMs() / 1000) + "s");
                lore.add("");
                // remaining is split into minutes and seconds with truncation. For example, 125500
                // ms gives 125 s, which is shown as 2m 5s. Zero or negative remaining shows the
                // click prompt.
                if (remaining > 0) {
                    long secs = remaining / 1000;
                    long mins = secs / 60;
                    long remSecs = secs % 60;
                    lore.add(ChatColor.RED + "✖ Switch Cooldown: " + mins + "m " + remSecs + "s");
                } else {
                    lore.add(ChatColor.YELLOW + "▶ Click to set as ACTIVE ABILITY!");
                }

                inv.setItem(15, createItem(Material.ENDER_PEARL,
                        ChatColor.GOLD + "🔮 " + ab2.getDisplayName() + " (Stored)",
                        lore));
            }
        } else {
            // A null secondary id shows a locked pane telling the player how to fill the slot.
            inv.setItem(15, createItem(Material.RED_STAINED_GLASS_PANE,
                    ChatColor.RED + "Locked Secondary Slot",
                    List.of("", ChatColor.GRAY + "Roll another A-Rank or S-Rank dice",
                                ChatColor.GRAY + "to store a 2nd ability!")));
        }

        // The barrier has no lore and no persistent tag; only its name and slot identify it.
        inv.setItem(22, createItem(Material.BARRIER, ChatColor.RED + "Back to Stats", null));
        player.openInventory(inv);
    }

    /**
     * This matches the helper in the replace menu. Items whose material has no meta are returned
     * unnamed.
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
