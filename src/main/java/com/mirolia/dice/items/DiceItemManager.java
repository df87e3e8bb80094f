/*
 * Creates the three tiers of dice item and reads them back. Each tier fixes a material, a display
 * name, lore, an optional enchantment glint and custom model data. The tier name is written into
 * the item's persistent data under "dice_tier", plus an optional ability id under "dice_ability".
 * isDice and getTier rely only on that tag, not on material or name, so a renamed or re-skinned
 * item still counts as a dice and a plain item of the same material does not.
 */
package com.mirolia.dice.items;

import com.mirolia.dice.MiroLia;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class DiceItemManager {

    public enum DiceTier {
        NORMAL,
        A_RANK,
        S_RANK
    }

    private final MiroLia plugin;
    /**
     * The presence of a string under this key is the sole test isDice uses.
     */
    private final NamespacedKey tierKey;
    private final NamespacedKey abilityKey;

    public DiceItemManager(MiroLia plugin) {
        this.plugin = plugin;
        this.tierKey = new NamespacedKey(plugin, "dice_tier");
        this.abilityKey = new NamespacedKey(plugin, "dice_ability");
    }

    /**
     * Same as the three-argument overload, but no ability id is stored on the item.
     */
    public ItemStack createDice(DiceTier tier, int amount) {
        return createDice(tier, null, amount);
    }

    /**
     * tier must be non-null, since each switch would throw on null. All three materials are
     * ordinary items, so getItemMeta returns a meta here and it is used without a null check.
     */
    public ItemStack createDice(DiceTier tier, String abilityId, int amount) {
        Material mat = switch (tier) {
            case NORMAL -> Material.CLAY_BALL;
            case A_RANK -> Material.PRISMARINE_SHARD;
            case S_RANK -> Material.NETHER_STAR;
        };

        ItemStack item = new ItemStack(mat, amount);
        ItemMeta meta = item.getItemMeta();

        String name = switch (tier) {
            case NORMAL -> ChatColor.WHITE + "✦ " + ChatColor.GRAY + "Dice";
            case A_RANK -> ChatColor.GOLD + "✦ " + ChatColor.YELLOW + "A-Rank Dice";
            case S_RANK -> ChatColor.DARK_RED + "✦ " + ChatColor.RED + "S-Rank Dice";
        };
        meta.setDisplayName(name);

        List<String> lore = new ArrayList<>();
        lore.add("");
        switch (tier) {
            case NORMAL -> {
                lore.add(ChatColor.GRAY + "A mysterious cube...");
                lore.add(ChatColor.GRAY + "Right-click to roll for " + ChatColor.AQUA + "Dice Points");
            }
            case A_RANK -> {
                lore.add(ChatColor.GOLD + "A rare golden die!");
                lore.add(ChatColor.GRAY + "Right-click to roll for an " + ChatColor.YELLOW + "A-Rank Ability");
                lore.add(ChatColor.GRAY + "or bonus " + ChatColor.AQUA + "Dice Points!");
            }
            case S_RANK -> {
                lore.add(ChatColor.RED + "An extraordinarily rare die!");
                lore.add(ChatColor.GRAY + "Right-click to acquire a " + ChatColor.RED + "powerful S-Rank Ability!");
            }
        }
        lore.add("");
        // The enum name with underscores turned into hyphens, e.g. A_RANK becomes "A-RANK Tier".
        lore.add(ChatColor.DARK_GRAY + "⟐ " + tier.name().replace("_", "-") + " Tier");

        meta.setLore(lore);

        if (tier != DiceTier.NORMAL) {
            meta.addEnchant(Enchantment.UNBREAKING, 1, true);
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        }

        // Values come from the plugin config, with built-in defaults when a key is missing, e.g.
        // an S_RANK dice falls back to 982003.
        int customModelDataId = switch (tier) {
            case NORMAL -> plugin.getConfig().getInt("custom-model-data.normal-dice", 982001);
            case A_RANK -> plugin.getConfig().getInt("custom-model-data.a-rank-dice", 982002);
            case S_RANK -> plugin.getConfig().getInt("custom-model-data.s-rank-dice", 982003);
        };
        String customModelStr = switch (tier) {
            case NORMAL -> "dice_normal";
            case A_RANK -> "dice_arank";
            case S_RANK -> "dice_srank";
        };
        // The string id is preferred where the server supports it. The numeric id is used
        // otherwise.
        applyCustomModelData(meta, customModelDataId, customModelStr);
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);

        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        // The exact enum constant name is stored so getTier can turn it back with valueOf.
        pdc.set(tierKey, PersistentDataType.STRING, tier.name());
        if (abilityId != null) {
            pdc.set(abilityKey, PersistentDataType.STRING, abilityId);
        }

        item.setItemMeta(meta);
        return item;
    }

    /**
     * Only checks that the key is present. The stored value is not validated, so an item can pass
     * here and still get null from getTier.
     */
    public boolean isDice(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return false;
        PersistentDataContainer pdc = item.getItemMeta().getPersistentDataContainer();
        return pdc.has(tierKey, PersistentDataType.STRING);
    }

    public DiceTier getTier(ItemStack item) {
        if (!isDice(item)) return null;
        PersistentDataContainer pdc = item.getItemMeta().getPersistentDataContainer();
        String val = pdc.get(tierKey, PersistentDataType.STRING);
        // A stored string that matches no constant yields null rather than an exception.
        try {
            return DiceTier.valueOf(val);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Works on any item, not just dice. It returns null when the key is absent.
     */
    public String getAbilityId(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return null;
        PersistentDataContainer pdc = item.getItemMeta().getPersistentDataContainer();
        return pdc.get(abilityKey, PersistentDataType.STRING);
    }

    /**
     * Accepts any case and hyphens, e.g. "a-rank" becomes "A_RANK" and maps to A_RANK. Unknown
     * text gives null, and input must be non-null.
     */
    public DiceTier parseTier(String input) {
        try {
            return DiceTier.valueOf(input.toUpperCase().replace("-", "_"));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private String formatAbilityName(String id) {
        String[] parts = id.split("_");
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (!sb.isEmpty()) sb.append(" ");
            sb.append(Character.toUpperCase(part.charAt(0)))
                    .append(part.substring(1));
        }
        return sb.toString();
    }

    /**
     * Reflection lets the same code run on servers whose ItemMeta has no
     * getCustomModelDataComponent. When the component exists and is non-null, its strings are set
     * to the single stringId, and it is written back through the first public method named
     * setCustomModelDataComponent. In that case the numeric id is not applied. A missing getter
     * throws, is logged and falls through to the numeric id. A null component falls through
     * without logging.
     */
    public static void applyCustomModelData(ItemMeta meta, int numericId, String stringId) {
        try {
            // Check if CustomModelDataComponent is supported on this server version
            java.lang.reflect.Method getCmdCompMethod = meta.getClass().getMethod("getCustomModelDataComponent");
            Object cmdComp = getCmdCompMethod.invoke(meta);
            if (cmdComp != null) {
                java.lang.reflect.Method setStringsMethod = cmdComp.getClass().getMethod("setStrings", List.class);
                setStringsMethod.invoke(cmdComp, List.of(stringId));

                // Set it back
                for (java.lang.reflect.Method m : meta.getClass().getMethods()) {
                    if (m.getName().equals("setCustomModelDataComponent")) {
                        m.invoke(meta, cmdComp);
                        return;
                    }
                }
                return;
            }
        } catch (Throwable t) {
            org.bukkit.Bukkit.getLogger().warning("[Dice] CustomModelDataComponent error: " + t.getMessage());
        }
        // Fallback to the numeric custom model data
        meta.setCustomModelData(numericId);
    }
}
