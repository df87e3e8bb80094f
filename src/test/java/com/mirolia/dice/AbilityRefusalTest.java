/*
 * Checks that refused ability uses spend no points and start no cooldown: an orb that doesn't
 * match the stored ability, a space swap with nothing in sight, and a dash without enough points.
 * Only a use that goes through spends points and starts the cooldown. Each refusal is read from
 * the last message the player received.
 */
package com.mirolia.dice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mirolia.dice.abilities.AbilityManager;
import com.mirolia.dice.stats.PlayerStats;

import java.io.File;
import java.util.List;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Play;

class AbilityRefusalTest {

    @TempDir
    File root;

    static String last(Player p) {
        List<String> r = p.getReceived();
        return r.get(r.size() - 1);
    }

    @Test
    void refusedUsesSpendNothingAndStartNoCooldown() throws Exception {
        TestServer t = TestServer.boot(root);
        Player steve = t.join("Steve");
        AbilityManager am = t.plugin.getAbilityManager();
        PlayerStats stats = t.plugin.getStatManager().getStats(steve.getUniqueId());
        // Nine points: the space swap below spends 8 of them, and the 1 left is too few for the
        // dash.
        stats.addPoints(9);

        stats.setStoredAbility1("dash");
        // A leap orb in hand while dash is stored is turned away with a mismatch message.
        steve.getInventory().setItemInMainHand(am.createAbilityOrb("leap"));
        Play.rightClickAir(steve);
        assertTrue(last(steve).contains("doesn't match"), last(steve));

        stats.setStoredAbility1("space_swap");
        am.giveOrb(steve, "space_swap");
        Play.rightClickAir(steve);
        assertTrue(last(steve).contains("No entity in sight"), last(steve));
        assertEquals(9, stats.getUnspentPoints());

        // With a cow in front, the same swap now succeeds at once and spends 8 points, which shows
        // the refusal left no cooldown.
        Play.spawnInFront(steve, EntityType.COW);
        Play.rightClickAir(steve); // no cooldown was started
        assertEquals(1, stats.getUnspentPoints());
        Play.rightClickAir(steve);
        // The next click meets the swap's cooldown, shown as 29 or 30 seconds depending on elapsed
        // time.
        assertTrue(last(steve).matches(".*Cooldown: .*(29|30)s remaining"), last(steve));
        assertEquals(1, stats.getUnspentPoints());

        stats.setStoredAbility1("dash");
        am.giveOrb(steve, "dash");
        Play.rightClickAir(steve);
        assertTrue(last(steve).contains("Not enough Dice Points"), last(steve));
        // The refused dash leaves Steve's velocity at zero.
        assertEquals(new Vector(), steve.getVelocity());
        assertEquals(1, stats.getUnspentPoints());
        t.stop();
    }
}
