/*
 * Follows a first-time player through the initiation trial. The trial menu opens a second after
 * joining, accepting it starts trial_of_x, and picking up a crafting table completes it for one
 * normal die. Three regular quests then appear with empty progress bars, and rejoining shows no
 * trial menu.
 */
package com.mirolia.dice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mirolia.dice.gui.QuestGui;
import com.mirolia.dice.items.DiceItemManager;

import java.io.File;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Play;

class TrialOfXTest {

    @TempDir
    File root;

    @Test
    void firstJoinTrialEndsInANormalDieAndThreeQuests() throws Exception {
        TestServer t = TestServer.boot(root);
        Player steve = t.join("Steve");
        UUID id = steve.getUniqueId();
        t.advance(20);
        assertTrue(steve.getOpenInventory().getTitle().contains("The Trial Begins"));

        // Slot 20 is the button that accepts the trial.
        Play.click(steve, 20, ClickType.LEFT, -1);
        assertTrue(t.plugin.getQuestManager().getActiveQuests(id).containsKey("trial_of_x"));
        Play.pickup(steve, Material.CRAFTING_TABLE, 1);
        t.advance(1);
        int normalDice = 0;
        for (ItemStack s : steve.getInventory().getContents())
            if (t.plugin.getDiceItemManager().getTier(s) == DiceItemManager.DiceTier.NORMAL) normalDice += s.getAmount();
        assertEquals(1, normalDice);
        assertTrue(t.plugin.getStatManager().getStats(id).isInitiationComplete());
        // Right after completion the map is empty; the three regular quests arrive 20 ticks later.
        assertTrue(t.plugin.getQuestManager().getActiveQuests(id).isEmpty());

        t.advance(20);
        new QuestGui(t.plugin).open(steve);
        for (int slot : new int[] {11, 13, 15}) {
            String bar = steve.getOpenInventory().getTopInventory().getItem(slot).getItemMeta().getLore().get(3);
            assertTrue(bar.contains("░") && bar.contains("0/"), bar);
        }

        // An initiated player with quests is not shown the trial again.
        t.server.quit(steve);
        t.advance(1);
        steve = t.join("Steve");
        t.advance(20);
        assertEquals(3, t.plugin.getQuestManager().getActiveQuests(id).size());
        // "Crafting" is the title of the player's own inventory view, so no trial menu was opened.
        assertEquals("Crafting", steve.getOpenInventory().getTitle());
        t.stop();
    }
}
