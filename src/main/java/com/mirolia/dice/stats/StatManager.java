/*
 * Turns each online player's PlayerStats into game effects and sells stat upgrades for points.
 * Records are loaded through the data access object on join, kept in a UUID-keyed cache while the
 * player is online, and saved on quit when dirty; the other methods read that cache and do nothing
 * for players missing from it. applyStats pushes active levels onto attribute modifiers and potion
 * effects and must be rerun after any level change, as upgradeStat and toggleActiveLevel do.
 * Smite, fall resistance and luck act instead in event handlers. Per-stat tuning is read from the
 * plugin config once, at construction.
 */
package com.mirolia.dice.stats;

import com.mirolia.dice.MiroLia;
import com.mirolia.dice.data.PlayerDataDAO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class StatManager implements Listener {

    /**
     * Per-stat tuning: three cost terms for getUpgradeCost, the level cap, and the amount each
     * active level adds.
     */
    private record StatConfig(int baseCost, int costScale, double quadScale, int maxLevel, double perLevel) {}

    private final MiroLia plugin;
    private final PlayerDataDAO dao;
    private final Map<UUID, PlayerStats> cache = new ConcurrentHashMap<>();
    private final Map<PlayerStats.StatType, StatConfig> statConfigs = new EnumMap<>(PlayerStats.StatType.class);

    public StatManager(MiroLia plugin, PlayerDataDAO dao) {
        this.plugin = plugin;
        this.dao = dao;
        loadConfig();
    }

    /**
     * Reads the section stats.<lowercase type name>, e.g. stats.fall_resistance. Missing keys
     * inside a present section, and whole missing sections, take the defaults 5, 3, 0.2, 10 and
     * 1.0. Every StatType gets an entry, so statConfigs.get never returns null later.
     */
    private void loadConfig() {
        FileConfiguration c = plugin.getConfig();
        for (PlayerStats.StatType type : PlayerStats.StatType.values()) {
            String path = "stats." + type.name().toLowerCase();
            if (c.contains(path)) {
                statConfigs.put(type, new StatConfig(
                        c.getInt(path + ".base-cost", 5),
                        c.getInt(path + ".cost-scale", 3),
                        c.getDouble(path + ".quad-scale", 0.2),
                        c.getInt(path + ".max-level", 10),
                        c.getDouble(path + ".per-level", 1.0)
                ));
            } else {
                statConfigs.put(type, new StatConfig(5, 3, 0.2, 10, 1.0));
            }
        }
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // The callback sets the username, which marks the record dirty, then caches the record
        // before applyStats, since applyStats and applyAttribute look it up in the cache. If an
        // active ability is set, the player is also given its orb.
        dao.loadPlayer(player.getUniqueId(), stats -> {
            stats.setUsername(player.getName());
            cache.put(player.getUniqueId(), stats);
            applyStats(player);
            if (stats.getActiveAbility() != null) {
                plugin.getAbilityManager().giveOrb(player, stats.getActiveAbility());
            }
        });
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();
        // Removing the record first means the player has no cached record once the save starts;
        // clean records are dropped without saving.
        PlayerStats stats = cache.remove(uuid);
        if (stats != null && stats.isDirty()) {
            dao.savePlayer(stats);
        }
    }

    public void applyStats(Player player) {
        PlayerStats stats = getStats(player.getUniqueId());
        if (stats == null) return;

        // Each call replaces this plugin's modifier for one stat, so applyStats can run repeatedly
        // without stacking bonuses.
        applyAttribute(player, Attribute.MAX_HEALTH, PlayerStats.StatType.HEALTH);
        applyAttribute(player, Attribute.MOVEMENT_SPEED, PlayerStats.StatType.SPEED);
        applyAttribute(player, Attribute.ATTACK_DAMAGE, PlayerStats.StatType.ATTACK);
        applyAttribute(player, Attribute.ARMOR_TOUGHNESS, PlayerStats.StatType.TOUGHNESS);
        applyAttribute(player, Attribute.KNOCKBACK_RESISTANCE, PlayerStats.StatType.KNOCKBACK_RESISTANCE);

        // Use the attribute where the server has it, otherwise fall back to a potion effect
        try {
            @SuppressWarnings("deprecation")
            Attribute miningAttr = Attribute.valueOf("PLAYER_BLOCK_BREAK_SPEED");
            applyAttribute(player, miningAttr, PlayerStats.StatType.MINING);
            // Clears any Haste left from the fallback path so the attribute and the effect never
            // apply together.
            player.removePotionEffect(PotionEffectType.HASTE);
        } catch (IllegalArgumentException e) {
            player.removePotionEffect(PotionEffectType.HASTE);
            // Potion fallback: the amplifier is level / 3 capped at 3, so levels 1-2 give Haste I,
            // level 7 gives amplifier 2 (Haste III) and level 9 or more gives Haste IV. The
            // endless duration lasts until the next applyStats removes it.
            int mLevel = stats.getActiveLevel(PlayerStats.StatType.MINING);
            if (mLevel > 0) player.addPotionEffect(new PotionEffect(PotionEffectType.HASTE, Integer.MAX_VALUE, Math.min(mLevel / 3, 3), true, false, false));
        }

        try {
            @SuppressWarnings("deprecation")
            Attribute jumpAttr = Attribute.valueOf("PLAYER_JUMP_STRENGTH");
            applyAttribute(player, jumpAttr, PlayerStats.StatType.JUMP_BOOST);
            player.removePotionEffect(PotionEffectType.JUMP_BOOST);
        } catch (IllegalArgumentException e) {
            player.removePotionEffect(PotionEffectType.JUMP_BOOST);
            int jLevel = stats.getActiveLevel(PlayerStats.StatType.JUMP_BOOST);
            // Jump fallback: the amplifier is level / 2 capped at 2, so level 3 gives amplifier 1.
            if (jLevel > 0) player.addPotionEffect(new PotionEffect(PotionEffectType.JUMP_BOOST, Integer.MAX_VALUE, Math.min(jLevel / 2, 2), true, false, false));
        }

        // Water breathing starts at level 1 and dolphin's grace is added from level 3; both are
        // removed first, so a lowered level takes them away.
        int amphLevel = stats.getActiveLevel(PlayerStats.StatType.AMPHIBIAN);
        player.removePotionEffect(PotionEffectType.WATER_BREATHING);
        player.removePotionEffect(PotionEffectType.DOLPHINS_GRACE);
        if (amphLevel > 0) {
            player.addPotionEffect(new PotionEffect(PotionEffectType.WATER_BREATHING, Integer.MAX_VALUE, 0, true, false, false));
            if (amphLevel >= 3) player.addPotionEffect(new PotionEffect(PotionEffectType.DOLPHINS_GRACE, Integer.MAX_VALUE, 0, true, false, false));
        }

        // Lowering the health stat shrinks the maximum, so current health is trimmed down to the
        // new cap.
        if (player.getHealth() > player.getAttribute(Attribute.MAX_HEALTH).getValue()) {
            player.setHealth(player.getAttribute(Attribute.MAX_HEALTH).getValue());
        }
    }

    /**
     * Strips every max-health modifier, not just this plugin's, resets the base to 20, then
     * reapplies stat bonuses on top.
     */
    public void resetPlayerBaseHealth(Player player) {
        AttributeInstance inst = player.getAttribute(Attribute.MAX_HEALTH);
        if (inst != null) {
            new ArrayList<>(inst.getModifiers()).forEach(inst::removeModifier);
            inst.setBaseValue(20.0);
        }
        applyStats(player);
    }

    private void applyAttribute(Player player, Attribute attribute, PlayerStats.StatType type) {
        AttributeInstance inst = player.getAttribute(attribute);
        if (inst == null) return;

        // The key is stat_<lowercase type> under this plugin's namespace, one per stat, and is
        // used to find and remove the previous modifier.
        NamespacedKey key = new NamespacedKey(plugin, "stat_" + type.name().toLowerCase());
        inst.getModifiers().stream().filter(m -> m.getKey().equals(key)).forEach(inst::removeModifier);

        PlayerStats stats = getStats(player.getUniqueId());
        int activeLvl = stats != null ? stats.getActiveLevel(type) : 0;
        // Flat bonus of active level times perLevel: HEALTH at level 3 with the default 1.0 adds 3
        // to max health. At zero no modifier is added, so the stat's bonus stays removed.
        double amount = activeLvl * statConfigs.get(type).perLevel();

        if (amount > 0) {
            inst.addModifier(new AttributeModifier(key, amount, AttributeModifier.Operation.ADD_NUMBER));
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onEntityDamage(EntityDamageByEntityEvent event) {
        // Smite adds damage only when a cached player hits a non-player entity; the bonus is flat,
        // level times perLevel, so level 4 at the default adds 4.
        if (event.getDamager() instanceof Player damager) {
            PlayerStats stats = getStats(damager.getUniqueId());
            if (stats != null && !(event.getEntity() instanceof Player)) {
                int smiteLvl = stats.getActiveLevel(PlayerStats.StatType.SMITE);
                if (smiteLvl > 0) {
                    double extraDamage = smiteLvl * statConfigs.get(PlayerStats.StatType.SMITE).perLevel();
                    event.setDamage(event.getDamage() + extraDamage);
                }
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onFallDamage(EntityDamageEvent event) {
        if (event.getCause() == EntityDamageEvent.DamageCause.FALL && event.getEntity() instanceof Player player) {
            PlayerStats stats = getStats(player.getUniqueId());
            if (stats != null) {
                int fallResistLvl = stats.getActiveLevel(PlayerStats.StatType.FALL_RESISTANCE);
                if (fallResistLvl > 0) {
                    // perLevel is read as a percent here: level 5 at the default 1.0 cuts a
                    // 10-damage fall to 9.5, and any total of 100 or more cancels the fall damage
                    // outright.
                    double reductionPct = fallResistLvl * statConfigs.get(PlayerStats.StatType.FALL_RESISTANCE).perLevel();
                    if (reductionPct >= 100) {
                        event.setCancelled(true);
                    } else {
                        event.setDamage(event.getDamage() * (1.0 - (reductionPct / 100.0)));
                    }
                }
            }
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        Block block = event.getBlock();
        // Blocks with dice_placed metadata get no luck roll, and neither do container-like blocks,
        // matched by material name or by block state.
        if (block.hasMetadata("dice_placed")) return;
        
        String matName = block.getType().name();
        if (matName.contains("SHULKER_BOX") || matName.contains("CHEST") || matName.contains("BARREL") || 
            matName.contains("HOPPER") || matName.contains("DISPENSER") || matName.contains("DROPPER") || 
            matName.contains("FURNACE") || matName.contains("CRAFTER") || block.getState() instanceof Container) {
            return;
        }

        Player player = event.getPlayer();
        PlayerStats stats = getStats(player.getUniqueId());
        if (stats == null) return;

        int luckLvl = stats.getActiveLevel(PlayerStats.StatType.LUCK);
        if (luckLvl > 0) {
            // The chance is 10 percent per level, so level 3 rolls 30 percent and level 10 or more
            // always succeeds. On success, the drops the held tool would get are computed again
            // and only the raw ore and mineral items among them are dropped a second time.
            if (Math.random() < (luckLvl * 0.10)) { 
                for (ItemStack drop : block.getDrops(player.getInventory().getItemInMainHand())) {
                    Material type = drop.getType();
                    if (isRawOreOrMineral(type)) block.getWorld().dropItemNaturally(block.getLocation(), drop);
                }
            }
        }
    }

    private boolean isRawOreOrMineral(Material mat) {
        return mat == Material.COAL || mat == Material.RAW_IRON || mat == Material.RAW_COPPER ||
               mat == Material.RAW_GOLD || mat == Material.DIAMOND || mat == Material.EMERALD ||
               mat == Material.LAPIS_LAZULI || mat == Material.REDSTONE || mat == Material.QUARTZ ||
               mat == Material.ANCIENT_DEBRIS || mat == Material.AMETHYST_SHARD;
    }

    /**
     * Cost of going from currentUnlockedLevel to the next level: base + level*costScale +
     * floor(level squared * quadScale). With the defaults at level 4 this is 5 + 12 + floor(3.2) =
     * 20; at level 0 it is just 5.
     */
    public int getUpgradeCost(PlayerStats.StatType type, int currentUnlockedLevel) {
        StatConfig c = statConfigs.get(type);
        double quad = Math.floor(currentUnlockedLevel * currentUnlockedLevel * c.quadScale());
        return (int) (c.baseCost() + (currentUnlockedLevel * c.costScale()) + quad);
    }

    public int getMaxLevel(PlayerStats.StatType type) {
        return statConfigs.get(type).maxLevel();
    }

    /**
     * Returns false when the player is not cached, the stat is at its cap, or points fall short.
     * The cost is taken before the level is raised, and setUnlockedLevel also lifts the active
     * level.
     */
    public boolean upgradeStat(Player player, PlayerStats.StatType type) {
        PlayerStats stats = getStats(player.getUniqueId());
        if (stats == null) return false;

        int currentLvl = stats.getUnlockedLevel(type);
        int maxLvl = getMaxLevel(type);
        if (currentLvl >= maxLvl) return false;

        int cost = getUpgradeCost(type, currentLvl);
        if (stats.spendPoints(cost)) {
            stats.setUnlockedLevel(type, currentLvl + 1);
            applyStats(player);
            return true;
        }
        return false;
    }

    public void toggleActiveLevel(Player player, PlayerStats.StatType type) {
        PlayerStats stats = getStats(player.getUniqueId());
        if (stats == null) return;

        int maxUnlocked = stats.getUnlockedLevel(type);
        // A stat that was never unlocked cannot be toggled.
        if (maxUnlocked == 0) return;

        // Step down one level, wrapping from 0 back to the highest unlocked level
        int currentActive = stats.getActiveLevel(type);
        int nextActive = currentActive - 1;
        // With 3 unlocked, the active level cycles 3, 2, 1, 0 and back to 3.
        if (nextActive < 0) {
            nextActive = maxUnlocked;
        }
        stats.setActiveLevel(type, nextActive);
        applyStats(player);
    }

    public PlayerStats getStats(UUID uuid) { return cache.get(uuid); }
    /**
     * Live view of the cache, so it reflects later joins and quits.
     */
    public Collection<PlayerStats> getAllStats() { return cache.values(); }
    public void saveAll() { dao.saveAllDirty(cache.values()); }
    public void saveAllSync() { dao.saveAllDirtySync(cache.values()); }
    /**
     * Blocking load that caches the record without the join callback's steps; this method neither
     * applies stats nor gives an orb.
     */
    public void loadAndCache(Player player) {
        PlayerStats stats = dao.loadPlayerSync(player.getUniqueId());
        stats.setUsername(player.getName());
        cache.put(player.getUniqueId(), stats);
    }
    public void putStats(UUID uuid, PlayerStats stats) { cache.put(uuid, stats); }
}
