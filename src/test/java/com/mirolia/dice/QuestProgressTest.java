/*
 * Tests personal quests driven by simulated play. Wrong targets are ignored, completions pay dice,
 * and replacement quests appear a second later. The dice helper sums stack sizes of one tier, and
 * quests returns the active map whose int[] holds progress at index 0. Further tests cover
 * progress across rejoin and restart, and the rank gates set by points and completed A-rank
 * quests.
 */
package com.mirolia.dice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mirolia.dice.items.DiceItemManager.DiceTier;
import com.mirolia.dice.quests.QuestManager;
import com.mirolia.dice.stats.PlayerStats;

import java.io.File;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Play;

class QuestProgressTest {

    @TempDir
    File root;

    private static int dice(TestServer t, Player p, DiceTier tier) {
        int n = 0;
        for (ItemStack s : p.getInventory().getContents())
            if (t.plugin.getDiceItemManager().getTier(s) == tier) n += s.getAmount();
        return n;
    }

    private static Map<String, int[]> quests(TestServer t, Player p) {
        return t.plugin.getQuestManager().getActiveQuests(p.getUniqueId());
    }

    @Test
    void mineKillAndObtainQuestsCompleteFromPlay() throws Exception {
        TestServer t = TestServer.boot(root);
        Player steve = t.join("Steve");
        QuestManager qm = t.plugin.getQuestManager();

        qm.setQuestSlot(steve, 0, "mine_stone");
        // Dirt is not stone, so the counter must stay at 0.
        Play.breakBlock(steve, Material.DIRT);
        assertEquals(0, quests(t, steve).get("mine_stone")[0]);
        for (int i = 0; i < 32; i++) Play.breakBlock(steve, Material.STONE);
        // Thirty-two stone breaks complete the quest and pay two normal dice.
        assertEquals(2, dice(t, steve, DiceTier.NORMAL));
        t.advance(20);
        assertEquals(3, quests(t, steve).size(), "new quests are assigned a second later");

        qm.setQuestSlot(steve, 0, "kill_zombies");
        // A skeleton does not count for a zombie quest.
        Play.kill(steve, (LivingEntity) Play.spawnInFront(steve, EntityType.SKELETON));
        assertEquals(0, quests(t, steve).get("kill_zombies")[0]);
        for (int i = 0; i < 5; i++) Play.kill(steve, (LivingEntity) Play.spawnInFront(steve, EntityType.ZOMBIE));
        // Five zombies complete it, raising the dice total from 2 to 4.
        assertEquals(4, dice(t, steve, DiceTier.NORMAL));

        t.advance(20);
        qm.setQuestSlot(steve, 0, "obtain_oak_logs");
        Play.pickup(steve, Material.OAK_LOG, 10);
        // Pickup progress is read a tick later, so one tick is advanced before checking.
        t.advance(1);
        assertEquals(10, quests(t, steve).get("obtain_oak_logs")[0]);
        // 10 + 6 = 16 logs finishes the quest; it leaves the map and adds a fifth die.
        Play.pickup(steve, Material.OAK_LOG, 6);
        t.advance(1);
        assertFalse(quests(t, steve).containsKey("obtain_oak_logs"));
        assertEquals(5, dice(t, steve, DiceTier.NORMAL));
        t.stop();
    }

    @Test
    void questProgressSurvivesRejoinAndRestart() throws Exception {
        TestServer t = TestServer.boot(root);
        Player steve = t.join("Steve");
        t.plugin.getQuestManager().setQuestSlot(steve, 0, "mine_stone");
        for (int i = 0; i < 3; i++) Play.breakBlock(steve, Material.STONE);
        t.server.quit(steve);
        // The tick after quitting lets the quit handling run before the rejoin.
        t.advance(1);

        steve = t.join("Steve");
        assertEquals(3, quests(t, steve).get("mine_stone")[0]);
        Play.breakBlock(steve, Material.STONE);
        // No quit follows the fourth break, so its progress must be kept through the server stop
        // alone.
        t = t.restart();
        steve = t.join("Steve");
        assertEquals(4, quests(t, steve).get("mine_stone")[0]);
        t.stop();
    }

    @Test
    void seventyPointsUnlockARankAndTheSixthARankQuestForcesSRank() throws Exception {
        TestServer t = TestServer.boot(root);
        Player steve = t.join("Steve");
        QuestManager qm = t.plugin.getQuestManager();
        PlayerStats stats = t.plugin.getStatManager().getStats(steve.getUniqueId());
        // 69 points is one short of the 70 the test name gives for the A-rank unlock.
        stats.addPoints(69);
        qm.setQuestSlot(steve, 0, "catch_fish");
        // Completing catch_fish and waiting 20 ticks cycles quests while still below the
        // threshold, and A rank must stay locked.
        for (int i = 0; i < 3; i++) Play.fish(steve);
        t.advance(20);
        assertFalse(stats.isARankUnlocked());

        stats.addPoints(1);
        boolean aRankGiven = false;
        // Quest draws vary, so up to 40 forced resets are tried until one of the two A-rank quests
        // appears.
        for (int i = 0; i < 40 && !aRankGiven; i++) {
            qm.forceResetQuests(steve.getUniqueId());
            aRankGiven = quests(t, steve).containsKey("mine_diamonds") || quests(t, steve).containsKey("kill_skeletons");
        }
        assertTrue(stats.isARankUnlocked());
        assertTrue(aRankGiven);

        // Five recorded A-rank completions make the next one the sixth.
        for (int i = 0; i < 5; i++) stats.addARankQuestCompleted();
        qm.setQuestSlot(steve, 0, "mine_diamonds");
        // kill_players must not be offered before that sixth completion.
        assertFalse(quests(t, steve).containsKey("kill_players"));
        for (int i = 0; i < 5; i++) Play.breakBlock(steve, Material.DIAMOND_ORE);
        // Five diamond ore breaks finish mine_diamonds and pay one A_RANK die.
        assertEquals(1, dice(t, steve, DiceTier.A_RANK));
        t.advance(20);
        assertTrue(quests(t, steve).containsKey("kill_players"), "S-rank forced at the sixth A-rank quest");
        t.stop();
    }
}
