/*
 * Builds random NORMAL-tier dice quests from three fixed template tables (blocks to mine, mobs to
 * kill, other activities). Each table is gated and scaled by a stage worked out from the player's
 * completed-quest count. generateNormalQuest turns that count into a stage with getPlayerStage,
 * draws a category, then draws a template whose minStage is at or below the stage. It builds a
 * quest id from the template and rejects ids already in the caller's active set, drawing again up
 * to 30 times. Goals grow through calculateScaledAmount and reward dice come from
 * calculateRewardAmount, both drawing on one shared Random. If every draw collides, it returns a
 * fixed stone-mining quest with a time-stamped id.
 */
package com.mirolia.dice.quests;

import com.mirolia.dice.items.DiceItemManager;

import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.bukkit.entity.EntityType;

/**
 * Dynamically generates custom quests scaled to the player's progression stage.
 */
public class ProceduralQuestGenerator {

    /**
     * Single source of randomness for category choice, template choice and reward size. Each call
     * to generateNormalQuest advances it several times, so results depend on call order as well as
     * on the arguments.
     */
    private final Random rng = new Random();

    /**
     * Block template: name is the block key put into the quest's block set and into its id.
     * displayName goes into the description with an "s" appended, baseAmount is the goal at
     * minStage itself, and minStage is the lowest player stage (1 to 6) that can draw it.
     */
    public record MaterialTemplate(String name, String displayName, QuestType action, int baseAmount, int minStage) {}
    /**
     * Mob template: the EntityType's enum name becomes both the id suffix and the only entry of
     * the quest's entity set. displayName is already plural and is printed as is.
     */
    public record EntityTemplate(EntityType entityType, String displayName, QuestType action, int baseAmount, int minStage) {}
    /**
     * Activity template: a null targetKey gives an id with no suffix and null for both target
     * sets. description must contain baseAmount as a standalone number for the scaled goal to be
     * written into it.
     */
    public record ActivityTemplate(QuestType type, String targetKey, String description, int baseAmount, int minStage) {}

    /**
     * Stage tags here and in the two lists below are only read through minStage filtering, so an
     * entry stays eligible at every later stage, and every eligible entry has the same chance of
     * being drawn. Names listed twice, such as IRON_ORE at stages 1 and 4, produce the same quest
     * id, so an active quest from either entry blocks both. At stage 4 the first scales 15 to 26
     * and the second stays at 35.
     */
    private final List<MaterialTemplate> miningTemplates = List.of(
            // Stage 1: Early Game (0 to 10 completed quests)
            new MaterialTemplate("COAL_ORE", "Coal Ore", QuestType.MINE_BLOCKS, 15, 1),
            new MaterialTemplate("COPPER_ORE", "Copper Ore", QuestType.MINE_BLOCKS, 20, 1),
            new MaterialTemplate("IRON_ORE", "Iron Ore", QuestType.MINE_BLOCKS, 15, 1),
            new MaterialTemplate("STONE", "Stone", QuestType.MINE_BLOCKS, 45, 1),
            new MaterialTemplate("COBBLESTONE", "Cobblestone", QuestType.MINE_BLOCKS, 45, 1),
            new MaterialTemplate("ANDESITE", "Andesite", QuestType.MINE_BLOCKS, 32, 1),
            new MaterialTemplate("DIORITE", "Diorite", QuestType.MINE_BLOCKS, 32, 1),
            new MaterialTemplate("GRANITE", "Granite", QuestType.MINE_BLOCKS, 32, 1),
            new MaterialTemplate("SAND", "Sand", QuestType.MINE_BLOCKS, 32, 1),
            new MaterialTemplate("GRAVEL", "Gravel", QuestType.MINE_BLOCKS, 25, 1),

            // Stage 2: Underground/Surface (11 to 20 completed quests)
            new MaterialTemplate("GOLD_ORE", "Gold Ore", QuestType.MINE_BLOCKS, 16, 2),
            new MaterialTemplate("LAPIS_ORE", "Lapis Lazuli Ore", QuestType.MINE_BLOCKS, 20, 2),
            new MaterialTemplate("DEEPSLATE", "Deepslate", QuestType.MINE_BLOCKS, 45, 2),
            new MaterialTemplate("TUFF", "Tuff", QuestType.MINE_BLOCKS, 32, 2),
            new MaterialTemplate("CALCITE", "Calcite", QuestType.MINE_BLOCKS, 24, 2),
            new MaterialTemplate("MOSS_BLOCK", "Moss Block", QuestType.MINE_BLOCKS, 24, 2),
            new MaterialTemplate("DRIPSTONE_BLOCK", "Dripstone", QuestType.MINE_BLOCKS, 24, 2),
            new MaterialTemplate("CLAY", "Clay Block", QuestType.MINE_BLOCKS, 20, 2),

            // Stage 3: The Nether (21 to 40 completed quests)
            new MaterialTemplate("REDSTONE_ORE", "Redstone Ore", QuestType.MINE_BLOCKS, 25, 3),
            new MaterialTemplate("NETHER_QUARTZ_ORE", "Nether Quartz Ore", QuestType.MINE_BLOCKS, 25, 3),
            new MaterialTemplate("NETHER_GOLD_ORE", "Nether Gold Ore", QuestType.MINE_BLOCKS, 25, 3),
            new MaterialTemplate("NETHERRACK", "Netherrack", QuestType.MINE_BLOCKS, 64, 3),
            new MaterialTemplate("BASALT", "Basalt", QuestType.MINE_BLOCKS, 32, 3),
            new MaterialTemplate("BLACKSTONE", "Blackstone", QuestType.MINE_BLOCKS, 32, 3),
            new MaterialTemplate("SOUL_SAND", "Soul Sand", QuestType.MINE_BLOCKS, 25, 3),
            new MaterialTemplate("PACKED_ICE", "Packed Ice", QuestType.MINE_BLOCKS, 20, 3),

            // Stage 4: Deep Caverns (41 to 60 completed quests)
            new MaterialTemplate("IRON_ORE", "Iron Ore", QuestType.MINE_BLOCKS, 35, 4),
            new MaterialTemplate("GOLD_ORE", "Gold Ore", QuestType.MINE_BLOCKS, 24, 4),
            new MaterialTemplate("LAPIS_ORE", "Lapis Lazuli Ore", QuestType.MINE_BLOCKS, 30, 4),
            new MaterialTemplate("PRISMARINE", "Prismarine", QuestType.MINE_BLOCKS, 32, 4),
            new MaterialTemplate("PRISMARINE_BRICKS", "Prismarine Bricks", QuestType.MINE_BLOCKS, 24, 4),
            new MaterialTemplate("DARK_PRISMARINE", "Dark Prismarine", QuestType.MINE_BLOCKS, 16, 4),
            new MaterialTemplate("SEA_LANTERN", "Sea Lantern", QuestType.MINE_BLOCKS, 12, 4),
            new MaterialTemplate("GLOWSTONE", "Glowstone", QuestType.MINE_BLOCKS, 24, 4),

            // Stage 5: Late Game / Vertical Mining (61 to 80 completed quests)
            new MaterialTemplate("OBSIDIAN", "Obsidian", QuestType.MINE_BLOCKS, 24, 5),
            new MaterialTemplate("REDSTONE_ORE", "Redstone Ore", QuestType.MINE_BLOCKS, 35, 5),
            new MaterialTemplate("COPPER_ORE", "Copper Ore", QuestType.MINE_BLOCKS, 45, 5),
            new MaterialTemplate("AMETHYST_BLOCK", "Amethyst Block", QuestType.MINE_BLOCKS, 24, 5),
            new MaterialTemplate("AMETHYST_CLUSTER", "Amethyst Cluster", QuestType.MINE_BLOCKS, 12, 5),
            new MaterialTemplate("MAGMA_BLOCK", "Magma Block", QuestType.MINE_BLOCKS, 32, 5),

            // Stage 6: Elite Miner (81+ completed quests)
            new MaterialTemplate("DIAMOND_ORE", "Diamond Ore", QuestType.MINE_BLOCKS, 12, 6),
            new MaterialTemplate("EMERALD_ORE", "Emerald Ore", QuestType.MINE_BLOCKS, 8, 6),
            new MaterialTemplate("ANCIENT_DEBRIS", "Ancient Debris", QuestType.MINE_BLOCKS, 4, 6),
            new MaterialTemplate("CRYING_OBSIDIAN", "Crying Obsidian", QuestType.MINE_BLOCKS, 16, 6)
    );

    /**
     * Each category gets a third of the draws whatever its list length. At stage 1, each of the
     * seven mob entries is therefore picked with chance 1/3 × 1/7 per attempt.
     */
    private final List<EntityTemplate> mobTemplates = List.of(
            // Stage 1: Early Game
            new EntityTemplate(EntityType.ZOMBIE, "Zombies", QuestType.KILL_MOBS, 15, 1),
            new EntityTemplate(EntityType.SKELETON, "Skeletons", QuestType.KILL_MOBS, 15, 1),
            new EntityTemplate(EntityType.SPIDER, "Spiders", QuestType.KILL_MOBS, 12, 1),
            new EntityTemplate(EntityType.COW, "Cows", QuestType.KILL_MOBS, 10, 1),
            new EntityTemplate(EntityType.PIG, "Pigs", QuestType.KILL_MOBS, 10, 1),
            new EntityTemplate(EntityType.CHICKEN, "Chickens", QuestType.KILL_MOBS, 10, 1),
            new EntityTemplate(EntityType.SHEEP, "Sheep", QuestType.KILL_MOBS, 10, 1),

            // Stage 2: Underground/Surface
            new EntityTemplate(EntityType.CREEPER, "Creepers", QuestType.KILL_MOBS, 10, 2),
            new EntityTemplate(EntityType.DROWNED, "Drowned", QuestType.KILL_MOBS, 15, 2),
            new EntityTemplate(EntityType.HUSK, "Husks", QuestType.KILL_MOBS, 15, 2),
            new EntityTemplate(EntityType.CAVE_SPIDER, "Cave Spiders", QuestType.KILL_MOBS, 10, 2),
            new EntityTemplate(EntityType.SQUID, "Squids", QuestType.KILL_MOBS, 8, 2),
            new EntityTemplate(EntityType.GLOW_SQUID, "Glow Squids", QuestType.KILL_MOBS, 6, 2),

            // Stage 3: The Nether / Trials
            new EntityTemplate(EntityType.ENDERMAN, "Endermen", QuestType.KILL_MOBS, 6, 3),
            new EntityTemplate(EntityType.MAGMA_CUBE, "Magma Cubes", QuestType.KILL_MOBS, 15, 3),
            new EntityTemplate(EntityType.SLIME, "Slimes", QuestType.KILL_MOBS, 15, 3),
            new EntityTemplate(EntityType.STRAY, "Strays", QuestType.KILL_MOBS, 12, 3),
            new EntityTemplate(EntityType.ZOMBIFIED_PIGLIN, "Zombified Piglins", QuestType.KILL_MOBS, 20, 3),
            new EntityTemplate(EntityType.PIGLIN, "Piglins", QuestType.KILL_MOBS, 12, 3),
            new EntityTemplate(EntityType.HOGLIN, "Hoglins", QuestType.KILL_MOBS, 8, 3),

            // Stage 4: Deep Caverns
            new EntityTemplate(EntityType.BLAZE, "Blazes", QuestType.KILL_MOBS, 10, 4),
            new EntityTemplate(EntityType.GHAST, "Ghasts", QuestType.KILL_MOBS, 4, 4),
            new EntityTemplate(EntityType.PHANTOM, "Phantoms", QuestType.KILL_MOBS, 8, 4),
            new EntityTemplate(EntityType.PILLAGER, "Pillagers", QuestType.KILL_MOBS, 10, 4),
            new EntityTemplate(EntityType.VINDICATOR, "Vindicators", QuestType.KILL_MOBS, 6, 4),

            // Stage 5: Elites & Monuments
            new EntityTemplate(EntityType.WITCH, "Witches", QuestType.KILL_MOBS, 6, 5),
            new EntityTemplate(EntityType.GUARDIAN, "Guardians", QuestType.KILL_MOBS, 8, 5),
            new EntityTemplate(EntityType.BREEZE, "Breezes", QuestType.KILL_MOBS, 4, 5),
            new EntityTemplate(EntityType.SHULKER, "Shulkers", QuestType.KILL_MOBS, 6, 5),

            // Stage 6: Raids & Late Game Elites
            new EntityTemplate(EntityType.WITHER_SKELETON, "Wither Skeletons", QuestType.KILL_MOBS, 12, 6),
            new EntityTemplate(EntityType.PIGLIN_BRUTE, "Piglin Brutes", QuestType.KILL_MOBS, 4, 6),
            new EntityTemplate(EntityType.EVOKER, "Evokers", QuestType.KILL_MOBS, 2, 6),
            new EntityTemplate(EntityType.RAVAGER, "Ravagers", QuestType.KILL_MOBS, 1, 6)
    );

    /**
     * SMELT_ITEMS appears twice with no target key, so both entries map to the id
     * dyn_act_smelt_items; it is the only repeated type and key pair in this list. Stage 6 entries
     * are never scaled because the stage tops out at 6, so their descriptions are shown exactly as
     * written.
     */
    private final List<ActivityTemplate> activityTemplates = List.of(
            // Stage 1: Lumbering & Farming
            new ActivityTemplate(QuestType.GROW_TREE, "OAK", "Grow 3 Oak Trees", 3, 1),
            new ActivityTemplate(QuestType.GROW_TREE, "BIRCH", "Grow 3 Birch Trees", 3, 1),
            new ActivityTemplate(QuestType.TILL_FARMLAND, null, "Till 20 Farmland blocks", 20, 1),
            new ActivityTemplate(QuestType.STRIP_LOGS, null, "Strip bark off 15 Logs", 15, 1),
            new ActivityTemplate(QuestType.CRAFT_ITEMS, "FURNACE", "Craft 4 Furnaces", 4, 1),
            new ActivityTemplate(QuestType.CRAFT_ITEMS, "CHEST", "Craft 8 Chests", 8, 1),
            new ActivityTemplate(QuestType.CRAFT_ITEMS, "BREAD", "Craft 16 Bread", 16, 1),
            new ActivityTemplate(QuestType.FISH, null, "Catch 5 Fish with a Fishing Rod", 5, 1),
            new ActivityTemplate(QuestType.SHEAR_SHEEP, null, "Shear 5 Sheep", 5, 1),

            // Stage 2: SMP Expansions
            new ActivityTemplate(QuestType.GROW_TREE, "SPRUCE", "Grow 4 Spruce Trees", 4, 2),
            new ActivityTemplate(QuestType.BREED_ANIMALS, "COW", "Breed 4 Cows", 4, 2),
            new ActivityTemplate(QuestType.BREED_ANIMALS, "SHEEP", "Breed 4 Sheep", 4, 2),
            new ActivityTemplate(QuestType.BREED_ANIMALS, "PIG", "Breed 4 Pigs", 4, 2),
            new ActivityTemplate(QuestType.BREED_ANIMALS, "CHICKEN", "Breed 4 Chickens", 4, 2),
            new ActivityTemplate(QuestType.HARVEST_CROPS, "WHEAT", "Harvest 35 fully grown Wheat", 35, 2),
            new ActivityTemplate(QuestType.HARVEST_CROPS, "CARROTS", "Harvest 35 Carrots", 35, 2),
            new ActivityTemplate(QuestType.HARVEST_CROPS, "POTATOES", "Harvest 35 Potatoes", 35, 2),
            new ActivityTemplate(QuestType.SMELT_ITEMS, null, "Smelt 32 items in a furnace", 32, 2),
            new ActivityTemplate(QuestType.COMPOST, null, "Produce 3 Bone Meal from a Composter", 3, 2),

            // Stage 3: Redstone & Wetlands
            new ActivityTemplate(QuestType.GROW_TREE, "DARK_OAK", "Grow 2 Dark Oak Trees", 2, 3),
            new ActivityTemplate(QuestType.GROW_TREE, "JUNGLE", "Grow 2 Jungle Trees", 2, 3),
            new ActivityTemplate(QuestType.TAME_ANIMAL, "WOLF", "Tame 1 Wolf", 1, 3),
            new ActivityTemplate(QuestType.TAME_ANIMAL, "CAT", "Tame 1 Cat", 1, 3),
            new ActivityTemplate(QuestType.CRAFT_ITEMS, "BOOKSHELF", "Craft 6 Bookshelves", 6, 3),
            new ActivityTemplate(QuestType.CRAFT_ITEMS, "PISTON", "Craft 8 Pistons", 8, 3),
            new ActivityTemplate(QuestType.FILL_CAULDRON, "LAVA", "Fill 2 Cauldrons with Lava", 2, 3),
            new ActivityTemplate(QuestType.HARVEST_CROPS, "NETHER_WART", "Harvest 25 Nether Wart", 25, 3),
            new ActivityTemplate(QuestType.BREED_ANIMALS, "WOLF", "Breed 2 Wolves", 2, 3),
            new ActivityTemplate(QuestType.BREED_ANIMALS, "HORSE", "Breed 2 Horses", 2, 3),

            // Stage 4: Enchanting & Brewing
            new ActivityTemplate(QuestType.ENCHANT_ITEM, null, "Enchant 3 tools or armor pieces", 3, 4),
            new ActivityTemplate(QuestType.BREW_POTION, "SPEED", "Brew 3 Potions of Swiftness", 3, 4),
            new ActivityTemplate(QuestType.BREW_POTION, "FIRE_RESISTANCE", "Brew 3 Potions of Fire Resistance", 3, 4),
            new ActivityTemplate(QuestType.BREW_POTION, "HEALING", "Brew 3 Potions of Healing", 3, 4),
            new ActivityTemplate(QuestType.CRAFT_ITEMS, "ANVIL", "Craft 1 Anvil", 1, 4),
            new ActivityTemplate(QuestType.CRAFT_ITEMS, "DISPENSER", "Craft 6 Dispensers", 6, 4),
            new ActivityTemplate(QuestType.RIDE_ENTITY, "HORSE", "Ride a Horse for 300 blocks", 300, 4),
            new ActivityTemplate(QuestType.TAME_ANIMAL, "HORSE", "Tame 1 Horse or Donkey", 1, 4),

            // Stage 5: Late Game SMP Progression
            new ActivityTemplate(QuestType.BREW_POTION, "INVISIBILITY", "Brew 2 Potions of Invisibility", 2, 5),
            new ActivityTemplate(QuestType.SMELT_ITEMS, null, "Smelt 128 items across furnaces", 128, 5),
            new ActivityTemplate(QuestType.FILL_CAULDRON, "POWDER_SNOW", "Fill 3 Cauldrons with Powder Snow", 3, 5),
            new ActivityTemplate(QuestType.RIDE_ENTITY, "STRIDER", "Ride a Strider on lava for 150 blocks", 150, 5),
            new ActivityTemplate(QuestType.CRAFT_ITEMS, "SEA_LANTERN", "Craft 8 Sea Lanterns", 8, 5),
            new ActivityTemplate(QuestType.CRAFT_ITEMS, "BREWING_STAND", "Craft 4 Brewing Stands", 4, 5),
            new ActivityTemplate(QuestType.TRADE_VILLAGER, null, "Complete 12 trades with Villagers", 12, 5),

            // Stage 6: Endgame trades & tools
            new ActivityTemplate(QuestType.TRIM_ARMOR, null, "Apply an Armor Trim on a Smithing Table", 1, 6),
            new ActivityTemplate(QuestType.CRAFT_ITEMS, "CRAFTER", "Craft 2 Crafters", 2, 6),
            new ActivityTemplate(QuestType.CRAFT_ITEMS, "ENDER_CHEST", "Craft 4 Ender Chests", 4, 6),
            new ActivityTemplate(QuestType.TRAVEL_DISTANCE, "NETHER", "Travel 2,000 blocks in the Nether", 2000, 6)
    );

    /**
     * Thresholds are inclusive upper bounds: 10 gives stage 1, 11 gives 2, 40 gives 3, 41 gives 4,
     * and 81 or more gives 6. Zero and negative counts fall into stage 1, so the result is always
     * between 1 and 6.
     */
    public int getPlayerStage(int totalCompletedQuests) {
        if (totalCompletedQuests <= 10) return 1;
        if (totalCompletedQuests <= 20) return 2;
        if (totalCompletedQuests <= 40) return 3;
        if (totalCompletedQuests <= 60) return 4;
        if (totalCompletedQuests <= 80) return 5;
        return 6;
    }

    /**
     * nextInt(n) returns 0 to n-1, so each case yields its base up to base+n-1; for example, stage
     * 3 is 2 plus 0, 1 or 2. Any stage outside 1 to 5, including 0 or negative values, takes the
     * stage 6 range of 5 to 8.
     */
    public int calculateRewardAmount(int stage) {
        return switch (stage) {
            case 1 -> 1 + rng.nextInt(2); // 1 or 2 NORMAL dice
            case 2 -> 2 + rng.nextInt(2); // 2 or 3 NORMAL dice
            case 3 -> 2 + rng.nextInt(3); // 2 to 4 NORMAL dice
            case 4 -> 3 + rng.nextInt(3); // 3 to 5 NORMAL dice
            case 5 -> 4 + rng.nextInt(3); // 4 to 6 NORMAL dice
            default -> 5 + rng.nextInt(4); // 5 to 8 NORMAL dice
        };
    }

    /**
     * Returns a quest whose id is not in activeQuestIds if one turns up within 30 attempts; the
     * set is only read, never changed. An attempt is wasted whenever the drawn template's id is
     * already active, so more active quests make the fallback more likely. Each returned quest
     * gets its own independent reward draw.
     */
    public Quest generateNormalQuest(int totalCompletedQuests, Set<String> activeQuestIds) {
        int stage = getPlayerStage(totalCompletedQuests);
        int attempts = 0;
        // The post-increment compares before adding, so the body runs at most 30 times, with
        // attempts 0 to 29.
        while (attempts++ < 30) {
            // The category is fixed before any eligibility or collision check, so a collision
            // wastes the whole attempt rather than retrying within the category.
            int category = rng.nextInt(3); // 0: Mining, 1: Mobs, 2: Activities
            Quest quest = null;

            if (category == 0) {
                // Mining
                List<MaterialTemplate> eligible = miningTemplates.stream()
                        .filter(m -> m.minStage() <= stage).toList();
                if (!eligible.isEmpty()) {
                    MaterialTemplate tmpl = eligible.get(rng.nextInt(eligible.size()));
                    // Mining ids are dyn_mine_ plus the lowercased block name, for example
                    // dyn_mine_coal_ore. The stage is not part of the id, so the same block cannot
                    // be active twice at different goals.
                    String qid = "dyn_mine_" + tmpl.name().toLowerCase();
                    if (!activeQuestIds.contains(qid)) {
                        // Templates are filtered to minStage at or below the stage, so scaling can
                        // only keep or raise the base here.
                        int amount = calculateScaledAmount(tmpl.baseAmount(), stage, tmpl.minStage());
                        String desc = "Mine " + amount + " " + tmpl.displayName() + "s";
                        Set<String> blocks = new HashSet<>();
                        blocks.add(tmpl.name());
                        
                        // Ores also count in their deepslate and non-deepslate variants
                        if (tmpl.name().endsWith("_ORE")) {
                            // For COAL_ORE the set becomes {COAL_ORE, DEEPSLATE_COAL_ORE}. The
                            // replace on the next line returns the name unchanged for every ore
                            // template listed, and the HashSet absorbs that repeat.
                            blocks.add("DEEPSLATE_" + tmpl.name());
                            blocks.add(tmpl.name().replace("DEEPSLATE_", ""));
                        }

                        // Mining quests fill only the block set and pass null for the entity set.
                        quest = new Quest(qid, tmpl.action(), desc, amount, calculateRewardAmount(stage),
                                DiceItemManager.DiceTier.NORMAL, blocks, null);
                    }
                }
            } else if (category == 1) {
                // Killing Mobs
                List<EntityTemplate> eligible = mobTemplates.stream()
                        .filter(e -> e.minStage() <= stage).toList();
                if (!eligible.isEmpty()) {
                    EntityTemplate tmpl = eligible.get(rng.nextInt(eligible.size()));
                    // For example, EntityType.CAVE_SPIDER gives dyn_kill_cave_spider.
                    String qid = "dyn_kill_" + tmpl.entityType().name().toLowerCase();
                    if (!activeQuestIds.contains(qid)) {
                        int amount = calculateScaledAmount(tmpl.baseAmount(), stage, tmpl.minStage());
                        String desc = "Slay " + amount + " " + tmpl.displayName();
                        // Mob quests are the mirror of mining quests: a null block set and a
                        // one-element entity set holding the type's enum name.
                        quest = new Quest(qid, tmpl.action(), desc, amount, calculateRewardAmount(stage),
                                DiceItemManager.DiceTier.NORMAL, null, Set.of(tmpl.entityType().name()));
                    }
                }
            } else {
                // Activities
                List<ActivityTemplate> eligible = activityTemplates.stream()
                        .filter(a -> a.minStage() <= stage).toList();
                if (!eligible.isEmpty()) {
                    ActivityTemplate tmpl = eligible.get(rng.nextInt(eligible.size()));
                    // GROW_TREE with key OAK gives dyn_act_grow_tree_oak; FISH with no key gives
                    // dyn_act_fish.
                    String qid = "dyn_act_" + tmpl.type().name().toLowerCase() + (tmpl.targetKey() != null ? "_" + tmpl.targetKey().toLowerCase() : "");
                    if (!activeQuestIds.contains(qid)) {
                        int amount = calculateScaledAmount(tmpl.baseAmount(), stage, tmpl.minStage());
                        // The same target key fills both the block set and the entity set. Quests
                        // without a target key get null for both.
                        // The description names the base amount, so it is swapped for the scaled one.
                        String desc = tmpl.description().replaceFirst("\\b" + tmpl.baseAmount() + "\\b", String.valueOf(amount));
                        quest = new Quest(qid, tmpl.type(), desc, amount, calculateRewardAmount(stage),
                                DiceItemManager.DiceTier.NORMAL,
                                tmpl.targetKey() != null ? Set.of(tmpl.targetKey()) : null,
                                tmpl.targetKey() != null ? Set.of(tmpl.targetKey()) : null);
                    }
                }
            }

            // A null quest here means the drawn id was already active, so the loop draws again.
            if (quest != null) return quest;
        }
        // Fallback when no unused quest was found
        String fallbackId = "dyn_mine_stone_" + System.currentTimeMillis();
        // The fallback goal is fixed at 32 and not scaled by stage, while the reward is still
        // drawn for the player's stage. Its block set accepts stone, cobblestone or deepslate.
        return new Quest(fallbackId, QuestType.MINE_BLOCKS, "Mine 32 Stone Blocks", 32, calculateRewardAmount(stage),
                DiceItemManager.DiceTier.NORMAL, Set.of("STONE", "COBBLESTONE", "DEEPSLATE"), null);
    }

    /**
     * Returns baseAmount unchanged at or below the template's own stage. Above it, the goal grows
     * by 25% per stage step and is rounded half up.
     */
    private int calculateScaledAmount(int baseAmount, int playerStage, int templateStage) {
        if (playerStage <= templateStage) return baseAmount;
        // Increase goal by 25% for each stage step above the template stage
        double multiplier = 1.0 + (playerStage - templateStage) * 0.25;
        // Math.round on a double returns a long, hence the cast. The floor of 1 keeps the goal at
        // least 1 even for a non-positive base.
        return Math.max(1, (int) Math.round(baseAmount * multiplier));
    }
}
