/*
 * Runs short server-wide contests: a repeating scheduler task picks one random template from the
 * fixed list, announces it to everyone online and resets all progress, and a set of event
 * listeners count matching actions per player. Each listener returns early unless the active quest
 * has its own type, then passes the player and an amount to one synchronized counter method. The
 * first player whose running total reaches the template's target wins points and dice, and the
 * quest is then cleared so nothing counts until the next timer tick. The active quest and the
 * per-player progress map are the state these paths share.
 */
package com.mirolia.dice.quests;

import com.mirolia.dice.MiroLia;
import com.mirolia.dice.items.DiceItemManager;
import com.mirolia.dice.stats.PlayerStats;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.inventory.ItemStack;

public class FlashQuestManager implements Listener {

    private final MiroLia plugin;
    /**
     * Null before the first trigger and between a win and the next trigger; every listener and the
     * counter check this first, so nothing is counted while no quest is open.
     */
    private FlashQuest activeFlashQuest = null;
    /**
     * Running total per player UUID for the current quest only; cleared on every new trigger and
     * on a win, so totals never carry over between quests.
     */
    private final Map<UUID, Integer> activeProgress = new ConcurrentHashMap<>();

    /**
     * Registers the listeners and starts the timer at construction, so the first quest opens one
     * full period after startup, not immediately; the template list is already built here because
     * field initializers run before the constructor body.
     */
    public FlashQuestManager(MiroLia plugin) {
        this.plugin = plugin;
        Bukkit.getPluginManager().registerEvents(this, plugin);
        scheduleTimer();
    }

    private void scheduleTimer() {
        // 24000 ticks = 20 minutes
        Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, this::triggerFlashQuest, 24000L, 24000L);
    }

    /**
     * Replaces any unfinished quest without announcing its end and clears everyone's progress, so
     * partial totals from the old quest are lost. If nobody is online the tick is skipped and the
     * previous quest, if any, stays active.
     */
    public void triggerFlashQuest() {
        if (Bukkit.getOnlinePlayers().isEmpty())
            return;

        // Uniform pick over all templates; the same template can be drawn twice in a row.
        FlashQuest next = flashTemplates.get(new Random().nextInt(flashTemplates.size()));
        this.activeFlashQuest = next;
        this.activeProgress.clear();

        for (Player p : Bukkit.getOnlinePlayers()) {
            p.playSound(p.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 0.8f, 1.8f);
            p.showTitle(Title.title(
                    Component.text("⚡ FLASH QUEST ⚡", NamedTextColor.LIGHT_PURPLE, TextDecoration.BOLD),
                    Component.text(next.desc(), NamedTextColor.YELLOW),
                    Title.Times.times(Duration.ofMillis(300), Duration.ofSeconds(4), Duration.ofSeconds(1))));
            // The chat line repeats the title so the quest text stays readable after the title
            // fades; the reward it advertises has to be kept in step with the values granted in
            // incrementFlashProgress.
            p.sendMessage(ChatColor.DARK_PURPLE + "" + ChatColor.BOLD + "⚡ FLASH QUEST ⚡ " + ChatColor.YELLOW
                    + next.desc() + ChatColor.GRAY + " — First to complete wins " + ChatColor.AQUA + "15 pts & 2x Dice!");
        }
    }

    public FlashQuest getActiveFlashQuest() {
        return activeFlashQuest;
    }

    // --- EVENT LISTENERS ---

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockBreak(org.bukkit.event.block.BlockBreakEvent e) {
        // MONITOR with ignoreCancelled means this runs after other handlers and only for breaks
        // that still go ahead. Matching is on the exact material name, so a template for IRON_ORE
        // does not count DEEPSLATE_IRON_ORE; a null target name would accept any block.
        if (activeFlashQuest == null || activeFlashQuest.type() != QuestType.MINE_BLOCKS)
            return;
        String mat = e.getBlock().getType().name();
        if (activeFlashQuest.targetName() != null && !mat.equalsIgnoreCase(activeFlashQuest.targetName()))
            return;
        incrementFlashProgress(e.getPlayer(), 1);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onKill(org.bukkit.event.entity.EntityDeathEvent e) {
        // Deaths without a player killer, such as environmental ones, are ignored, and credit goes
        // to the killer.
        if (activeFlashQuest == null || activeFlashQuest.type() != QuestType.KILL_MOBS)
            return;
        if (e.getEntity().getKiller() == null)
            return;
        String mob = e.getEntity().getType().name();
        if (activeFlashQuest.targetName() != null && !mob.equalsIgnoreCase(activeFlashQuest.targetName()))
            return;
        incrementFlashProgress(e.getEntity().getKiller(), 1);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPickup(org.bukkit.event.entity.EntityPickupItemEvent e) {
        // Progress grows by the whole picked-up stack size, so picking up a stack of 3 dirt
        // finishes a target-1 quest at once; overshoot is harmless because completion uses >=.
        if (activeFlashQuest == null || activeFlashQuest.type() != QuestType.OBTAIN_ITEMS)
            return;
        if (!(e.getEntity() instanceof Player))
            return;
        if (e.getItem() == null || e.getItem().getItemStack() == null)
            return;
        String item = e.getItem().getItemStack().getType().name();
        if (activeFlashQuest.targetName() != null && !item.equalsIgnoreCase(activeFlashQuest.targetName()))
            return;
        incrementFlashProgress((Player) e.getEntity(), e.getItem().getItemStack().getAmount());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBreed(org.bukkit.event.entity.EntityBreedEvent e) {
        // The type checked is that of the entity the event reports, and credit needs a player
        // breeder; each breeding event adds 1, so a target of 2 needs two separate breedings.
        if (activeFlashQuest == null || activeFlashQuest.type() != QuestType.BREED_ANIMALS)
            return;
        if (!(e.getBreeder() instanceof Player))
            return;
        if (activeFlashQuest.targetName() != null
                && !e.getEntity().getType().name().equalsIgnoreCase(activeFlashQuest.targetName()))
            return;
        incrementFlashProgress((Player) e.getBreeder(), 1);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onFish(PlayerFishEvent e) {
        // Only the CAUGHT_FISH state counts; other states of the same event, such as casting or
        // reeling in empty, are ignored.
        if (activeFlashQuest == null || activeFlashQuest.type() != QuestType.FISH)
            return;
        if (e.getState() == PlayerFishEvent.State.CAUGHT_FISH)
            incrementFlashProgress(e.getPlayer(), 1);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onVillagerHit(org.bukkit.event.entity.EntityDamageByEntityEvent e) {
        // Every damaging hit counts, so a target of 1 completes on the first hit; only direct
        // player damage qualifies, since for a projectile the damager is the projectile, not the
        // player.
        if (activeFlashQuest == null || activeFlashQuest.type() != QuestType.ATTACK_VILLAGER)
            return;
        if (!(e.getDamager() instanceof Player) || !(e.getEntity() instanceof Villager))
            return;
        incrementFlashProgress((Player) e.getDamager(), 1);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onSheepShear(org.bukkit.event.player.PlayerShearEntityEvent e) {
        // The entity type is checked here rather than through targetName, which is null for this
        // template.
        if (activeFlashQuest == null || activeFlashQuest.type() != QuestType.SHEAR_SHEEP
                || !(e.getEntity() instanceof org.bukkit.entity.Sheep))
            return;
        incrementFlashProgress(e.getPlayer(), 1);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBellRing(org.bukkit.event.player.PlayerInteractEvent e) {
        if (activeFlashQuest == null || activeFlashQuest.type() != QuestType.RING_BELL)
            return;
        // Only right-clicks on a bell block count; a null clicked block, as with clicks in the
        // air, is filtered out before the type check.
        if (e.getAction() == Action.RIGHT_CLICK_BLOCK && e.getClickedBlock() != null
                && e.getClickedBlock().getType() == Material.BELL)
            incrementFlashProgress(e.getPlayer(), 1);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBedEnter(PlayerBedEnterEvent e) {
        if (activeFlashQuest == null || activeFlashQuest.type() != QuestType.SLEEP_BED)
            return;
        // Only a successful bed entry counts; refused attempts, for example at the wrong time of
        // day, report another result.
        if (e.getBedEnterResult() == PlayerBedEnterEvent.BedEnterResult.OK)
            incrementFlashProgress(e.getPlayer(), 1);
    }

    /**
     * Synchronized so the read-add-write on a player's total and the win check happen as one step;
     * the caller decides the amount to add.
     */
    private synchronized void incrementFlashProgress(Player player, int amount) {
        if (activeFlashQuest == null)
            return;
        UUID uuid = player.getUniqueId();
        // Example: with target 5 and a stored 4, one more ore makes 5, which meets the target and
        // triggers the win.
        int current = activeProgress.getOrDefault(uuid, 0) + amount;
        activeProgress.put(uuid, current);

        if (current >= activeFlashQuest.target()) {
            // The quest is kept in a local, and the field is nulled and progress cleared before
            // any reward, so only one winner is declared and events fired during reward handling
            // return early.
            FlashQuest completed = activeFlashQuest;
            activeFlashQuest = null;
            activeProgress.clear();

            PlayerStats stats = plugin.getStatManager().getStats(uuid);
            // Points are skipped silently when no stats record exists for the player, but the dice
            // are still granted.
            if (stats != null)
                stats.addPoints(15);
            DiceItemManager dim = plugin.getDiceItemManager();
            ItemStack rewardDice = dim.createDice(DiceItemManager.DiceTier.NORMAL, 2);
            // With no empty slot the dice are dropped at the player's position instead of relying
            // on addItem to merge them into an existing stack.
            if (player.getInventory().firstEmpty() != -1) {
                player.getInventory().addItem(rewardDice);
            } else {
                player.getWorld().dropItemNaturally(player.getLocation(), rewardDice);
            }
            player.playSound(player.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1f, 1f);
            // The announcement goes to everyone online and uses the local snapshot, since the
            // field is already null at this point.
            for (Player p : Bukkit.getOnlinePlayers()) {
                p.sendMessage(ChatColor.DARK_PURPLE + "" + ChatColor.BOLD + "⚡ FLASH QUEST WINNER! ⚡ "
                        + ChatColor.GOLD + player.getName() + ChatColor.GREEN + " completed: "
                        + ChatColor.WHITE + completed.desc());
            }
        }
    }

    /**
     * targetName holds a Bukkit enum constant name compared case-insensitively by the listeners;
     * null means any target of that type.
     */
    private record FlashQuest(String id, QuestType type, String desc, int target, String targetName) {
    }

    /**
     * Fixed, immutable template pool; a new entry needs a QuestType one of the listeners handles
     * and a targetName spelled like the matching Material or EntityType constant, otherwise no
     * event can ever count toward it.
     */
    private final List<FlashQuest> flashTemplates = List.of(
            // ── OBTAIN ITEMS — Natural terrain & nature ──────────────────
            new FlashQuest("flash_obtain_dirt", QuestType.OBTAIN_ITEMS, "Obtain 1 Dirt", 1, "DIRT"),
            new FlashQuest("flash_obtain_sand", QuestType.OBTAIN_ITEMS, "Obtain 1 Sand", 1, "SAND"),
            new FlashQuest("flash_obtain_gravel", QuestType.OBTAIN_ITEMS, "Obtain 1 Gravel", 1, "GRAVEL"),
            new FlashQuest("flash_obtain_cactus", QuestType.OBTAIN_ITEMS, "Obtain 1 Cactus", 1, "CACTUS"),
            new FlashQuest("flash_obtain_smooth_stone", QuestType.OBTAIN_ITEMS, "Obtain 1 Smooth Stone", 1, "SMOOTH_STONE"),
            new FlashQuest("flash_obtain_andesite", QuestType.OBTAIN_ITEMS, "Obtain 1 Andesite", 1, "ANDESITE"),
            new FlashQuest("flash_obtain_diorite", QuestType.OBTAIN_ITEMS, "Obtain 1 Diorite", 1, "DIORITE"),
            new FlashQuest("flash_obtain_granite", QuestType.OBTAIN_ITEMS, "Obtain 1 Granite", 1, "GRANITE"),
            new FlashQuest("flash_obtain_oak_log", QuestType.OBTAIN_ITEMS, "Obtain 1 Oak Log", 1, "OAK_LOG"),
            new FlashQuest("flash_obtain_birch_log", QuestType.OBTAIN_ITEMS, "Obtain 1 Birch Log", 1, "BIRCH_LOG"),
            new FlashQuest("flash_obtain_spruce_log", QuestType.OBTAIN_ITEMS, "Obtain 1 Spruce Log", 1, "SPRUCE_LOG"),
            new FlashQuest("flash_obtain_clay", QuestType.OBTAIN_ITEMS, "Obtain 1 Clay Ball", 1, "CLAY_BALL"),
            new FlashQuest("flash_obtain_bamboo", QuestType.OBTAIN_ITEMS, "Obtain 1 Bamboo", 1, "BAMBOO"),
            new FlashQuest("flash_obtain_sugar_cane", QuestType.OBTAIN_ITEMS, "Obtain 1 Sugar Cane", 1, "SUGAR_CANE"),
            new FlashQuest("flash_obtain_pumpkin", QuestType.OBTAIN_ITEMS, "Obtain 1 Pumpkin", 1, "PUMPKIN"),
            new FlashQuest("flash_obtain_melon", QuestType.OBTAIN_ITEMS, "Obtain 1 Melon Slice", 1, "MELON_SLICE"),
            new FlashQuest("flash_obtain_cocoa", QuestType.OBTAIN_ITEMS, "Obtain 1 Cocoa Beans", 1, "COCOA_BEANS"),
            new FlashQuest("flash_obtain_sweet_berries", QuestType.OBTAIN_ITEMS, "Obtain 1 Sweet Berries", 1, "SWEET_BERRIES"),
            new FlashQuest("flash_obtain_dandelion", QuestType.OBTAIN_ITEMS, "Obtain 1 Dandelion", 1, "DANDELION"),
            new FlashQuest("flash_obtain_poppy", QuestType.OBTAIN_ITEMS, "Obtain 1 Poppy", 1, "POPPY"),
            new FlashQuest("flash_obtain_red_mushroom", QuestType.OBTAIN_ITEMS, "Obtain 1 Red Mushroom", 1, "RED_MUSHROOM"),
            new FlashQuest("flash_obtain_brown_mushroom", QuestType.OBTAIN_ITEMS, "Obtain 1 Brown Mushroom", 1, "BROWN_MUSHROOM"),
            new FlashQuest("flash_obtain_vine", QuestType.OBTAIN_ITEMS, "Obtain 1 Vine", 1, "VINE"),
            new FlashQuest("flash_obtain_lily_pad", QuestType.OBTAIN_ITEMS, "Obtain 1 Lily Pad", 1, "LILY_PAD"),
            new FlashQuest("flash_obtain_snowball", QuestType.OBTAIN_ITEMS, "Obtain 1 Snowball", 1, "SNOWBALL"),
            new FlashQuest("flash_obtain_ice", QuestType.OBTAIN_ITEMS, "Obtain 1 Ice Block", 1, "ICE"),
            new FlashQuest("flash_obtain_netherrack", QuestType.OBTAIN_ITEMS, "Obtain 1 Netherrack", 1, "NETHERRACK"),
            new FlashQuest("flash_obtain_soul_sand", QuestType.OBTAIN_ITEMS, "Obtain 1 Soul Sand", 1, "SOUL_SAND"),
            new FlashQuest("flash_obtain_blackstone", QuestType.OBTAIN_ITEMS, "Obtain 1 Blackstone", 1, "BLACKSTONE"),
            new FlashQuest("flash_obtain_basalt", QuestType.OBTAIN_ITEMS, "Obtain 1 Basalt", 1, "BASALT"),

            // ── BREED ANIMALS ─────────────────────────────────────────────
            new FlashQuest("flash_breed_cows", QuestType.BREED_ANIMALS, "Breed 2 Cows", 2, "COW"),
            new FlashQuest("flash_breed_sheep", QuestType.BREED_ANIMALS, "Breed 2 Sheep", 2, "SHEEP"),
            new FlashQuest("flash_breed_pigs", QuestType.BREED_ANIMALS, "Breed 2 Pigs", 2, "PIG"),
            new FlashQuest("flash_breed_chickens", QuestType.BREED_ANIMALS, "Breed 2 Chickens", 2, "CHICKEN"),
            new FlashQuest("flash_breed_wolves", QuestType.BREED_ANIMALS, "Breed 2 Wolves", 2, "WOLF"),
            new FlashQuest("flash_breed_cats", QuestType.BREED_ANIMALS, "Breed 2 Cats", 2, "CAT"),

            // ── MINE BLOCKS ───────────────────────────────────────────────
            new FlashQuest("flash_iron", QuestType.MINE_BLOCKS, "Mine 5 Iron Ores", 5, "IRON_ORE"),
            new FlashQuest("flash_deep_iron", QuestType.MINE_BLOCKS, "Mine 5 Deepslate Iron Ores", 5, "DEEPSLATE_IRON_ORE"),
            new FlashQuest("flash_copper", QuestType.MINE_BLOCKS, "Mine 8 Copper Ores", 8, "COPPER_ORE"),
            new FlashQuest("flash_gold", QuestType.MINE_BLOCKS, "Mine 5 Gold Ores", 5, "GOLD_ORE"),
            new FlashQuest("flash_lapis", QuestType.MINE_BLOCKS, "Mine 3 Lapis Ores", 3, "LAPIS_ORE"),
            new FlashQuest("flash_redstone", QuestType.MINE_BLOCKS, "Mine 3 Redstone Ores", 3, "REDSTONE_ORE"),

            // ── KILL MOBS ─────────────────────────────────────────────────
            new FlashQuest("flash_zombie", QuestType.KILL_MOBS, "Kill 5 Zombies", 5, "ZOMBIE"),
            new FlashQuest("flash_skeleton", QuestType.KILL_MOBS, "Kill 5 Skeletons", 5, "SKELETON"),
            new FlashQuest("flash_creeper", QuestType.KILL_MOBS, "Kill 3 Creepers", 3, "CREEPER"),
            new FlashQuest("flash_spider", QuestType.KILL_MOBS, "Kill 3 Spiders", 3, "SPIDER"),
            new FlashQuest("flash_enderman", QuestType.KILL_MOBS, "Kill 1 Enderman", 1, "ENDERMAN"),

            // ── SPECIAL ───────────────────────────────────────────────────
            new FlashQuest("flash_fish", QuestType.FISH, "Catch 2 Fish", 2, null),
            new FlashQuest("flash_slap_villager", QuestType.ATTACK_VILLAGER, "Slap a Villager", 1, null),
            new FlashQuest("flash_shear_sheep", QuestType.SHEAR_SHEEP, "Shear 2 Sheep", 2, null),
            new FlashQuest("flash_ring_bell", QuestType.RING_BELL, "Ring a Village Bell", 1, null),
            new FlashQuest("flash_sleep_bed", QuestType.SLEEP_BED, "Sleep in a Bed", 1, null));
}
