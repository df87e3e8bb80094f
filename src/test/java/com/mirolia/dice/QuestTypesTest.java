/*
 * Walks a table of config quests, one per remaining quest type, through slot 0 of Steve's list and
 * checks each progress counter after its simulated action. Alex is joined only to be the victim of
 * the player-kill case.
 */
package com.mirolia.dice;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.function.Consumer;

import org.bukkit.DyeColor;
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

/** Each remaining QuestType: its game event advances a config quest of that type. */
class QuestTypesTest {

    @TempDir
    File root;

    /**
     * quest is the config quest id; progress is the counter expected after act runs once on the
     * player.
     */
    private record Case(String quest, int progress, Consumer<Player> act) {}

    @Test
    void everyOtherQuestTypeIsReachedByItsEvent() throws Exception {
        TestServer t = TestServer.boot(root);
        Player steve = t.join("Steve");
        Player alex = t.join("Alex");
        // Cases that act twice first fire a near miss (a pig, planks, a cat, a chest, a refused
        // bed) that must not count, so the expected value shows the quest filters by target.
        Case[] cases = {
            new Case("kill_players", 1, p -> Play.kill(p, alex)),
            new Case("walk_far", 3, p -> Play.walk(p, 3)),
            new Case("craft_sticks", 4, p -> { Play.craft(p, Material.OAK_PLANKS, 4); Play.craft(p, Material.STICK, 4); }),
            new Case("catch_fish", 1, Play::fish),
            new Case("breed_cows", 1, p -> { Play.breed(p, EntityType.PIG); Play.breed(p, EntityType.COW); }),
            new Case("eat_bread", 1, p -> { p.getInventory().setItemInMainHand(new ItemStack(Material.BREAD)); Play.eat(p); }),
            new Case("jump_around", 1, Play::jump),
            new Case("slap_villagers", 1, p -> Play.hit(p, Play.spawnInFront(p, EntityType.VILLAGER), 1)),
            new Case("shear_sheep", 1, p -> Play.shear(p, (Sheep) Play.spawnInFront(p, EntityType.SHEEP))),
            new Case("tame_wolves", 1, p -> { Play.tame(p, (LivingEntity) Play.spawnInFront(p, EntityType.CAT)); Play.tame(p, (LivingEntity) Play.spawnInFront(p, EntityType.WOLF)); }),
            new Case("ring_bells", 1, p -> { Play.rightClickBlock(p, Material.CHEST); Play.rightClickBlock(p, Material.BELL); }),
            new Case("sleep_in_bed", 1, p -> { Play.sleep(p, BedEnterResult.NOT_POSSIBLE_NOW); Play.sleep(p, BedEnterResult.OK); }),
            new Case("dye_sheep", 1, p -> Play.dye(p, (Sheep) Play.spawnInFront(p, EntityType.SHEEP), DyeColor.RED)),
            new Case("ignite_tnt", 1, Play::primeTnt),
            new Case("win_raids", 1, p -> Play.winRaid(p)),
        };
        // Each case overwrites slot 0, so quests never accumulate between cases, and one tick is
        // advanced before reading for types that record progress on the next tick.
        for (Case c : cases) {
            t.plugin.getQuestManager().setQuestSlot(steve, 0, c.quest());
            c.act().accept(steve);
            t.advance(1);
            assertEquals(c.progress(), t.plugin.getQuestManager().getActiveQuests(steve.getUniqueId()).get(c.quest())[0], c.quest());
        }
        t.stop();
    }
}
