/*
 * Runs the Dice waypoint feature through the in-memory server. With a 60-second teleportation
 * cooldown configured, the player opens the Waypoints menu with the orb, buys lodestone markers
 * for points, and names and places them. The player then teleports, is interrupted by moving,
 * deletes a waypoint and meets the cap of 45. Every message check reads the newest chat line with
 * colour stripped, and one PlayerStats object carries the point totals from step to step.
 */
package com.mirolia.dice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mirolia.dice.gui.TeleportGui;
import com.mirolia.dice.stats.PlayerStats;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Play;

class WaypointTest {

    @TempDir
    File root;

    private static String last(Player p) { return ChatColor.stripColor(p.getReceived().get(p.getReceived().size() - 1)); }

    /** Buys a marker from the open menu, renames it and places it. */
    private static void buyAndPlace(Player p, String name) {
        // Raw slot 48 is the buy button. With 4 points it answers "Not enough points!", and two
        // purchases take 50 points down to 40, so a marker costs 5.
        Play.click(p, 48, ClickType.LEFT, -1);
        p.closeInventory();
        Play.hold(p, slot(p, Material.LODESTONE));
        Play.renameHeld(p, name);
        Play.placeHeld(p);
    }

    private static int slot(Player p, Material type) {
        // Only hotbar slots 0 to 8 are searched, and -1 means the type is not there.
        for (int i = 0; i < 9; i++) if (p.getInventory().getItem(i) != null && p.getInventory().getItem(i).getType() == type) return i;
        return -1;
    }

    /** The raw slot of the waypoint in the open menu. */
    private static int slotOf(Player p, String name) {
        // Slots 0 to 44 are the waypoint area, which matches the cap of 45 checked at the end; the
        // buy button at 48 lies outside it.
        for (int i = 0; i < 45; i++) {
            ItemStack s = p.getOpenInventory().getItem(i);
            if (s.getType() == Material.ENDER_PEARL && ChatColor.stripColor(s.getItemMeta().getDisplayName()).equals(name)) return i;
        }
        return -1;
    }

    @Test
    void markersSaveWaypointsThatTeleportAfterStandingStill() throws Exception {
        new File(root, "plugins/Dice").mkdirs();
        Files.writeString(new File(root, "plugins/Dice/config.yml").toPath(), "abilities:\n  teleportation:\n    cooldown: 60\n");
        TestServer t = TestServer.boot(root);
        Player p = t.join("Steve");
        PlayerStats st = t.plugin.getStatManager().getStats(p.getUniqueId());
        st.setStoredAbility1("teleportation");
        t.plugin.getAbilityManager().giveOrb(p, "teleportation");
        Play.hold(p, slot(p, Material.HEART_OF_THE_SEA));
        Play.rightClickAir(p);
        assertTrue(p.getOpenInventory().getTitle().contains("Waypoints"), "the orb opens the menu");

        st.addPoints(4);
        Play.click(p, 48, ClickType.LEFT, -1);
        assertEquals("chat: Not enough points!", last(p));
        st.addPoints(46);
        buyAndPlace(p, "Home");
        assertEquals("chat: Waypoint 'Home' saved!", last(p));
        Location home = Play.inFront(p);
        // A waypoint is stored as world:x:y:z, with the block coordinates of the spot in front of
        // the player where the marker went.
        assertEquals("world:" + home.getBlockX() + ":" + home.getBlockY() + ":" + home.getBlockZ(), st.getWaypoints().get("Home"));
        assertFalse(p.getInventory().contains(Material.LODESTONE), "the marker is used up");
        new TeleportGui(t.plugin).open(p);
        buyAndPlace(p, "Home");
        // A second 'Home' is saved as 'Home 1', and 50 - 5 - 5 leaves 40 points.
        assertTrue(st.getWaypoints().containsKey("Home 1"), "a taken name is numbered");
        assertEquals(40, st.getUnspentPoints());

        // Left-click: 10 s standing still, then 20 points and the cooldown.
        new TeleportGui(t.plugin).open(p);
        Play.click(p, slotOf(p, "Home"), ClickType.LEFT, -1);
        // At 20 ticks a second the wait is 200 ticks. After 190 ticks the player still stands at
        // the spawn z of 0.5, and 10 more ticks complete the jump.
        t.advance(190);
        assertEquals(0.5, p.getLocation().getZ(), "not yet");
        t.advance(10);
        assertEquals("chat: Teleported to Home!", last(p));
        assertEquals(home.getBlockZ(), p.getLocation().getBlockZ());
        assertEquals(20, st.getUnspentPoints());
        Play.hold(p, slot(p, Material.HEART_OF_THE_SEA));
        Play.rightClickAir(p);
        // The regex accepts 60 or any value in the fifties, so the check still passes if the
        // countdown has already dropped below 60.
        assertTrue(last(p).matches("chat: ✖ Cooldown: (60|5\\d)s remaining"), last(p));

        // Moving cancels; right-click deletes.
        new TeleportGui(t.plugin).open(p);
        Play.click(p, slotOf(p, "Home 1"), ClickType.LEFT, -1);
        Play.walk(p, 2);
        t.advance(200);
        assertEquals("chat: Teleport interrupted (You moved)!", last(p));
        // The interrupted teleport charged nothing.
        assertEquals(20, st.getUnspentPoints());
        new TeleportGui(t.plugin).open(p);
        Play.click(p, slotOf(p, "Home 1"), ClickType.RIGHT, -1);
        assertFalse(st.getWaypoints().containsKey("Home 1"));
        assertEquals(-1, slotOf(p, "Home 1"), "the menu is drawn again");

        // 45 at most: the 46th marker is refused and kept.
        for (int i = st.getWaypoints().size(); i < 45; i++) st.addWaypoint("wp" + i, "world:0:64:0");
        buyAndPlace(p, "Extra");
        assertEquals("chat: You have reached the maximum number of waypoints (45)!", last(p));
        assertTrue(p.getInventory().contains(Material.LODESTONE));
        t.stop();
    }
}
