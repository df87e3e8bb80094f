/*
 * Holds one quest definition as final fields and decides whether a block material or entity type
 * counts toward it. The two name sets narrow matching; when a set is null or empty, matching falls
 * back to a looser rule.
 */
package com.mirolia.dice.quests;

import com.mirolia.dice.items.DiceItemManager;

import java.util.Set;

public class Quest {
    private final String id;
    private final QuestType type;
    private final String description;
    private final int targetAmount;
    private final int rewardAmount;
    private final DiceItemManager.DiceTier rewardTier;

    // Allowed block types and entity types
    private final Set<String> blockTypes;
    private final Set<String> entityTypes;

    public Quest(String id, QuestType type, String description, int targetAmount, int rewardAmount,
            DiceItemManager.DiceTier rewardTier, Set<String> blockTypes, Set<String> entityTypes) {
        this.id = id;
        this.type = type;
        this.description = description;
        this.targetAmount = targetAmount;
        this.rewardAmount = rewardAmount;
        this.rewardTier = rewardTier;
        this.blockTypes = blockTypes;
        this.entityTypes = entityTypes;
    }

    public String getId() {
        return id;
    }

    public QuestType getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public int getTargetAmount() {
        return targetAmount;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }

    public DiceItemManager.DiceTier getRewardTier() {
        return rewardTier;
    }

    public Set<String> getBlockTypes() {
        return blockTypes;
    }

    public Set<String> getEntityTypes() {
        return entityTypes;
    }

    /**
     * Set entries must be upper case, since only the argument is upper-cased before lookup.
     * Without a set, the quest id and material are compared by substring in either direction: id
     * mine_iron_ore becomes MINE_IRON_ORE, which contains IRON_ORE, so that matches, while
     * DEEPSLATE_IRON_ORE does not.
     */
    public boolean matchesBlock(String materialName) {
        if (blockTypes == null || blockTypes.isEmpty()) {
            // no explicit block list: match by the quest id instead
            String matUpper = materialName.toUpperCase();
            String idUpper = id.toUpperCase();
            return idUpper.contains(matUpper) || matUpper.contains(idUpper);
        }
        return blockTypes.contains(materialName.toUpperCase());
    }

    public boolean matchesEntity(String entityTypeName) {
        if (entityTypes == null || entityTypes.isEmpty()) {
            return true; // match any entity if no specific ones defined
        }
        // Same upper-case rule as for blocks: entries stored in lower case would never match.
        return entityTypes.contains(entityTypeName.toUpperCase());
    }
}
