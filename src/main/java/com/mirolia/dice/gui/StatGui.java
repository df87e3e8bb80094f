/*
 * Renders the 54-slot stats menu: a profile head, a fixed creator head, one upgrade item per stat,
 * the active ability and a close button. create builds the inventory and hands it to populate.
 * populate can also be called again on an existing inventory to redraw it in place. createStatItem
 * builds each stat item from the player's unlocked and active levels plus the StatManager's max
 * level and upgrade cost. The public slot constants and STAT_SLOTS tie each slot position to what
 * is drawn there.
 */
package com.mirolia.dice.gui;

import com.mirolia.dice.MiroLia;
import com.mirolia.dice.abilities.Ability;
import com.mirolia.dice.stats.PlayerStats;
import com.mirolia.dice.stats.StatManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class StatGui {

    /**
     * Public positions of the head, ability and close items; populate places those items at these
     * indices.
     */
    public static final int SLOT_HEAD           = 4;
    public static final int SLOT_ABILITY        = 40;
    public static final int SLOT_CLOSE          = 49;

    /**
     * Maps eleven inventory slots to the stat shown in each. Because the map is public and static,
     * the same table can turn a slot index back into a stat. Slots not listed here hold filler or
     * one of the fixed items.
     */
    public static final Map<Integer, PlayerStats.StatType> STAT_SLOTS = new HashMap<>();
    static {
        STAT_SLOTS.put(11, PlayerStats.StatType.ATTACK);
        STAT_SLOTS.put(13, PlayerStats.StatType.HEALTH);
        STAT_SLOTS.put(15, PlayerStats.StatType.TOUGHNESS);
        STAT_SLOTS.put(20, PlayerStats.StatType.SMITE);
        STAT_SLOTS.put(22, PlayerStats.StatType.LUCK);
        STAT_SLOTS.put(24, PlayerStats.StatType.KNOCKBACK_RESISTANCE);
        STAT_SLOTS.put(28, PlayerStats.StatType.SPEED);
        STAT_SLOTS.put(29, PlayerStats.StatType.MINING);
        STAT_SLOTS.put(31, PlayerStats.StatType.JUMP_BOOST);
        STAT_SLOTS.put(33, PlayerStats.StatType.FALL_RESISTANCE);
        STAT_SLOTS.put(34, PlayerStats.StatType.AMPHIBIAN);
    }

    private final MiroLia plugin;

    public StatGui(MiroLia plugin) { this.plugin = plugin; }

    public Inventory create(Player player) {
        GuiHolder holder = new GuiHolder();
        Inventory inv = Bukkit.createInventory(holder, 54, ChatColor.DARK_PURPLE + "" + ChatColor.BOLD + "DICE " + ChatColor.DARK_GRAY + "| " + ChatColor.GRAY + "Stats");
        holder.setInventory(inv);
        // If populate finds no stats it returns early, so create hands back an inventory with
        // every slot empty.
        populate(inv, player);
        return inv;
    }

    @SuppressWarnings("null")
    public void populate(Inventory inv, Player player) {
        StatManager sm = plugin.getStatManager();
        PlayerStats stats = sm.getStats(player.getUniqueId());
        // Returns before touching the inventory, leaving whatever it already held.
        if (stats == null) return;

        ItemStack filler = createItem(Material.GRAY_STAINED_GLASS_PANE, " ", null);
        // All 54 slots are reset to filler first so a redraw clears stale items; every later
        // setItem overwrites one of these panes.
        for (int i = 0; i < 54; i++) inv.setItem(i, filler);

        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta skullMeta = (SkullMeta) head.getItemMeta();
        if (skullMeta != null) {
            skullMeta.setOwningPlayer(player);
            skullMeta.setDisplayName(ChatColor.LIGHT_PURPLE + "" + ChatColor.BOLD + "Your Dice Profile");
            List<String> headLore = new ArrayList<>();
            headLore.add("");
            headLore.add(ChatColor.GRAY + "Unspent Points: " + ChatColor.AQUA + "" + ChatColor.BOLD + stats.getUnspentPoints());
            headLore.add(ChatColor.GRAY + "Total Stat Levels: " + ChatColor.WHITE + stats.getTotalLevels());
            headLore.add("");

            // An ability id that the AbilityManager cannot resolve shows as "Unknown" here, while
            // the ability slot further down stays filler.
            if (stats.getActiveAbility() != null) {
                Ability ab = plugin.getAbilityManager().getAbility(stats.getActiveAbility());
                headLore.add(ChatColor.GRAY + "Active Ability: " + ChatColor.RED + (ab != null ? ab.getDisplayName() : "Unknown"));
            } else {
                headLore.add(ChatColor.GRAY + "Active Ability: " + ChatColor.DARK_GRAY + "None");
            }
            skullMeta.setLore(headLore);
            head.setItemMeta(skullMeta);
        }
        inv.setItem(SLOT_HEAD, head);

        // Creator Head
        ItemStack creatorHead = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta creatorMeta = (SkullMeta) creatorHead.getItemMeta();
        if (creatorMeta != null) {
            // The skin comes from an offline player looked up by name. This head goes in slot 45,
            // which has no slot constant.
            creatorMeta.setOwningPlayer(Bukkit.getOfflinePlayer("DiceMaker")); 
            creatorMeta.setDisplayName(ChatColor.LIGHT_PURPLE + "" + ChatColor.BOLD + "Creator: DiceMaker");
            creatorMeta.setLore(List.of(ChatColor.DARK_PURPLE + "Discord: dicemaker_contact"));
            creatorHead.setItemMeta(creatorMeta);
        }
        inv.setItem(45, creatorHead);

        // The HashMap's iteration order does not matter, because each stat goes to its own fixed
        // slot.
        for (Map.Entry<Integer, PlayerStats.StatType> entry : STAT_SLOTS.entrySet()) {
            inv.setItem(entry.getKey(), createStatItem(entry.getValue(), stats, sm));
        }

        // Ability Display
        if (stats.getActiveAbility() != null) {
            Ability ab = plugin.getAbilityManager().getAbility(stats.getActiveAbility());
            // A null lookup leaves slot 40 as filler, since there is no else branch here.
            if (ab != null) {
                List<String> abLore = new ArrayList<>();
                abLore.add("");
                abLore.add(ChatColor.GRAY + ab.getDescription());
                abLore.add("");
                abLore.add(ChatColor.GRAY + "Tier: " + ChatColor.RED + ab.getTier().name().replace("_", "-"));
                abLore.add(ChatColor.GRAY + "Cost per use: " + ChatColor.AQUA + ab.getPointCost() + " pts");
                // Integer division truncates: 2500 ms shows as "2s", and anything under 1000 ms
                // shows as "0s".
                abLore.add(ChatColor.GRAY + "Cooldown: " + ChatColor.WHITE + ab.getCooldownMs() / 1000 + "s");
                abLore.add("");
                abLore.add(ChatColor.DARK_GRAY + "Sneak + Right-click to activate");
                
                inv.setItem(SLOT_ABILITY, createItem(Material.ENDER_EYE, ChatColor.LIGHT_PURPLE + "🔮 " + ab.getDisplayName(), abLore));
            }
        } else {
            inv.setItem(SLOT_ABILITY, createItem(Material.ENDER_EYE, ChatColor.DARK_GRAY + "🔮 No Ability", List.of("", ChatColor.DARK_GRAY + "Roll an A-Rank or S-Rank", ChatColor.DARK_GRAY + "dice to unlock an ability!")));
        }

        // Close Button
        inv.setItem(SLOT_CLOSE, createItem(Material.BARRIER, ChatColor.RED + "Close", null));
    }

    @SuppressWarnings("null")
    private ItemStack createStatItem(PlayerStats.StatType type, PlayerStats stats, StatManager sm) {
        // These switch expressions have no default, so they must list every StatType. Adding a
        // constant to the enum breaks compilation until each switch gains a case.
        Material mat = switch (type) {
            case ATTACK               -> Material.IRON_SWORD;
            case HEALTH               -> Material.RED_DYE;
            case TOUGHNESS            -> Material.IRON_CHESTPLATE;
            case SMITE                -> Material.GOLDEN_SWORD;
            case LUCK                 -> Material.RABBIT_FOOT;
            case KNOCKBACK_RESISTANCE -> Material.ANVIL;
            case SPEED                -> Material.FEATHER;
            case MINING               -> Material.GOLDEN_PICKAXE;
            case JUMP_BOOST           -> Material.RABBIT_HIDE;
            case FALL_RESISTANCE      -> Material.HAY_BLOCK;
            case AMPHIBIAN            -> Material.HEART_OF_THE_SEA;
        };

        String name = switch (type) {
            case ATTACK               -> ChatColor.GOLD   + "⚔ Attack Damage";
            case HEALTH               -> ChatColor.RED    + "❤ Max Health";
            case TOUGHNESS            -> ChatColor.GRAY   + "🛡 Toughness";
            case SMITE                -> ChatColor.YELLOW + "☠ Smite";
            case LUCK                 -> ChatColor.GREEN  + "🍀 Luck";
            case KNOCKBACK_RESISTANCE -> ChatColor.DARK_GRAY + "🧱 Knockback Resist";
            case SPEED                -> ChatColor.GREEN  + "🏃 Movement Speed";
            case MINING               -> ChatColor.YELLOW + "⛏ Mining Speed";
            case JUMP_BOOST           -> ChatColor.AQUA   + "⬆ Jump Boost";
            case FALL_RESISTANCE      -> ChatColor.GOLD   + "🪂 Fall Resistance";
            case AMPHIBIAN            -> ChatColor.BLUE   + "🔱 Amphibian";
        };

        int unlockedLevel = stats.getUnlockedLevel(type);
        int activeLevel   = stats.getActiveLevel(type);
        int maxLevel      = sm.getMaxLevel(type);
        // The cost is for upgrading from the current unlocked level. It is computed even when the
        // stat is maxed, but only shown when it is not.
        int cost          = sm.getUpgradeCost(type, unlockedLevel);
        // An unlocked level at or above the StatManager's max counts as maxed, e.g. 5 of 5.
        boolean maxed     = unlockedLevel >= maxLevel;
        // With 5 unspent points and a cost of 8, the cost shows in red with "Not enough points";
        // with 8 or more points it shows in green.
        boolean canAfford = stats.getUnspentPoints() >= cost;

        // Per-level gain descriptions
        String gainDesc = switch (type) {
            case ATTACK               -> "+0.5 Attack Damage";
            case HEALTH               -> "+2.0 Max HP (1 Heart)";
            case TOUGHNESS            -> "+1.0 Armor Toughness";
            case SMITE                -> "+0.5 Extra Damage to Mobs";
            case LUCK                 -> "+1 Fortune/Looting Level";
            case KNOCKBACK_RESISTANCE -> "+5% Knockback Resistance";
            case SPEED                -> "+5% Movement Speed";
            case MINING               -> "+0.2 Mining Speed / Haste";
            case JUMP_BOOST           -> "+0.5 Jump Height";
            case FALL_RESISTANCE      -> "+5% Fall Damage Reduction";
            case AMPHIBIAN            -> "Water Breathing & Swim Speed";
        };

        List<String> lore = new ArrayList<>();
        lore.add("");
        lore.add(ChatColor.DARK_AQUA + "Gain per Level: " + ChatColor.WHITE + gainDesc); 
        lore.add(ChatColor.GRAY + "Unlocked Level: " + ChatColor.WHITE + unlockedLevel + ChatColor.DARK_GRAY + " / " + maxLevel);
        lore.add(ChatColor.GRAY + "Active Level: " + ChatColor.GREEN + activeLevel);
        lore.add("");

        if (maxed) {
            lore.add(ChatColor.GOLD + "" + ChatColor.BOLD + "✦ MAXED OUT");
        } else {
            String costColor = canAfford ? ChatColor.GREEN.toString() : ChatColor.RED.toString();
            lore.add(ChatColor.GRAY + "Upgrade Cost: " + costColor + cost + " pts");
            lore.add("");
            lore.add(canAfford ? ChatColor.GREEN + "▶ Left-Click to upgrade!" : ChatColor.RED + "✖ Not enough points");
        }

        // The right-click hint appears whenever at least one level is unlocked, whether or not the
        // stat is maxed.
        if (unlockedLevel > 0) {
            lore.add(ChatColor.YELLOW + "▶ Right-Click to toggle active level down");
        }

        ItemStack item = createItem(mat, name, lore);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_ENCHANTS);
            // A glint marks a stat running at its full unlocked level. HIDE_ENCHANTS hides the
            // Unbreaking enchant from the tooltip, so only the glow shows. Level 0 never glows,
            // even though active and unlocked are then equal.
            if (activeLevel > 0 && activeLevel == unlockedLevel) {
                meta.addEnchant(Enchantment.UNBREAKING, 1, true);
            }
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Unlike QuestGui's helper, this one adds no item flags; createStatItem adds them itself where
     * it needs them.
     */
    private ItemStack createItem(Material mat, String name, List<String> lore) {
        ItemStack item = new ItemStack(mat);
        @SuppressWarnings("null")
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            if (lore != null) meta.setLore(lore);
            item.setItemMeta(meta);
        }
        return item;
    }
}
