/*
 * Checks that an ability orb stays with its owner. Dropping it is refused, and so is every click
 * or drag that would move it into a chest or bundle. An orb found in a chest ends up with the
 * player who opened it. Death drops no orb, and respawning returns it.
 */
package com.mirolia.dice;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mirolia.dice.abilities.AbilityManager;

import java.io.File;
import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.block.Container;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Play;

class SoulboundOrbTest {

    @TempDir
    File root;

    @Test
    void orbsStayWithTheirOwner() throws Exception {
        TestServer t = TestServer.boot(root);
        Player steve = t.join("Steve");
        Player alex = t.join("Alex");
        AbilityManager am = t.plugin.getAbilityManager();
        // Storing dash first makes Steve the holder of the orb given next.
        t.plugin.getStatManager().getStats(steve.getUniqueId()).setStoredAbility1("dash");
        am.giveOrb(steve, "dash"); // hotbar slot 0: raw slot 54 under a chest
        // The bundle sits in hotbar slot 1, which is raw slot 55 while the chest is open.
        steve.getInventory().setItem(1, new ItemStack(Material.BUNDLE));

        assertFalse(Play.dropHeld(steve));
        Container chest = Play.openChest(steve);
        assertTrue(Play.click(steve, 54, ClickType.SHIFT_LEFT, -1).isCancelled());
        // Number key 0 would swap the hotbar orb into chest slot 0.
        assertTrue(Play.click(steve, 0, ClickType.NUMBER_KEY, 0).isCancelled());
        // Lifting the orb onto the cursor is allowed; only placing it elsewhere is refused.
        Play.click(steve, 54, ClickType.LEFT, -1); // onto the cursor
        assertTrue(Play.click(steve, 0, ClickType.LEFT, -1).isCancelled());
        assertTrue(Play.drag(steve, 0, 1).isCancelled());
        assertTrue(Play.click(steve, 55, ClickType.LEFT, -1).isCancelled(), "not into a bundle");
        steve.closeInventory();
        assertFalse(holdsOrb(am, chest.getInventory()));
        assertTrue(holdsOrb(am, steve.getInventory()));

        // Alex opens a chest that already holds an orb; afterwards the chest has none and Alex
        // holds one.
        chest = Play.openChest(alex, am.createAbilityOrb("dash"));
        assertFalse(holdsOrb(am, chest.getInventory()));
        assertTrue(holdsOrb(am, alex.getInventory()));

        Play.kill(alex, steve);
        // No dropped item entity in the world carries an orb after Steve dies.
        assertFalse(steve.getWorld().getEntities().stream().anyMatch(e -> e instanceof Item i && am.isAbilityOrb(i.getItemStack())));
        Play.respawn(steve);
        t.advance(5);
        assertTrue(holdsOrb(am, steve.getInventory()));
        t.stop();
    }

    static boolean holdsOrb(AbilityManager am, Inventory inv) {
        return Arrays.stream(inv.getContents()).anyMatch(am::isAbilityOrb);
    }
}
