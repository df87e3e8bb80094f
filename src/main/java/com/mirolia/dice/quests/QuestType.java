/*
 * Lists every quest kind a config entry's type field may name; parseQuest drops any entry naming
 * something else.
 */
package com.mirolia.dice.quests;

public enum QuestType {
    // Resource Quests
    MINE_BLOCKS,
    KILL_MOBS,
    KILL_PLAYERS,
    TRAVEL_DISTANCE,
    CRAFT_ITEMS,
    OBTAIN_ITEMS,
    FISH,
    BREED_ANIMALS,

    // Condition Quests
    EAT_FOOD,
    JUMP,
    ATTACK_VILLAGER,
    SHEAR_SHEEP,
    TAME_ANIMAL,
    RING_BELL,
    SLEEP_BED,
    DYE_SHEEP,
    IGNITE_TNT,
    FINISH_RAID
}
