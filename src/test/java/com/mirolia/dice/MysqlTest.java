/*
 * Runs the plugin against a live MySQL server instead of the default file store. Before each test
 * both plugin tables are dropped and a config selecting MYSQL is written into the temp server
 * folder, so booting must recreate the schema. The tests check that earned points survive a
 * restart and that the DAO's player and quest calls round-trip.
 */
package com.mirolia.dice;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mirolia.dice.data.PlayerDataDAO;
import com.mirolia.dice.items.DiceItemManager;
import com.mirolia.dice.stats.PlayerStats;
import com.mirolia.dice.stats.PlayerStats.StatType;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Play;

/** The MYSQL backend on the server test.sh starts (settings: -Ddice.mysql.KEY or DICE_MYSQL_KEY). */
class MysqlTest {

    /**
     * Settings are resolved once when the class loads, so the table drop and the written config
     * always use the same values.
     */
    static final String HOST = setting("host", "localhost"), PORT = setting("port", "3306"),
            DATABASE = setting("database", "dice_test"), USER = setting("username", "dice"),
            PASSWORD = setting("password", "dice");

    static String setting(String key, String fallback) {
        // A system property wins over the environment variable, which wins over the fallback; for
        // key "host" the lookup is dice.mysql.host, then DICE_MYSQL_HOST, then localhost.
        String value = System.getProperty("dice.mysql." + key, System.getenv("DICE_MYSQL_" + key.toUpperCase()));
        return value != null ? value : fallback;
    }

    @TempDir
    File root;

    /** Drops the tables, so the plugin must create them, and writes the MYSQL config. */
    @BeforeEach
    void freshTablesAndConfig() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:mysql://" + HOST + ":" + PORT + "/" + DATABASE, USER, PASSWORD);
             Statement st = c.createStatement()) {
            // Dropping both tables makes every test start from an empty database whatever earlier
            // runs left behind.
            st.executeUpdate("DROP TABLE IF EXISTS dice_players, dice_quests");
        }
        File config = new File(root, "plugins/Dice/config.yml");
        config.getParentFile().mkdirs();
        // String values are single-quoted in the YAML so characters in a host, user or password
        // are not read as YAML syntax; the port stays a bare number.
        Files.writeString(config.toPath(), "database:\n  type: MYSQL\n  mysql:\n    host: '" + HOST + "'\n    port: " + PORT
                + "\n    database: '" + DATABASE + "'\n    username: '" + USER + "'\n    password: '" + PASSWORD + "'\n");
    }

    @Test
    void pointsEarnedSurviveRestart() throws Exception {
        TestServer t = TestServer.boot(root);
        Player steve = t.join("Steve");
        steve.getInventory().setItemInMainHand(t.plugin.getDiceItemManager().createDice(DiceItemManager.DiceTier.NORMAL, 1));
        Play.rightClickAir(steve);
        int earned = t.plugin.getStatManager().getStats(steve.getUniqueId()).getUnspentPoints();
        assertTrue(earned >= 1);

        t.server.quit(steve);
        t = t.restart();
        steve = t.join("Steve");
        assertEquals(earned, t.plugin.getStatManager().getStats(steve.getUniqueId()).getUnspentPoints());
        // No dice.db may appear, showing the points came back from MySQL rather than a local
        // database file.
        assertFalse(new File(root, "plugins/Dice/dice.db").exists());
        t.stop();
    }

    @Test
    void daoStoresPlayersAndQuests() throws Exception {
        TestServer t = TestServer.boot(root);
        PlayerDataDAO dao = t.plugin.getDao();
        UUID alex = UUID.randomUUID(), bob = UUID.randomUUID();
        PlayerStats stats = new PlayerStats(alex);
        stats.setUsername("Alex");
        stats.setUnspentPoints(7);
        stats.setUnlockedLevel(StatType.LUCK, 2);
        PlayerStats other = new PlayerStats(bob);
        other.setUnspentPoints(1);
        // Both records go in one call; bob has no username set, yet must still be listed by
        // getAllPlayersSync.
        dao.saveAllDirtySync(List.of(stats, other));
        assertFalse(stats.isDirty(), "a saved record is clean");

        PlayerStats loaded = dao.loadPlayerSync(alex);
        assertEquals("Alex", loaded.getUsername());
        assertEquals(7, loaded.getUnspentPoints());
        assertEquals(2, loaded.getUnlockedLevel(StatType.LUCK));
        assertEquals(Set.of(alex, bob), dao.getAllPlayersSync().stream().map(PlayerStats::getUuid).collect(Collectors.toSet()));

        dao.saveQuestsSync(alex, Map.of("a", new int[]{1, 5}, "b", new int[]{0, 3}));
        // The second save drops "a" and adds "c", so the stored set must equal the last map
        // passed; index 0 of each array is the progress.
        dao.saveQuestsSync(alex, Map.of("b", new int[]{2, 3}, "c", new int[]{0, 4}));
        Map<String, int[]> quests = dao.loadQuestsSync(alex);
        assertEquals(Set.of("b", "c"), quests.keySet(), "a save replaces the stored set");
        assertArrayEquals(new int[]{2, 3}, quests.get("b"));
        dao.markQuestComplete(alex, "b");
        // markQuestComplete is not one of the Sync calls, so one tick is advanced before the quest
        // table is read back.
        t.advance(1);
        assertEquals(Set.of("c"), dao.loadQuestsSync(alex).keySet());
        // After clearQuests nothing is loaded for alex, including the remaining "c".
        dao.clearQuests(alex, false);
        assertTrue(dao.loadQuestsSync(alex).isEmpty());
        t.stop();
    }
}
