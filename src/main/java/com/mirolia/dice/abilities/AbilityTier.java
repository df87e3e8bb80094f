/*
 * Two ranks that abilities are grouped by, filtered in AbilityManager.getAbilityIds.
 */
package com.mirolia.dice.abilities;

public enum AbilityTier {
    A_RANK,
    S_RANK
}
