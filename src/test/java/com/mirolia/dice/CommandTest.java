/*
 * Drives the plugin's commands through the server's dispatcher and checks the menus, items and
 * quest slots they produce. The tests cover opening the stat menu by either spelling, paging and
 * refreshing the leaderboard, handing out dice and refusing bad input, and the x commands that
 * complete, skip and set quest slots. Each test boots its own server in a temporary folder and
 * stops it at the end. Menus are read back through the open inventory's title and item names, with
 * colour codes stripped.
 */
package com.mirolia.dice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mirolia.dice.gui.StatGui;
import com.mirolia.dice.items.DiceItemManager.DiceTier;
import com.mirolia.dice.quests.QuestManager;
import com.mirolia.dice.stats.PlayerStats;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Play;

class CommandTest {

    @TempDir
    File root;

    private static String title(Player p) { return p.getOpenInventory().getTitle(); }

    private static String lastMessage(Player p) { return p.getReceived().get(p.getReceived().size() - 1); }

    /**
     * Sums the amounts of every stack of the given tier, so dice spread over several slots still
     * add up.
     */
    private static int dice(TestServer t, Player p, DiceTier tier) {
        int n = 0;
        for (ItemStack s : p.getInventory().getContents()) if (t.plugin.getDiceItemManager().getTier(s) == tier) n += s.getAmount();
        return n;
    }

    @Test
    void statsDiceAndQuestsOpenTheirMenus() throws Exception {
        TestServer t = TestServer.boot(root);
        Player steve = t.join("Steve");
        t.plugin.getStatManager().getStats(steve.getUniqueId()).addPoints(7);
        // Both the bare stats command and /dice with its slash must open the stats menu, whose
        // head shows the 7 points added above.
        for (String cmd : new String[]{"stats", "/dice"}) {
            steve.closeInventory();
            t.server.dispatchCommand(steve, cmd);
            String lore = String.join("", steve.getOpenInventory().getTopInventory().getItem(StatGui.SLOT_HEAD).getItemMeta().getLore());
            assertTrue(title(steve).contains("Stats") && ChatColor.stripColor(lore).contains("Unspent Points: 7"), cmd);
        }
        // Slot 49 of the stat menu closes it.
        Play.click(steve, 49, ClickType.LEFT, -1);
        assertFalse(title(steve).contains("Stats"), "slot 49 closes the stat menu");
        t.server.dispatchCommand(steve, "dice quests");
        assertTrue(title(steve).contains("Quests"));
        t.stop();
    }

    @Test
    void leaderboardPagesRefreshAndGoesBack() throws Exception {
        TestServer t = TestServer.boot(root);
        List<PlayerStats> stored = new ArrayList<>();
        // Thirty players, P1 to P30 with i points each, are saved before anyone joins, so the
        // board ranks P30 first.
        for (int i = 1; i <= 30; i++) {
            PlayerStats s = new PlayerStats(UUID.randomUUID());
            s.setUsername("P" + i);
            s.addPoints(i);
            stored.add(s);
        }
        t.plugin.getDao().saveAllDirtySync(stored);
        Player steve = t.join("Steve");

        t.server.dispatchCommand(steve, "dice top");
        t.advance(2);
        // Two ticks after the command, page one holds 28 heads: index 0 is P30, 1 is P29 and 27 is
        // P3. That leaves P2 and P1 for page two, reached through slot 53.
        assertEquals(List.of("P30", "P29", "P3"), heads(steve, 0, 1, 27));
        Play.click(steve, 53, ClickType.LEFT, -1);
        t.advance(2);
        assertEquals(List.of("P2", "P1"), heads(steve));
        // Slot 49 reloads the board and stays on page 2 of 2, slot 45 goes back to the full first
        // page, and slot 48 opens the stats menu.
        Play.click(steve, 49, ClickType.LEFT, -1);
        t.advance(2);
        assertTrue(title(steve).contains("(2/2)"), "refresh keeps the page open");
        Play.click(steve, 45, ClickType.LEFT, -1);
        t.advance(2);
        assertEquals(28, heads(steve).size());
        Play.click(steve, 48, ClickType.LEFT, -1);
        assertTrue(title(steve).contains("Stats"));
        t.stop();
    }

    /** Names on the open page's heads in slot order, all or the picked ones. */
    private static List<String> heads(Player p, int... pick) {
        List<String> names = new ArrayList<>();
        for (ItemStack s : p.getOpenInventory().getTopInventory().getContents()) {
            if (s != null && s.getType() == Material.PLAYER_HEAD) {
                String name = ChatColor.stripColor(s.getItemMeta().getDisplayName());
                // Only the text after the last space is kept, so any words before the name are
                // dropped.
                names.add(name.substring(name.lastIndexOf(' ') + 1));
            }
        }
        if (pick.length == 0) return names;
        List<String> picked = new ArrayList<>();
        for (int i : pick) picked.add(names.get(i));
        return picked;
    }

    @Test
    void giveHandsOutDiceAndRefusesBadInput() throws Exception {
        TestServer t = TestServer.boot(root);
        Player steve = t.join("Steve");
        steve.setOp(true);
        // The console gives Steve three A-rank dice.
        t.server.dispatchCommand(t.server.getConsoleSender(), "dice give Steve a-rank 3");
        assertEquals(3, dice(t, steve, DiceTier.A_RANK));

        // Each of these four lines is refused with the usage text: b-rank, an unknown player, an
        // amount of zero and a non-numeric amount.
        for (String bad : new String[]{"dice give Steve b-rank", "dice give Nobody a-rank", "dice give Steve s-rank 0", "dice give Steve s-rank x"}) {
            t.server.dispatchCommand(steve, bad);
            assertTrue(lastMessage(steve).contains("give <player> <tier> [amount]"), bad);
        }
        Player alex = t.join("Alex");
        // Alex, who is not an operator, gets no S-rank dice from the command, and neither does
        // Steve.
        t.server.dispatchCommand(alex, "dice give Alex s-rank");
        assertEquals(0, dice(t, steve, DiceTier.S_RANK) + dice(t, alex, DiceTier.S_RANK));
        t.stop();
    }

    @Test
    void xCompletesSkipsAndSetsQuestSlots() throws Exception {
        TestServer t = TestServer.boot(root);
        Player steve = t.join("Steve");
        steve.setOp(true);
        UUID id = steve.getUniqueId();
        PlayerStats stats = t.plugin.getStatManager().getStats(id);
        stats.setInitiationComplete(true);
        QuestManager qm = t.plugin.getQuestManager();
        qm.assignNextQuest(id);
        // The test keeps this map of quest id to progress array and reads it again after the
        // commands, so it sees their changes. After skip all it fetches the map anew.
        Map<String, int[]> quests = qm.getActiveQuests(id);

        String first = new ArrayList<>(quests.keySet()).get(0);
        // Completing slot 1 removes that quest and pays its reward in normal dice; 20 ticks later
        // a replacement brings the count back to three.
        t.server.dispatchCommand(steve, "x complete 1");
        assertFalse(quests.containsKey(first));
        assertEquals(qm.findQuest(first).getRewardAmount(), dice(t, steve, DiceTier.NORMAL));
        t.advance(20);
        assertEquals(3, quests.size(), "a new quest a second later");

        t.server.dispatchCommand(steve, "x complete all");
        // One completion before plus three now make four in total.
        assertEquals(4, stats.getTotalQuestsCompleted());
        t.advance(20);
        assertEquals(3, quests.size());

        // Setting every progress to 1 marks the old quests. After skipping slot 2 only the first
        // and third keep 1, and the test relies on key order following slot order.
        quests.values().forEach(v -> v[0] = 1);
        List<String> before = new ArrayList<>(quests.keySet());
        t.server.dispatchCommand(steve, "x skip 2");
        assertEquals(3, quests.size());
        quests.forEach((q, v) -> assertEquals(q.equals(before.get(0)) || q.equals(before.get(2)) ? 1 : 0, v[0], q));

        quests.values().forEach(v -> v[0] = 1);
        // Skip all replaces every quest, so all three read progress 0 in the newly fetched map.
        t.server.dispatchCommand(steve, "x skip all");
        quests = qm.getActiveQuests(id);
        assertEquals(3, quests.size());
        quests.values().forEach(v -> assertEquals(0, v[0]));

        List<String> old = new ArrayList<>(quests.keySet());
        // Setting slot 1 to kill_players replaces only the first quest.
        t.server.dispatchCommand(steve, "x set Steve 1 kill_players");
        assertEquals(Set.of("kill_players", old.get(1), old.get(2)), quests.keySet());

        Player alex = t.join("Alex");
        t.server.dispatchCommand(alex, "x complete all");
        // Alex lacks the permission, so his complete all leaves him with no active quests at all.
        assertNull(qm.getActiveQuests(alex.getUniqueId()), "no permission");
        // Steve names Alex, who has no quests, and gets the empty-slot message.
        t.server.dispatchCommand(steve, "x complete 1 Alex");
        assertTrue(lastMessage(steve).contains("no quest in slot 1"));
        t.stop();
    }
}
