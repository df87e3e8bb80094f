/*
 * Tracks per-player dice quests. Quest definitions are parsed from the plugin config into one
 * initiation quest and five pools, and each player's active quests live in activeQuests as id
 * mapped to {progress, target}. Event hooks call the increment methods or scanPlayerInventory, and
 * these reach completeQuest once progress hits the target. completeQuest updates PlayerStats,
 * gives the reward dice, removes the entry and schedules assignNextQuest one second later, which
 * refills up to three quests based on rank thresholds. Storage reads and writes go through
 * PlayerDataDAO on async tasks. The constructor runs loadConfig, so the pools exist before
 * findQuest or any assignment uses them.
 */
package com.mirolia.dice.quests;

import com.mirolia.dice.MiroLia;
import com.mirolia.dice.data.PlayerDataDAO;
import com.mirolia.dice.items.DiceItemManager;
import com.mirolia.dice.stats.PlayerStats;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class QuestManager {

    private final MiroLia plugin;
    private final PlayerDataDAO dao;

    /**
     * Null until a quests.initiation section is parsed; every use checks for null, and findQuest
     * tries it before any pool.
     */
    private Quest initiationQuest;

    /**
     * Normal pools by player progress; getNormalPoolForPlayer chooses among them using total
     * quests completed.
     */
    private final List<Quest> normalTier1Pool = new ArrayList<>();
    private final List<Quest> normalTier2Pool = new ArrayList<>();
    private final List<Quest> normalTier3Pool = new ArrayList<>();
    private final List<Quest> aRankPool = new ArrayList<>();
    private final List<Quest> sRankPool = new ArrayList<>();

    /**
     * Per-player quest id mapped to {progress, target}; both maps are concurrent, as the async
     * saves read a player's map while the main thread changes it.
     */
    private final Map<UUID, Map<String, int[]>> activeQuests = new ConcurrentHashMap<>();

    /**
     * aRankThreshold is compared to total points earned (default 70), while sRankThreshold is
     * compared to A-rank quests completed (default 6).
     */
    private int aRankThreshold;
    private int sRankThreshold;

    private String msgAssign;
    private String msgComplete;
    private String msgRankUpA;
    private String msgRankUpS;

    public QuestManager(MiroLia plugin, PlayerDataDAO dao) {
        this.plugin = plugin;
        this.dao = dao;
        loadConfig();
    }

    /**
     * Rereads thresholds, messages and every pool from config. Pools are cleared first, so a
     * reload replaces them rather than appending. Active player maps keep their ids and resolve
     * against the new pools through findQuest.
     */
    public void loadConfig() {
        aRankThreshold = plugin.getConfig().getInt("quests.a-rank-threshold-points", 70);
        sRankThreshold = plugin.getConfig().getInt("quests.s-rank-threshold-quests", 6);

        msgAssign = color(plugin.getConfig().getString("quests.x-messages.assign", "&4&l[X] &cYour next tasks await."));
        msgComplete = color(plugin.getConfig().getString("quests.x-messages.complete", "&4&l[X] &aTask complete. You are rewarded."));
        msgRankUpA = color(plugin.getConfig().getString("quests.x-messages.rank_up_a", "&4&l[X] &cYou have grown. A-Rank tasks are now available."));
        msgRankUpS = color(plugin.getConfig().getString("quests.x-messages.rank_up_s", "&4&l[X] &cYou are worthy. Face your ultimate trial."));

        normalTier1Pool.clear();
        normalTier2Pool.clear();
        normalTier3Pool.clear();
        aRankPool.clear();
        sRankPool.clear();

        // If the section is absent, initiationQuest is left as it was.
        ConfigurationSection initSection = plugin.getConfig().getConfigurationSection("quests.initiation");
        if (initSection != null) {
            initiationQuest = parseQuest(initSection.getValues(false));
        }

        loadQuestPool("quests.normal-tier1", normalTier1Pool);
        loadQuestPool("quests.normal-tier2", normalTier2Pool);
        loadQuestPool("quests.normal-tier3", normalTier3Pool);

        // A config with no tier-1 list falls back to a flat quests.normal list, which is loaded
        // into the tier-1 pool.
        if (normalTier1Pool.isEmpty()) {
            loadQuestPool("quests.normal", normalTier1Pool);
        }

        loadQuestPool("quests.a-rank", aRankPool);
        loadQuestPool("quests.s-rank", sRankPool);
    }

    /**
     * A missing path gives an empty map list, so that pool just stays empty; entries that fail to
     * parse are skipped.
     */
    private void loadQuestPool(String path, List<Quest> pool) {
        List<Map<?, ?>> list = plugin.getConfig().getMapList(path);
        for (Map<?, ?> map : list) {
            Quest q = parseQuest(map);
            if (q != null) pool.add(q);
        }
    }

    /**
     * Any missing key, wrong value type or unknown enum name throws inside the try, so the whole
     * entry is logged and dropped as null rather than half-built.
     */
    private Quest parseQuest(Map<?, ?> map) {
        try {
            String id = (String) map.get("id");
            QuestType type = QuestType.valueOf((String) map.get("type"));
            String desc = (String) map.get("description");
            int target = ((Number) map.get("target")).intValue();
            int rewardAmt = ((Number) map.get("reward-amount")).intValue();
            // The tier text is uppercased and its dashes become underscores, so a-rank becomes
            // A_RANK.
            DiceItemManager.DiceTier tier = DiceItemManager.DiceTier.valueOf(
                    ((String) map.get("reward-tier")).toUpperCase().replace("-", "_"));

            // The block and entity sets stay null when the key is absent or not a list. List items
            // are uppercased so they compare against material and entity names.
            Set<String> blockTypes = null;
            if (map.containsKey("block-types")) {
                Object raw = map.get("block-types");
                if (raw instanceof List<?> rawList) {
                    blockTypes = new HashSet<>();
                    for (Object o : rawList) blockTypes.add(o.toString().toUpperCase());
                }
            }

            Set<String> entityTypes = null;
            if (map.containsKey("entity-types")) {
                Object raw = map.get("entity-types");
                if (raw instanceof List<?> rawList) {
                    entityTypes = new HashSet<>();
                    for (Object o : rawList) entityTypes.add(o.toString().toUpperCase());
                }
            }

            return new Quest(id, type, desc, target, rewardAmt, tier, blockTypes, entityTypes);

        } catch (Exception e) {
            plugin.getLogger().warning("Failed to parse quest: " + map);
            return null;
        }
    }

    /**
     * Loads saved progress off the main thread and installs a concurrent copy; a null or empty
     * result leaves any existing map untouched.
     */
    public void loadPlayerQuests(UUID uuid) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            Map<String, int[]> saved = dao.loadQuestsSync(uuid);
            if (saved != null && !saved.isEmpty()) {
                activeQuests.put(uuid, new ConcurrentHashMap<>(saved));
            }
        });
    }

    /**
     * Checks rank unlocks, then tops the player's quests up to three, or gives only the initiation
     * quest before initiation is complete, and then saves and notifies. Returns early when the
     * player has no stats loaded.
     */
    public void assignNextQuest(UUID uuid) {
        PlayerStats stats = plugin.getStatManager().getStats(uuid);
        if (stats == null) return;

        Player p = Bukkit.getPlayer(uuid);

        // Handle A-Rank Unlocking
        if (stats.isInitiationComplete() && !stats.isARankUnlocked() && stats.getTotalPointsEarned() >= aRankThreshold) {
            stats.setARankUnlocked(true);
            if (p != null) {
                p.sendMessage(msgRankUpA);
                p.playSound(p.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1f, 1f);
                p.showTitle(Title.title(
                        Component.text("✦ A-RANK DICER UNLOCKED ✦", NamedTextColor.GOLD, TextDecoration.BOLD),
                        Component.text("A-Rank tasks & rewards are now accessible!", NamedTextColor.YELLOW),
                        Title.Times.times(Duration.ofMillis(500), Duration.ofSeconds(3), Duration.ofSeconds(1))
                ));
            }
        }

        // Handle S-Rank Unlocking Notification
        boolean isSRankEligible = stats.isARankUnlocked() && stats.getARankQuestsCompleted() >= sRankThreshold;
        // The S-rank announcement needs an online player who holds no active S-rank quest.
        if (isSRankEligible && p != null && !hasActiveQuestOfTier(uuid, DiceItemManager.DiceTier.S_RANK)) {
            // Only broadcast the massive sound/title if they just crossed the threshold exactly now
            if (stats.getARankQuestsCompleted() == sRankThreshold) {
                p.sendMessage(msgRankUpS);
                p.playSound(p.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 1f, 0.8f);
                p.playSound(p.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1f, 1.2f);
                p.showTitle(Title.title(
                        Component.text("✦ S-RANK DICER UNLOCKED ✦", NamedTextColor.DARK_RED, TextDecoration.BOLD),
                        Component.text("Face your ultimate trial for an S-Rank Dice!", NamedTextColor.GOLD),
                        Title.Times.times(Duration.ofMillis(500), Duration.ofSeconds(4), Duration.ofSeconds(1))
                ));
            }
        }

        // Extract existing quests so we don't duplicate or delete them unnecessarily
        Map<String, int[]> map = activeQuests.computeIfAbsent(uuid, k -> new ConcurrentHashMap<>());

        // After initiation, the initiation quest's entry is dropped so it doesn't take one of the
        // three slots.
        if (stats.isInitiationComplete()) {
            if (initiationQuest != null) {
                map.remove(initiationQuest.getId());
            }

            int totalCompleted = stats.getTotalQuestsCompleted();
            List<Quest> currentNormalPool = getNormalPoolForPlayer(totalCompleted);

            // A- and S-rank quests already held are counted first, so the loop only offers those
            // pools while the player holds none of that tier.
            int targetCount = 3;
            int currentARankCount = 0;
            int currentSRankCount = 0;

            for (String qid : map.keySet()) {
                Quest q = findQuest(qid);
                if (q != null) {
                    if (q.getRewardTier() == DiceItemManager.DiceTier.A_RANK) currentARankCount++;
                    if (q.getRewardTier() == DiceItemManager.DiceTier.S_RANK) currentSRankCount++;
                }
            }

            // Rolls are capped at 60. With small pools, where duplicates keep being drawn, the
            // player can end up with fewer than three quests instead of the loop running forever.
            int attempts = 0;
            Random rng = new Random();

            // Keep rolling until the player has a valid set of current quests
            while (map.size() < targetCount && attempts < 60) {
                attempts++;

                // When S-rank isn't picked, an unlocked player without an A-rank quest gets the
                // A-rank pool on a coin flip. Otherwise the normal pool is used, falling back to
                // A-rank and then S-rank when it is empty. E.g. with a threshold of 6 and 7 A-rank
                // completions, S-rank comes only on the 1-in-10 roll.
                List<Quest> poolToUse;
                // S-Rank is forced right at the threshold, otherwise rolled with a 1 in 10 chance
                if (isSRankEligible && currentSRankCount < 1 && !sRankPool.isEmpty() && (stats.getARankQuestsCompleted() == sRankThreshold || rng.nextInt(10) == 0)) {
                    poolToUse = sRankPool;
                } else if (stats.isARankUnlocked() && currentARankCount < 1 && !aRankPool.isEmpty() && rng.nextBoolean()) {
                    poolToUse = aRankPool;
                } else {
                    poolToUse = currentNormalPool.isEmpty() ? (aRankPool.isEmpty() ? sRankPool : aRankPool) : currentNormalPool;
                }

                // Stops rolling when the chosen pool is empty, which happens only when the normal,
                // A-rank and S-rank pools are all empty.
                if (poolToUse == null || poolToUse.isEmpty()) break;

                Quest candidate = poolToUse.get(rng.nextInt(poolToUse.size()));

                // Only add quests that aren't already active, so existing progress is kept
                if (!map.containsKey(candidate.getId())) {
                    // New entries start at 0 with the quest's target copied in; process and
                    // scanPlayerInventory read that stored target rather than the Quest.
                    map.put(candidate.getId(), new int[]{0, candidate.getTargetAmount()});

                    if (candidate.getRewardTier() == DiceItemManager.DiceTier.A_RANK) currentARankCount++;
                    if (candidate.getRewardTier() == DiceItemManager.DiceTier.S_RANK) currentSRankCount++;
                }
            }
        } else {
            // Initiation Phase
            if (initiationQuest != null && !map.containsKey(initiationQuest.getId())) {
                // Before initiation, only the initiation quest is given, and only if it isn't
                // already active.
                map.put(initiationQuest.getId(), new int[]{0, initiationQuest.getTargetAmount()});
            }
        }

        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> dao.saveQuestsSync(uuid, map));
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> dao.saveQuestsSync(uuid, map));

        // The assign message and sound play on every call, even when no quest was added.
        if (p != null) {
            p.sendMessage(msgAssign);
            p.playSound(p.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 0.30f, 1.5f);
        }
    }
    /**
     * Chooses by quests completed: 10 or fewer uses tier 1, 11 to 20 uses tier 2, and above 20
     * uses tier 3, each falling back to other tiers when empty. Returns a new list, so callers
     * can't change the pools through it.
     */
    public List<Quest> getNormalPoolForPlayer(int totalCompleted) {
        List<Quest> pool = new ArrayList<>();
        if (totalCompleted <= 10) {
            if (!normalTier1Pool.isEmpty()) pool.addAll(normalTier1Pool);
            else if (!normalTier2Pool.isEmpty()) pool.addAll(normalTier2Pool);
            else pool.addAll(normalTier3Pool); // Fallback if the tier pool is empty
        } else if (totalCompleted <= 20) {
            if (!normalTier2Pool.isEmpty()) pool.addAll(normalTier2Pool);
            else if (!normalTier1Pool.isEmpty()) pool.addAll(normalTier1Pool);
            else pool.addAll(normalTier3Pool); // Fallback
        } else {
            if (!normalTier3Pool.isEmpty()) pool.addAll(normalTier3Pool);
            else if (!normalTier2Pool.isEmpty()) pool.addAll(normalTier2Pool); // Fallback
            else pool.addAll(normalTier1Pool); // Fallback
        }
        return pool;
    }
    /**
     * Resolves each active id through findQuest; ids no longer found in any pool are ignored.
     */
    private boolean hasActiveQuestOfTier(UUID uuid, DiceItemManager.DiceTier tier) {
        Map<String, int[]> map = activeQuests.get(uuid);
        if (map == null) return false;
        for (String qid : map.keySet()) {
            Quest q = findQuest(qid);
            if (q != null && q.getRewardTier() == tier) return true;
        }
        return false;
    }

    /**
     * Recounts OBTAIN_ITEMS quests from the whole inventory. Unlike process, progress here can
     * drop when items leave the inventory.
     */
    public void scanPlayerInventory(Player player) {
        UUID uuid = player.getUniqueId();
        Map<String, int[]> map = activeQuests.get(uuid);
        if (map == null || map.isEmpty()) return;

        // Copy to avoid ConcurrentModification when completeQuest removes entries
        for (Map.Entry<String, int[]> entry : new ArrayList<>(map.entrySet())) {
            Quest quest = findQuest(entry.getKey());
            if (quest == null || quest.getType() != QuestType.OBTAIN_ITEMS) continue;

            int actualCount = 0;
            // Each stack whose material name matches adds its amount. E.g. stacks of 64 and 10
            // give 74, which is then capped at the target.
            for (ItemStack item : player.getInventory().getContents()) {
                if (item != null && quest.matchesBlock(item.getType().name())) {
                    actualCount += item.getAmount();
                }
            }

            int[] data = entry.getValue();

            // Progress mirrors the current inventory count, capped at the target
            data[0] = Math.min(actualCount, data[1]);

            if (data[0] >= data[1]) {
                completeQuest(uuid, quest);
            }
        }
    }

    public void incrementBlockProgress(UUID uuid, QuestType type, String blockMaterial, int amount) {
        process(uuid, type, amount, blockMaterial, null);
    }

    public void incrementEntityProgress(UUID uuid, QuestType type, String entityType, int amount) {
        process(uuid, type, amount, null, entityType);
    }

    /**
     * Counts toward every active quest of the type, with no block or entity filter.
     */
    public void incrementProgress(UUID uuid, QuestType type, int amount) {
        process(uuid, type, amount, null, null);
    }

    /**
     * Adds the amount to each active quest of the given type that passes the filters, so one event
     * can advance several quests. A null filter skips that check.
     */
    private void process(UUID uuid, QuestType type, int amount, String blockMat, String entityType) {
        Map<String, int[]> map = activeQuests.get(uuid);
        if (map == null || map.isEmpty()) return;

        // Copy to avoid ConcurrentModification when completeQuest removes entries
        for (Map.Entry<String, int[]> entry : new ArrayList<>(map.entrySet())) {
            Quest quest = findQuest(entry.getKey());
            if (quest == null || quest.getType() != type) continue;

            if (blockMat != null && !quest.matchesBlock(blockMat)) continue;
            if (entityType != null && !quest.matchesEntity(entityType)) continue;

            int[] data = entry.getValue();
            // Entries already at target are skipped, e.g. one left in the map because
            // completeQuest found the player offline.
            if (data[0] >= data[1]) continue;

            // E.g. progress 8 plus amount 5 with target 10 gives 10; progress never exceeds the
            // target.
            data[0] = Math.min(data[0] + amount, data[1]);

            if (data[0] >= data[1]) {
                completeQuest(uuid, quest);
            }
        }
    }

    /**
     * Needs the player online; otherwise it returns with no reward, no stat change and no removal.
     * Stats update before the reward, and the next assignment waits one second.
     */
    private void completeQuest(UUID uuid, Quest quest) {
        Player player = Bukkit.getPlayer(uuid);
        if (player == null) return;

        PlayerStats stats = plugin.getStatManager().getStats(uuid);
        if (stats != null) {
            stats.incrementTotalQuestsCompleted();

            // The first completion of any quest marks initiation done.
            if (!stats.isInitiationComplete()) {
                // Mark initiation complete in the in-memory stats
                stats.setInitiationComplete(true);
            }

            // Only A-rank completions count toward the S-rank threshold.
            if (quest.getRewardTier() == DiceItemManager.DiceTier.A_RANK) {
                stats.addARankQuestCompleted();
            }
        }

        DiceItemManager dim = plugin.getDiceItemManager();
        ItemStack reward = dim.createDice(quest.getRewardTier(), quest.getRewardAmount());

        // firstEmpty is -1 when no slot is free; the dice is then dropped at the player's feet.
        if (player.getInventory().firstEmpty() != -1) {
            player.getInventory().addItem(reward);
        } else {
            player.getWorld().dropItemNaturally(player.getLocation(), reward);
            player.sendMessage(ChatColor.YELLOW + "Inventory full! Dice dropped at your feet.");
        }

        player.playSound(player.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1f, 1f);
        player.showTitle(Title.title(
                Component.text("[X]", NamedTextColor.DARK_RED, TextDecoration.BOLD),
                Component.text("Task Complete", NamedTextColor.GOLD),
                Title.Times.times(Duration.ofMillis(300), Duration.ofSeconds(2), Duration.ofSeconds(1))
        ));
        player.sendMessage(msgComplete);
        player.sendMessage(ChatColor.GREEN + "✦ " + quest.getDescription() + " — Reward: " +
                ChatColor.AQUA + quest.getRewardAmount() + "x " +
                quest.getRewardTier().name().replace("_", "-") + " Dice");

        // Records the completion in storage before the in-memory entry is removed.
        dao.markQuestComplete(uuid, quest.getId());

        // Remove the completed quest from the map so it recycles in the pool
        Map<String, int[]> map = activeQuests.get(uuid);
        if (map != null) {
            map.remove(quest.getId());
        }

        // Wait 1 second (20 ticks) before assigning new quests
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            assignNextQuest(uuid);
        }, 20L);
    }

    // --- X COMMAND METHODS ---

    /**
     * Complete a specific quest slot (0, 1, or 2)
     * @return true if quest was found and completed
     */
    public boolean completeQuestSlot(Player player, int slotIndex) {
        // Completes the quest whatever its progress. An id that no longer resolves to a quest
        // returns false and stays in the map.
        UUID uuid = player.getUniqueId();
        Map<String, int[]> map = activeQuests.get(uuid);
        if (map == null || map.isEmpty()) return false;

        // Slot indexes follow the map's iteration order, not assignment order, and can shift as keys
        // are added or removed.
        List<String> keys = new ArrayList<>(map.keySet());
        if (slotIndex < 0 || slotIndex >= keys.size()) return false;

        String qid = keys.get(slotIndex);
        Quest q = findQuest(qid);
        if (q != null) {
            completeQuest(uuid, q);
            return true;
        }
        return false;
    }

    /**
     * Complete all active quests
     */
    public void completeAllQuests(Player player) {
        // With nothing active, this assigns quests instead. Otherwise each completion schedules
        // its own assignNextQuest, so several refills run one second later.
        UUID uuid = player.getUniqueId();
        Map<String, int[]> map = activeQuests.get(uuid);
        if (map == null || map.isEmpty()) {
            assignNextQuest(uuid);
            return;
        }

        // Copy keys to avoid CM exception
        List<String> keys = new ArrayList<>(map.keySet());
        for (String qid : keys) {
            Quest q = findQuest(qid);
            if (q != null) completeQuest(uuid, q);
        }
    }

    /**
     * Skip a specific quest slot (Reroll it)
     * @return true if quest was found and skipped
     */
    public boolean skipQuestSlot(Player player, int slotIndex) {
        UUID uuid = player.getUniqueId();
        Map<String, int[]> map = activeQuests.get(uuid);
        if (map == null || map.isEmpty()) return false;

        List<String> keys = new ArrayList<>(map.keySet());
        if (slotIndex < 0 || slotIndex >= keys.size()) return false;

        String qid = keys.get(slotIndex);
        // Removes the quest with no reward or stat change, then refills at once; the new quest may
        // show up at any slot index.
        map.remove(qid);
        assignNextQuest(uuid); // Will fill the empty slot with a new random quest
        return true;
    }

    /**
     * Skip all active quests (Generate a fresh set)
     */
    public void skipAllQuests(Player player) {
        // Resetting clears all quests and assigns a fresh set
        forceResetQuests(player.getUniqueId());
    }

    /**
     * DEBUG: Set a specific quest slot for a player
     * @param slotIndex 0, 1, or 2
     * @param specificQuestId The ID of the quest, or null/"random" for random
     */
    public boolean setQuestSlot(Player target, int slotIndex, String specificQuestId) {
        // The quest removed is whichever id sits at that iteration position. If the slot is past
        // the current count, nothing is removed and the quest is only added.
        UUID uuid = target.getUniqueId();
        Map<String, int[]> map = activeQuests.computeIfAbsent(uuid, k -> new ConcurrentHashMap<>());
        List<String> keys = new ArrayList<>(map.keySet());

        // Only slots 0-2 are valid
        if (slotIndex < 0 || slotIndex > 2) return false;

        // Remove existing quest at this slot
        if (slotIndex < keys.size()) {
            map.remove(keys.get(slotIndex));
        }

        // Find the quest object
        Quest newQuest = null;
        // An unknown id falls through to a random pick.
        if (specificQuestId != null && !specificQuestId.equalsIgnoreCase("random")) {
            newQuest = findQuest(specificQuestId);
        }

        // If random or not found, pick from pools
        if (newQuest == null) {
            // Create a combined list of all possible quests to pick from
            List<Quest> allAvailable = new ArrayList<>();
            // Random picks ignore rank unlocks and leave out the initiation quest.
            allAvailable.addAll(normalTier1Pool);
            allAvailable.addAll(normalTier2Pool);
            allAvailable.addAll(normalTier3Pool);
            allAvailable.addAll(aRankPool);
            if(!sRankPool.isEmpty()) allAvailable.addAll(sRankPool);

            if (!allAvailable.isEmpty()) {
                newQuest = allAvailable.get(new Random().nextInt(allAvailable.size()));
            }
        }

        // Putting an id that is already active resets its progress to 0.
        if (newQuest != null) {
            // Add new quest
            map.put(newQuest.getId(), new int[]{0, newQuest.getTargetAmount()});
            Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> dao.saveQuestsSync(uuid, map));
            return true;
        }
        return false;
    }

    /**
     * Drops the in-memory map before clearing storage, so assignNextQuest builds a fresh set from
     * an empty map.
     */
    public void forceResetQuests(UUID uuid) {
        activeQuests.remove(uuid);
        dao.clearQuests(uuid, false);
        assignNextQuest(uuid);
    }

    /**
     * Removes the map first, so later progress events for this player find nothing, then saves the
     * removed map async; an empty map isn't saved.
     */
    public void unloadPlayer(UUID uuid) {
        Map<String, int[]> quests = activeQuests.remove(uuid);
        if (quests != null && !quests.isEmpty()) {
            Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> dao.saveQuestsSync(uuid, quests));
        }
    }

    /**
     * Linear search, trying the initiation quest first and then each pool in order; if an id
     * appears in several pools, the first match wins.
     */
    public Quest findQuest(String id) {
        if (initiationQuest != null && initiationQuest.getId().equals(id)) return initiationQuest;
        for (Quest q : normalTier1Pool) if (q.getId().equals(id)) return q;
        for (Quest q : normalTier2Pool) if (q.getId().equals(id)) return q;
        for (Quest q : normalTier3Pool) if (q.getId().equals(id)) return q;
        for (Quest q : aRankPool) if (q.getId().equals(id)) return q;
        for (Quest q : sRankPool) if (q.getId().equals(id)) return q;
        return null;
    }

    /**
     * Returns a new list in the same order that findQuest searches.
     */
    public List<Quest> getAllQuests() {
        List<Quest> list = new ArrayList<>();
        if (initiationQuest != null) list.add(initiationQuest);
        list.addAll(normalTier1Pool);
        list.addAll(normalTier2Pool);
        list.addAll(normalTier3Pool);
        list.addAll(aRankPool);
        list.addAll(sRankPool);
        return list;
    }

    /**
     * Ids that no longer resolve to a quest don't count.
     */
    public boolean hasQuestOfType(UUID uuid, QuestType type) {
        Map<String, int[]> map = activeQuests.get(uuid);
        if (map == null) return false;
        for (String id : map.keySet()) {
            Quest q = findQuest(id);
            if (q != null && q.getType() == type) return true;
        }
        return false;
    }

    /**
     * Returns the live map, so callers see active state directly and can change it.
     */
    public Map<UUID, Map<String, int[]>> getAllPlayerQuests() {
        return activeQuests;
    }

    /**
     * Null when the player has no loaded map.
     */
    public Map<String, int[]> getActiveQuests(UUID uuid) {
        return activeQuests.get(uuid);
    }

    /**
     * Converts & color codes into the legacy section-sign codes used in chat.
     */
    private String color(String s) {
        return ChatColor.translateAlternateColorCodes('&', s);
    }
}
