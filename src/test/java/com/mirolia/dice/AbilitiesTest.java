/*
 * Each test boots a fresh test server in a temporary folder with Steve joined, and stops it
 * afterwards, so no ability state carries from one test to the next. Every use goes through cast,
 * which hands over exactly the ability's cost, so its true or false result separates a spent use
 * from a refused one. Time moves with advance, in server ticks, twenty to a second. The Play
 * helpers drive clicks, falls, hits, walks and turns: fall and hit report whether damage landed,
 * and walk reports how far the player got.
 */
package com.mirolia.dice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mirolia.dice.gui.GuiHolder;
import com.mirolia.dice.stats.PlayerStats;

import java.io.File;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Play;

/** Each ability as a player uses it: its orb in the hand, a right-click, then its effect. */
class AbilitiesTest {

    /**
     * JUnit supplies a new empty folder for each test, so every boot starts with no saved data.
     */
    @TempDir
    File root;
    TestServer t;
    Player steve;
    World world;

    @BeforeEach
    void boot() throws Exception {
        t = TestServer.boot(root);
        steve = t.join("Steve");
        world = steve.getWorld();
    }

    @AfterEach
    void stop() {
        t.stop();
    }

    /** Makes the ability active, hands its orb and its cost in points, right-clicks; true when the points were spent. */
    boolean cast(Player p, String id) {
        PlayerStats stats = t.plugin.getStatManager().getStats(p.getUniqueId());
        stats.setStoredAbility1(id);
        // Adding exactly the cost means a spent use leaves zero. Points left over from an earlier
        // refused cast make the result false even when the use succeeds.
        stats.addPoints(t.plugin.getAbilityManager().getAbility(id).getPointCost());
        t.plugin.getAbilityManager().giveOrb(p, id);
        Play.rightClickAir(p);
        return stats.getUnspentPoints() == 0;
    }

    LivingEntity spawn(EntityType type, double x, double z) {
        return (LivingEntity) world.spawnEntity(new Location(world, x, 64, z), type);
    }

    @Test
    void cloakingHidesForSevenSecondsAlsoFromWhoJoinsMeanwhile() {
        Player alex = t.join("Alex");
        assertTrue(cast(steve, "cloaking"));
        // Bob joins only after the cast, so the hiding must also reach players who join while it
        // runs.
        Player bob = t.join("Bob");
        assertTrue(steve.hasPotionEffect(PotionEffectType.INVISIBILITY));
        // 138 ticks on, neither sees Steve; one tick more and both do, which pins the end of the
        // effect to that tick.
        t.advance(138);
        assertFalse(alex.canSee(steve) || bob.canSee(steve));
        t.advance(1);
        assertTrue(alex.canSee(steve) && bob.canSee(steve));
        assertFalse(steve.hasPotionEffect(PotionEffectType.INVISIBILITY));
    }

    @Test
    void levitationLiftsUntilCancelledForFreeAndSparesTheNextFall() {
        assertTrue(cast(steve, "levitation"));
        assertTrue(steve.hasPotionEffect(PotionEffectType.LEVITATION) && steve.hasPotionEffect(PotionEffectType.SPEED));
        Play.rightClickAir(steve); // no points left and on cooldown: cancelling is free
        assertFalse(steve.hasPotionEffect(PotionEffectType.LEVITATION) || steve.hasPotionEffect(PotionEffectType.SPEED));
        // The first 20-block fall does no damage because of the levitation and the second
        // identical fall does, so the protection covers only one fall.
        assertFalse(Play.fall(steve, 20));
        assertTrue(Play.fall(steve, 20));
    }

    @Test
    void spaceSwapTradesPlacesWithTheEntityLookedAt() {
        LivingEntity cow = spawn(EntityType.COW, 8.5, 6.5);
        spawn(EntityType.PIG, 0.5, -6.5); // behind
        Vector steveAt = steve.getLocation().toVector(), cowAt = cow.getLocation().toVector();
        // Facing the cow's eye location makes the cow the entity in sight, and the pig behind
        // Steve must not be picked instead.
        Play.face(steve, cow.getEyeLocation());
        assertTrue(cast(steve, "space_swap"));
        // The swap is exact: each ends at the other's former position vector.
        assertEquals(cowAt, steve.getLocation().toVector());
        assertEquals(steveAt, cow.getLocation().toVector());
    }

    @Test
    void gravityWellSlowsHurtsAndPullsWhoIsInside() {
        LivingEntity zombie = spawn(EntityType.ZOMBIE, 0.5, 8.5);
        // The second zombie at z 30.5 is outside the well's reach, so its health must stay at the
        // full 20.
        LivingEntity outside = spawn(EntityType.ZOMBIE, 0.5, 30.5);
        assertTrue(cast(steve, "gravity_well"));
        // Five ticks on, the inside zombie must already be slowed and hurt, and moving toward
        // negative z, where Steve stands.
        t.advance(5);
        assertTrue(zombie.hasPotionEffect(PotionEffectType.SLOWNESS));
        assertTrue(zombie.getHealth() < 20);
        assertTrue(zombie.getVelocity().getZ() < 0, "pulled toward the caster");
        assertEquals(20, outside.getHealth());
    }

    @Test
    void absoluteShieldBlocksAllDamageForItsSeconds() {
        Player alex = t.join("Alex");
        assertTrue(cast(steve, "absolute_shield"));
        // While the shield holds, neither a player's hit nor a fall does damage.
        assertFalse(Play.hit(alex, steve, 5));
        assertFalse(Play.fall(steve, 10));
        // At 99 ticks, hits still fail and health is still 20; at tick 100 a hit lands, so the
        // shield lasts five seconds.
        t.advance(99);
        assertFalse(Play.hit(alex, steve, 5));
        assertEquals(20, steve.getHealth());
        t.advance(1);
        assertTrue(Play.hit(alex, steve, 5));
    }

    @Test
    void telekinesisDashAndLeapLaunch() {
        LivingEntity cow = spawn(EntityType.COW, 0.5, 10.5);
        assertTrue(cast(steve, "telekinesis"));
        // The cow ten blocks away gets a z velocity of -1.2 toward Steve and exactly 0.4 upward.
        assertEquals(-1.2, cow.getVelocity().getZ(), 0.01, "pulled toward the caster, harder from afar");
        assertEquals(0.4, cow.getVelocity().getY(), 1e-9);

        Play.turn(steve, 0, 60); // looking steeply down still dashes flat and at full speed
        assertTrue(cast(steve, "dash"));
        // Yaw 0 faces positive z, so the dash gives 1.8 along z and 0.3 up despite the 60-degree
        // downward pitch.
        assertEquals(new Vector(0, 0.3, 1.8), steve.getVelocity());

        // Leap sets the upward speed to 2.2 and, like levitation, spares only the next fall.
        assertTrue(cast(steve, "leap"));
        assertEquals(2.2, steve.getVelocity().getY(), 1e-9);
        assertFalse(Play.fall(steve, 15));
        assertTrue(Play.fall(steve, 15));
    }

    @Test
    void timePauseFreezesPlayersAndMobsNearUntilItEnds() {
        Player alex = t.join("Alex");
        Player bob = t.join("Bob");
        LivingEntity zombie = spawn(EntityType.ZOMBIE, 0.5, 5.5);
        assertTrue(cast(steve, "time_pause"));
        // Frozen Alex gets nowhere on a one-block walk but can still turn his head, and the zombie
        // near Steve loses its AI.
        assertEquals(0, Play.walk(alex, 1));
        assertTrue(Play.turn(alex, 90, 0), "turning the head stays free");
        assertFalse(zombie.hasAI());
        // Bob quits while frozen, so the end of the pause must also free a player who was offline
        // when it ended.
        t.server.quit(bob);
        // After 60 ticks, three seconds, the pause is over: Alex walks, and the zombie has its AI
        // back.
        t.advance(60);
        assertEquals(1, Play.walk(alex, 1));
        assertTrue(zombie.hasAI());
        assertEquals(1, Play.walk(t.join("Bob"), 1), "who left while frozen walks again");
    }

    @Test
    void healingCampfireHealsNearbyForTenSecondsOnlyInTheOpen() {
        Block feet = steve.getLocation().getBlock();
        // Stone in the block at Steve's feet means he is not in the open, so the cast is refused
        // and the points stay unspent.
        feet.setType(Material.STONE);
        assertFalse(cast(steve, "healing_campfire"));
        feet.setType(Material.AIR);
        // Clearing the block and falling 13 blocks hurts Steve, so the healing can be measured.
        Play.fall(steve, 13);
        // This right-click spends the points the refused cast left behind, and unspent points drop
        // to 0.
        Play.rightClickAir(steve); // the refusal started no cooldown
        assertEquals(0, t.plugin.getStatManager().getStats(steve.getUniqueId()).getUnspentPoints());
        assertEquals(Material.SOUL_CAMPFIRE, feet.getType());
        // Five ticks after the cast he is at 12 health. At tick 200, ten seconds, the campfire is
        // gone again and he is back at 20.
        t.advance(5);
        assertEquals(12, steve.getHealth());
        t.advance(195);
        assertEquals(Material.AIR, feet.getType());
        assertEquals(20, steve.getHealth());
    }

    @Test
    void fireballExplosionHurtsButKeepsTheBlocks() {
        LivingEntity zombie = spawn(EntityType.ZOMBIE, 0.5, 12.5);
        // A stone block at z 13, just past the zombie, checks that the explosion leaves blocks in
        // place.
        Block wall = world.getBlockAt(0, 64, 13);
        wall.setType(Material.STONE);
        assertTrue(cast(steve, "fireball"));
        assertEquals(20, zombie.getHealth(), "it has yet to fly");
        // After 20 ticks the fireball has struck: the zombie is hurt, and no fireball entity is
        // left in the world.
        t.advance(20);
        assertTrue(zombie.getHealth() < 20);
        assertTrue(world.getEntities().stream().noneMatch(e -> e instanceof Fireball));
        assertEquals(Material.STONE, wall.getType());
    }

    @Test
    void frostbiteFreezesAndSlowsWhoIsNear() {
        LivingEntity near = spawn(EntityType.ZOMBIE, 3.5, 3.5);
        LivingEntity far = spawn(EntityType.ZOMBIE, 0.5, 20.5);
        assertTrue(cast(steve, "frostbite"));
        // The zombie near Steve gets exactly 140 freeze ticks plus slowness; the one at z 20.5
        // gets no freeze ticks.
        assertEquals(140, near.getFreezeTicks());
        assertTrue(near.hasPotionEffect(PotionEffectType.SLOWNESS));
        assertEquals(0, far.getFreezeTicks());
    }

    @Test
    void teleportationOpensTheWaypointMenu() {
        // The cast's result is not checked here; only the menu it opens is.
        cast(steve, "teleportation");
        assertTrue(steve.getOpenInventory().getTopInventory().getHolder() instanceof GuiHolder);
        assertTrue(steve.getOpenInventory().getTitle().contains("Waypoints"));
    }

    @Test
    void domainExpansionTrapsBothAndReturnsThemAfterTwentySeconds() {
        Player alex = t.join("Alex");
        // Alex stands eight blocks in front of Steve, close enough for the domain to take him
        // along.
        alex.teleport(new Location(world, 0.5, 64, 8.5));
        Location steveAt = steve.getLocation(), alexAt = alex.getLocation();
        assertTrue(cast(steve, "domain_expansion"));
        // Both are moved to the arena around x 10000, z 10000, five blocks either side of its
        // centre, standing at y 201 on the obsidian floor at y 200.
        assertEquals(new Vector(10005, 201, 10000), steve.getLocation().toVector());
        assertEquals(new Vector(9995, 201, 10000), alex.getLocation().toVector());
        Block floor = world.getBlockAt(10000, 200, 10000), wall = world.getBlockAt(10010, 204, 10000);
        assertEquals(Material.OBSIDIAN, floor.getType());
        assertEquals(Material.BARRIER, wall.getType());
        // After 400 ticks, twenty seconds, both stand exactly where they were, and the floor and
        // the barrier wall are air again.
        t.advance(400);
        assertEquals(steveAt, steve.getLocation());
        assertEquals(alexAt, alex.getLocation());
        assertEquals(Material.AIR, floor.getType());
        assertEquals(Material.AIR, wall.getType());
    }

    @Test
    void aSecondDomainWaitsAndWhoLeftReturnsOnJoin() {
        Player alex = t.join("Alex"), bob = t.join("Bob"), carl = t.join("Carl");
        alex.teleport(new Location(world, 0.5, 64, 8.5));
        // Carl stands in front of Bob as Alex does in front of Steve, so Bob's domain would have
        // someone to take.
        bob.teleport(new Location(world, 50.5, 64, 0.5));
        carl.teleport(new Location(world, 50.5, 64, 8.5));
        Location alexAt = alex.getLocation().clone();
        assertTrue(cast(steve, "domain_expansion"));
        assertFalse(cast(bob, "domain_expansion"), "the arena is taken");
        // Alex quits inside the arena. When he joins again after it has ended, he is put back
        // where he stood before it.
        t.server.quit(alex);
        t.advance(400);
        assertEquals(alexAt, t.join("Alex").getLocation());
    }

    @Test
    void deathInsideTheDomainReturnsTheDropsAndEndsIt() {
        Player alex = t.join("Alex");
        alex.teleport(new Location(world, 0.5, 64, 8.5));
        Location steveAt = steve.getLocation(), alexAt = alex.getLocation();
        // Alex carries a dash orb matching his stored slot and three diamonds, so soulbound items
        // can be told apart from ordinary drops.
        t.plugin.getStatManager().getStats(alex.getUniqueId()).setStoredAbility1("dash");
        t.plugin.getAbilityManager().giveOrb(alex, "dash");
        Play.give(alex, Material.DIAMOND, 3);
        assertTrue(cast(steve, "domain_expansion"));
        // Steve kills Alex inside the arena. Alex's drops land at his former place outside the
        // arena, and the orb is not among them.
        Play.kill(steve, alex);
        var dropped = world.getNearbyEntities(alexAt, 1, 1, 1).stream()
                .filter(e -> e instanceof Item).map(e -> ((Item) e).getItemStack().getType()).toList();
        assertEquals(java.util.List.of(Material.DIAMOND), dropped, "the drops, but not the soulbound orb");
        // The death ends the domain: five ticks later Steve is back, and the arena floor is gone.
        t.advance(5);
        assertEquals(steveAt, steve.getLocation());
        assertEquals(Material.AIR, world.getBlockAt(10000, 200, 10000).getType());
        // Standing at the arena's centre, Steve can place a held block again.
        steve.teleport(new Location(world, 10000.5, 201, 10000.5));
        steve.getInventory().setItemInMainHand(new ItemStack(Material.STONE));
        assertTrue(Play.placeHeld(steve), "the arena's area takes blocks again");
    }

    @Test
    void timeReversalReturnsToPositionAndHealthOfUpToSevenSecondsBefore() {
        // The ability is stored before any time passes, ahead of the moves the rewind must reach
        // back to.
        t.plugin.getStatManager().getStats(steve.getUniqueId()).setStoredAbility1("time_reversal");
        t.advance(20);
        Play.walk(steve, 5);
        Location sevenSecondsAgo = steve.getLocation();
        // These 120 ticks plus the 20 below make 140 ticks, seven seconds, between this spot and
        // the cast. The walk and the fall in between must be undone.
        t.advance(120);
        Play.walk(steve, 5);
        Play.fall(steve, 10);
        t.advance(20);
        assertTrue(cast(steve, "time_reversal"));
        assertEquals(sevenSecondsAgo, steve.getLocation());
        // Health is back to the full 20 Steve had before the fall.
        assertEquals(20, steve.getHealth());
        Player alex = t.join("Alex");
        t.plugin.getStatManager().getStats(alex.getUniqueId()).setStoredAbility1("time_reversal");
        // Alex dies, and 160 ticks pass before he respawns and 20 after it. Seven seconds back
        // from the cast is then 40 ticks after his death, inside the time he was dead, so nothing
        // is rewound and his health stays 20.
        alex.setHealth(0);
        t.advance(160);
        Play.respawn(alex);
        t.advance(20);
        assertTrue(cast(alex, "time_reversal"));
        assertEquals(20, alex.getHealth(), "no rewind into the time dead");
    }
}
