/*
 * Checks the default storage: a point total from one normal die roll survives a quit and a full
 * restart, and the plugin folder gains config.yml and dice.db.
 */
package com.mirolia.dice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mirolia.dice.items.DiceItemManager;

import java.io.File;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Play;

class PersistenceTest {

    @TempDir
    File root;

    @Test
    void pointsEarnedSurviveQuitAndRestart() throws Exception {
        TestServer t = TestServer.boot(root);
        Player steve = t.join("Steve");
        steve.getInventory().setItemInMainHand(t.plugin.getDiceItemManager().createDice(DiceItemManager.DiceTier.NORMAL, 1));
        // Right-clicking air with the die in hand rolls it; the test then reads whatever 1-to-6
        // total was awarded.
        Play.rightClickAir(steve);
        int earned = t.plugin.getStatManager().getStats(steve.getUniqueId()).getUnspentPoints();
        assertTrue(earned >= 1 && earned <= 6, "a normal roll gives 1 to 6 points");

        // The player leaves before the restart so the points must be read back from storage on the
        // next join.
        t.server.quit(steve);
        t = t.restart();
        steve = t.join("Steve");
        assertEquals(earned, t.plugin.getStatManager().getStats(steve.getUniqueId()).getUnspentPoints());
        assertTrue(new File(root, "plugins/Dice/config.yml").isFile());
        assertTrue(new File(root, "plugins/Dice/dice.db").isFile());
        t.stop();
    }
}
