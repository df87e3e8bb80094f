/*
 * Covers the stat menu and stat effects. The first test buys one ATTACK level through the menu,
 * then checks the refusals for missing points and a maxed stat, and the right-click cycle of the
 * active level. The second sets unlocked levels directly and applies them twice. It then reads
 * attributes, potion amplifiers, hit and fall damage and luck-doubled drops.
 */
package com.mirolia.dice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mirolia.dice.stats.PlayerStats;
import com.mirolia.dice.stats.PlayerStats.StatType;
import com.mirolia.dice.stats.StatManager;

import java.io.File;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Play;

class StatsTest {

    @TempDir
    File root;

    private static String last(Player p) { return ChatColor.stripColor(p.getReceived().get(p.getReceived().size() - 1)); }

    private static String lore(Player p, int slot) {
        // Lore lines are joined with | so one contains check searches the whole lore.
        return ChatColor.stripColor(String.join("|", p.getOpenInventory().getItem(slot).getItemMeta().getLore()));
    }

    @Test
    void statMenuUpgradesRefusesAndStepsActiveLevelDown() throws Exception {
        TestServer t = TestServer.boot(root);
        Player p = t.join("Steve");
        StatManager sm = t.plugin.getStatManager();
        PlayerStats st = sm.getStats(p.getUniqueId());
        // Exactly the level 0 to 1 cost is granted, so the purchase leaves 0 points and the next
        // click must be refused.
        st.addPoints(sm.getUpgradeCost(StatType.ATTACK, 0));
        p.openInventory(t.plugin.getStatGui().create(p));

        Play.click(p, 11, ClickType.LEFT, -1);
        assertEquals("chat: ✦ ATTACK upgraded!", last(p));
        assertEquals(1, st.getUnlockedLevel(StatType.ATTACK));
        assertEquals(0, st.getUnspentPoints());
        // The level changes at once, but the menu item still shows the old level until the next
        // tick redraws it.
        assertTrue(lore(p, 11).contains("Unlocked Level: 0 / 10"), "redrawn on the next tick");
        t.advance(1);
        assertTrue(lore(p, 11).contains("Unlocked Level: 1 / 10"));

        Play.click(p, 11, ClickType.LEFT, -1);
        assertEquals("chat: ✖ Not enough Dice Points!", last(p));
        assertEquals(1, st.getUnlockedLevel(StatType.ATTACK));

        st.setUnlockedLevel(StatType.HEALTH, sm.getMaxLevel(StatType.HEALTH));
        st.addPoints(1000);
        // Slot 13 holds HEALTH; even with 1000 points the maxed stat refuses and no points are
        // taken.
        Play.click(p, 13, ClickType.LEFT, -1);
        assertEquals("chat: ✦ HEALTH is already maxed!", last(p));
        assertEquals(1000, st.getUnspentPoints());

        // Right-click steps 2, 1, 0 and wraps back to 2.
        st.setUnlockedLevel(StatType.SPEED, 2);
        for (int expected : new int[] {1, 0, 2}) {
            // Slot 28 holds SPEED; a right click lowers only the active level.
            Play.click(p, 28, ClickType.RIGHT, -1);
            assertEquals(expected, st.getActiveLevel(StatType.SPEED));
        }
        t.stop();
    }

    @Test
    void statsTakeEffectInPlay() throws Exception {
        TestServer t = TestServer.boot(root);
        Player p = t.join("Alex");
        Player other = t.join("Bob");
        StatManager sm = t.plugin.getStatManager();
        PlayerStats st = sm.getStats(p.getUniqueId());
        st.setUnlockedLevel(StatType.HEALTH, 3);
        st.setUnlockedLevel(StatType.SPEED, 2);
        st.setUnlockedLevel(StatType.ATTACK, 2);
        st.setUnlockedLevel(StatType.TOUGHNESS, 2);
        st.setUnlockedLevel(StatType.KNOCKBACK_RESISTANCE, 4);
        st.setUnlockedLevel(StatType.MINING, 7);
        st.setUnlockedLevel(StatType.JUMP_BOOST, 5);
        st.setUnlockedLevel(StatType.AMPHIBIAN, 3);
        st.setUnlockedLevel(StatType.SMITE, 2);
        st.setUnlockedLevel(StatType.FALL_RESISTANCE, 4);
        st.setUnlockedLevel(StatType.LUCK, 10);
        sm.applyStats(p);
        sm.applyStats(p); // applying again does not stack

        // These are totals after the second apply, so any stacking from repeated calls would show
        // as larger values.
        assertEquals(26.0, p.getAttribute(Attribute.MAX_HEALTH).getValue(), 1e-9);
        assertEquals(0.11, p.getAttribute(Attribute.MOVEMENT_SPEED).getValue(), 1e-9);
        assertEquals(2.0, p.getAttribute(Attribute.ATTACK_DAMAGE).getValue(), 1e-9);
        assertEquals(2.0, p.getAttribute(Attribute.ARMOR_TOUGHNESS).getValue(), 1e-9);
        assertEquals(0.2, p.getAttribute(Attribute.KNOCKBACK_RESISTANCE).getValue(), 1e-9);
        // Potion amplifiers are zero-based, so 2 means level III of the effect.
        assertEquals(2, p.getPotionEffect(PotionEffectType.HASTE).getAmplifier());
        assertEquals(2, p.getPotionEffect(PotionEffectType.JUMP_BOOST).getAmplifier());
        assertTrue(p.hasPotionEffect(PotionEffectType.WATER_BREATHING) && p.hasPotionEffect(PotionEffectType.DOLPHINS_GRACE));

        LivingEntity zombie = (LivingEntity) Play.spawnInFront(p, EntityType.ZOMBIE);
        Play.hit(p, zombie, 2);
        // A 20-health zombie takes the 2-point hit plus 1.0 from smite: 20 − 3 = 17.
        assertEquals(17.0, zombie.getHealth(), 1e-9, "smite 2 adds 1.0 against a mob");
        Play.hit(p, other, 2);
        // Bob starts at 20 too and loses only the 2 points of the hit.
        assertEquals(18.0, other.getHealth(), 1e-9, "but nothing against a player");

        Play.fall(p, 13);
        // A 13-block fall deals 10 damage; 20% off leaves 8, and 20 − 8 = 12.
        assertEquals(12.0, p.getHealth(), 1e-9, "10 fall damage less 20%");

        Play.breakBlock(p, Material.IRON_ORE);
        Play.breakBlock(p, Material.STONE);
        // Drops are counted as item entities on the ground, so two raw iron entities mean the
        // ore's drop was spawned twice.
        assertEquals(2, count(p, Material.RAW_IRON), "luck 10 always drops an ore's drops again");
        assertEquals(1, count(p, Material.STONE), "but not a plain block's");

        // Lowering only the active amphibian level and reapplying must take dolphins grace away,
        // so applyStats also removes effects no longer earned.
        st.setActiveLevel(StatType.AMPHIBIAN, 1);
        sm.applyStats(p);
        assertFalse(p.hasPotionEffect(PotionEffectType.DOLPHINS_GRACE), "needs amphibian 3");
        t.stop();
    }

    private static long count(Player p, Material type) {
        // Counts dropped item entities of one material in the player's world, one per entity
        // whatever its stack size.
        return p.getWorld().getEntities().stream().filter(e -> e instanceof Item i && i.getItemStack().getType() == type).count();
    }
}
