/*
 * Rolls dice of each tier from the main hand and checks each outcome. Normal dice pay points, and
 * the first roll initiates the player. A-rank dice pay points or fill the two ability slots, and
 * once both are full they open a menu to replace one or take points. S-rank dice fill slot 1, then
 * slot 2, then offer 50 points. Orbs are read back from the inventory, and in every case here only
 * slot 1's ability has an orb there.
 */
package com.mirolia.dice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mirolia.dice.abilities.AbilityManager;
import com.mirolia.dice.abilities.AbilityTier;
import com.mirolia.dice.items.DiceItemManager.DiceTier;
import com.mirolia.dice.stats.PlayerStats;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Play;

/** The rolls are random: the tests hold for every outcome and roll until each branch has shown. */
class DiceTest {

    @TempDir
    File root;

    private static void roll(TestServer t, Player p, DiceTier tier) {
        // Two in hand, so one stays and a new orb never lands in the hand.
        p.getInventory().setItemInMainHand(t.plugin.getDiceItemManager().createDice(tier, 2));
        Play.rightClickAir(p);
        assertEquals(1, p.getInventory().getItemInMainHand().getAmount(), "one die is used");
    }

    /** The ability ids of the orbs the player carries. */
    private static List<String> orbs(TestServer t, Player p) {
        AbilityManager am = t.plugin.getAbilityManager();
        return Arrays.stream(p.getInventory().getContents()).filter(am::isAbilityOrb).map(am::getOrbAbilityId).toList();
    }

    private static String title(Player p) { return p.getOpenInventory().getTitle(); }

    @Test
    void normalRollPaysPointsAndFirstOneInitiates() throws Exception {
        TestServer t = TestServer.boot(root);
        Player p = t.join("Steve");
        PlayerStats st = t.plugin.getStatManager().getStats(p.getUniqueId());
        roll(t, p, DiceTier.NORMAL);
        int first = st.getUnspentPoints();
        assertTrue(first >= 1 && first <= 6);
        // The first roll sends the initiation title, and 35 ticks later the quest menu is open.
        assertTrue(p.getReceived().contains("title: ✦ YOU ARE NOW A DICER ✦ / Your true trials begin now..."));
        t.advance(35);
        assertTrue(title(p).contains("Quests"), "the quest menu opens after the title");

        // Luck 5 adds 5 / 2 = 2 to every roll; a later roll ends at the action bar, with no title.
        st.setUnlockedLevel(PlayerStats.StatType.LUCK, 5);
        roll(t, p, DiceTier.NORMAL);
        int gained = st.getUnspentPoints() - first;
        // A 1 to 6 roll plus 2 gives 3 to 8, and the last message names the gain and the luck
        // bonus.
        assertTrue(gained >= 3 && gained <= 8, "gained " + gained);
        assertEquals("actionbar: ✦ You rolled " + gained + " Dice Points (+2 Luck!)!", p.getReceived().get(p.getReceived().size() - 1));
        t.stop();
    }

    @Test
    void aRankRollFillsSlotsThenOffersReplaceOrPoints() throws Exception {
        TestServer t = TestServer.boot(root);
        Player p = t.join("Alex");
        PlayerStats st = t.plugin.getStatManager().getStats(p.getUniqueId());
        AbilityManager am = t.plugin.getAbilityManager();
        int[] seen = new int[6]; // points, slot 1, slot 2, replace slot 1, replace slot 2, decline
        // Rolls go on until each of the six outcomes has shown, at most 400 times.
        for (int i = 0; i < 400 && Arrays.stream(seen).anyMatch(n -> n == 0); i++) {
            String a1 = st.getStoredAbility1(), a2 = st.getStoredAbility2();
            int pts = st.getUnspentPoints();
            roll(t, p, DiceTier.A_RANK);
            // A changed point total right after the roll means the points outcome, worth 20 to 30;
            // otherwise, which slot was empty before the roll tells which branch ran.
            if (st.getUnspentPoints() != pts) {
                assertTrue(st.getUnspentPoints() - pts >= 20 && st.getUnspentPoints() - pts <= 30);
                seen[0]++;
            } else if (a1 == null) {
                assertEquals(AbilityTier.A_RANK, am.getAbility(st.getStoredAbility1()).getTier());
                assertEquals(List.of(st.getStoredAbility1()), orbs(t, p), "slot 1 gives its orb");
                seen[1]++;
            } else if (a2 == null) {
                assertEquals(AbilityTier.A_RANK, am.getAbility(st.getStoredAbility2()).getTier());
                assertEquals(List.of(a1), orbs(t, p), "slot 2 gives no orb");
                seen[2]++;
            } else {
                assertTrue(title(p).contains("Ability Option"), "both slots full: the replace menu opens");
                // i % 3 cycles through replace slot 1 (button 11), replace slot 2 (15) and decline
                // (22).
                int choice = i % 3;
                // The button is read before the click, because the click closes the menu.
                ItemStack button = p.getOpenInventory().getItem(new int[] {11, 15, 22}[choice]);
                Play.click(p, new int[] {11, 15, 22}[choice], ClickType.LEFT, -1);
                assertTrue(title(p).contains("Crafting"), "the choice closes the menu");
                String line = ChatColor.stripColor(button.getItemMeta().getLore().get(2)); // "With: name" or "Receive: +n Dice Points"
                // A replace button's third lore line names the ability now in the chosen slot. The
                // decline button's line shows the points, and its digits are exactly what gets
                // added.
                if (choice < 2) assertEquals(line, "With: " + am.getAbility(choice == 0 ? st.getStoredAbility1() : st.getStoredAbility2()).getDisplayName());
                else assertEquals(pts + Integer.parseInt(line.replaceAll("\\D", "")), st.getUnspentPoints(), "decline pays what it shows");
                // Slots that were not chosen keep what they held before the roll.
                if (choice != 0) assertEquals(a1, st.getStoredAbility1());
                if (choice != 1) assertEquals(a2, st.getStoredAbility2());
                // Whatever the choice, the only orb carried is for slot 1's ability.
                assertEquals(List.of(st.getStoredAbility1()), orbs(t, p), "the orb is slot 1's");
                seen[3 + choice]++;
            }
        }
        assertTrue(Arrays.stream(seen).allMatch(n -> n > 0), Arrays.toString(seen));
        t.stop();
    }

    @Test
    void sRankRollFillsSlotOneThenTwoThenOffersFiftyPoints() throws Exception {
        TestServer t = TestServer.boot(root);
        Player p = t.join("Sam");
        PlayerStats st = t.plugin.getStatManager().getStats(p.getUniqueId());
        AbilityManager am = t.plugin.getAbilityManager();
        // On a fresh player the first S-rank roll fills slot 1 and gives its orb, and the second
        // fills slot 2.
        roll(t, p, DiceTier.S_RANK);
        assertEquals(AbilityTier.S_RANK, am.getAbility(st.getStoredAbility1()).getTier());
        assertEquals(List.of(st.getStoredAbility1()), orbs(t, p));
        assertNull(st.getStoredAbility2());
        roll(t, p, DiceTier.S_RANK);
        assertEquals(AbilityTier.S_RANK, am.getAbility(st.getStoredAbility2()).getTier());
        roll(t, p, DiceTier.S_RANK);
        assertTrue(title(p).contains("Ability Option"));
        // With both slots full, slot 22 declines and pays exactly 50 on top of zero points.
        Play.click(p, 22, ClickType.LEFT, -1);
        assertEquals(50, st.getUnspentPoints());
        t.stop();
    }
}
