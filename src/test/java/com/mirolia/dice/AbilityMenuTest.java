/*
 * Walks from the stat menu into ability management and checks the slot swap. A click on slot 15
 * exchanges the two stored abilities, replaces the carried orb with the new first slot's orb, and
 * redraws the menu. A second swap right away is refused with a minutes-and-seconds cooldown
 * message. Swapping works again once the last switch time lies more than five minutes back.
 */
package com.mirolia.dice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mirolia.dice.abilities.AbilityManager;
import com.mirolia.dice.stats.PlayerStats;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Play;

class AbilityMenuTest {

    @TempDir
    File root;

    @Test
    void swapMovesTheOrbAndIsRefusedForFiveMinutes() throws Exception {
        TestServer t = TestServer.boot(root);
        Player p = t.join("Steve");
        PlayerStats st = t.plugin.getStatManager().getStats(p.getUniqueId());
        AbilityManager am = t.plugin.getAbilityManager();
        st.setStoredAbility1("dash");
        st.setStoredAbility2("fireball");
        am.giveOrb(p, "dash");
        p.openInventory(t.plugin.getStatGui().create(p));
        // Slot 40 of the stat menu opens ability management.
        Play.click(p, 40, ClickType.LEFT, -1);
        assertTrue(p.getOpenInventory().getTitle().contains("Ability Management"));

        Play.click(p, 15, ClickType.LEFT, -1);
        assertEquals("fireball", st.getStoredAbility1());
        assertEquals("dash", st.getStoredAbility2());
        assertEquals(List.of("fireball"), Arrays.stream(p.getInventory().getContents()).filter(am::isAbilityOrb).map(am::getOrbAbilityId).toList());
        assertTrue(p.getOpenInventory().getTitle().contains("Ability Management"), "the menu is drawn again");

        Play.click(p, 15, ClickType.LEFT, -1);
        String last = p.getReceived().get(p.getReceived().size() - 1);
        // The message reads 4m and some seconds, or 5m 0s when no full second has passed since the
        // swap.
        assertTrue(last.matches("chat: §c✖ Ability switch cooldown: (4m \\d+|5m 0)s remaining!"), last);
        assertEquals("fireball", st.getStoredAbility1());

        // Moving the last switch back five minutes and one millisecond puts it past the cooldown
        // without any waiting.
        st.setLastAbilitySwitchMs(System.currentTimeMillis() - 5 * 60 * 1000 - 1);
        Play.click(p, 15, ClickType.LEFT, -1);
        assertEquals("dash", st.getStoredAbility1(), "swaps again once five minutes have passed");
        t.stop();
    }
}
