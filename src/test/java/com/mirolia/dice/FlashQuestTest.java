/*
 * Runs the flash quest cycle on a test server. A full day of ticks with nobody online starts no
 * quest. With two players joined, each 24000-tick advance starts one, and Steve wins it by
 * repeating the matching action. The active helper reads the running quest by reflection, and act
 * turns the quest's type and target name into one simulated action.
 */
package com.mirolia.dice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mirolia.dice.items.DiceItemManager;
import com.mirolia.dice.quests.QuestType;
import com.mirolia.dice.stats.PlayerStats;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Sheep;
import org.bukkit.event.player.PlayerBedEnterEvent.BedEnterResult;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Play;

class FlashQuestTest {

    @TempDir
    File root;

    /** The active quest's record component, or the active quest itself for null. */
    private static Object active(TestServer t, String component) throws Exception {
        // Calls getActiveFlashQuest reflectively on the flash quest manager; it yields null
        // between quests, which the test uses to tell that a quest has been won.
        Object q = t.plugin.getFlashQuestManager().getClass().getMethod("getActiveFlashQuest").invoke(t.plugin.getFlashQuestManager());
        // With a null component the caller wants the whole quest object, and with no quest there
        // is nothing to read, so both cases return q unchanged.
        if (component == null || q == null) return q;
        Method m = q.getClass().getDeclaredMethod(component);
        // setAccessible lets the reflective call run even when the quest's class or accessor is
        // not public to this test.
        m.setAccessible(true);
        return m.invoke(q);
    }

    /** Does once what the quest type counts. */
    private static void act(Player p, QuestType type, String name) {
        // Each branch performs one unit of progress; kills, shears and villager hits first spawn a
        // fresh entity in front of the player, and name must be a valid Material or EntityType
        // constant for the branches that parse it.
        switch (type) {
            case OBTAIN_ITEMS -> Play.pickup(p, Material.valueOf(name), 1);
            case MINE_BLOCKS -> Play.breakBlock(p, Material.valueOf(name));
            case KILL_MOBS -> Play.kill(p, (LivingEntity) Play.spawnInFront(p, EntityType.valueOf(name)));
            case BREED_ANIMALS -> Play.breed(p, EntityType.valueOf(name));
            case FISH -> Play.fish(p);
            case ATTACK_VILLAGER -> Play.hit(p, Play.spawnInFront(p, EntityType.VILLAGER), 1);
            case SHEAR_SHEEP -> Play.shear(p, (Sheep) Play.spawnInFront(p, EntityType.SHEEP));
            case RING_BELL -> Play.rightClickBlock(p, Material.BELL);
            case SLEEP_BED -> Play.sleep(p, BedEnterResult.OK);
            // A quest type without a branch fails the test instead of silently making no progress.
            default -> throw new AssertionError(type);
        }
    }

    @Test
    void firstToReachTheTargetWinsPointsAndDice() throws Exception {
        TestServer t = TestServer.boot(root);
        // A full 24000-tick cycle passes with nobody joined, so the null check below covers the
        // empty-server case.
        t.advance(24000);
        assertNull(active(t, null), "no quest while nobody is online");
        Player steve = t.join("Steve");
        Player alex = t.join("Alex");
        PlayerStats st = t.plugin.getStatManager().getStats(steve.getUniqueId());
        DiceItemManager dim = t.plugin.getDiceItemManager();
        Play.hold(steve, 8); // an empty hand: the reward dice go to the first slot
        // Rewards accumulate, so round r expects 15 × r points and 2 × r normal dice, e.g. 45
        // points and 6 dice after round three.
        for (int round = 1; round <= 3; round++) {
            t.advance(24000);
            assertNotNull(active(t, null), "a quest every 24000 ticks");
            QuestType type = (QuestType) active(t, "type");
            String name = (String) active(t, "targetName");
            String announced = "title: ⚡ FLASH QUEST ⚡ / " + active(t, "desc");
            assertTrue(steve.getReceived().contains(announced) && alex.getReceived().contains(announced), announced);
            int target = (int) active(t, "target");
            // Stops one short of the target so the next assertion can prove nothing is paid early.
            for (int i = 1; i < target; i++) act(steve, type, name);
            assertEquals(15 * (round - 1), st.getUnspentPoints(), "no reward before the target");
            act(steve, type, name);
            assertNull(active(t, null), type + " " + name + " is won");
            assertEquals(15 * round, st.getUnspentPoints());
            assertEquals(2 * round, Arrays.stream(steve.getInventory().getContents())
                    .filter(s -> dim.getTier(s) == DiceItemManager.DiceTier.NORMAL).mapToInt(ItemStack::getAmount).sum());
            // The last line Alex received, with colour codes stripped, must be the winner
            // broadcast naming Steve.
            String told = ChatColor.stripColor(alex.getReceived().get(alex.getReceived().size() - 1));
            assertTrue(told.startsWith("chat: ⚡ FLASH QUEST WINNER! ⚡ Steve completed: "), told);
        }
        t.stop();
    }
}
