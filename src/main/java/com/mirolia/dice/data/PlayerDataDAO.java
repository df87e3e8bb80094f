package com.mirolia.dice.data;

import com.mirolia.dice.MiroLia;
import com.mirolia.dice.stats.PlayerStats;

import java.io.File;
import java.sql.*;
import java.util.*;
import java.util.function.Consumer;

import org.bukkit.Bukkit;

/**
 * Stores player stats and quests in SQLite or MySQL through one shared connection. Every method
 * that touches the connection is synchronized on the DAO, since callers run on async threads.
 */
public class PlayerDataDAO {

    private final MiroLia plugin;
    private Connection connection;

    /**
     * Opens the connection and creates the tables. On failure the error is logged and every later
     * call logs and returns an empty result.
     */
    public PlayerDataDAO(MiroLia plugin) {
        this.plugin = plugin;
        String typeName = plugin.getConfig().getString("database.type", "SQLITE").toUpperCase(Locale.ROOT);
        DatabaseType type = DatabaseType.valueOf(typeName);
        try {
            if (type == DatabaseType.MYSQL) {
                String host = plugin.getConfig().getString("database.mysql.host", "localhost");
                int port = plugin.getConfig().getInt("database.mysql.port", 3306);
                String database = plugin.getConfig().getString("database.mysql.database", "dice");
                String user = plugin.getConfig().getString("database.mysql.username", "root");
                String password = plugin.getConfig().getString("database.mysql.password", "");
                connection = DriverManager.getConnection("jdbc:mysql://" + host + ":" + port + "/" + database, user, password);
            } else {
                File folder = plugin.getDataFolder();
                if (!folder.exists()) folder.mkdirs();
                connection = DriverManager.getConnection("jdbc:sqlite:" + new File(folder, "dice.db").getAbsolutePath());
            }
            try (Statement st = connection.createStatement()) {
                st.executeUpdate("CREATE TABLE IF NOT EXISTS dice_players (uuid VARCHAR(36) PRIMARY KEY, "
                        + "username VARCHAR(16), unspent_points INT, stats TEXT)");
                st.executeUpdate("CREATE TABLE IF NOT EXISTS dice_quests (uuid VARCHAR(36), quest_id VARCHAR(64), "
                        + "progress INT, target INT, PRIMARY KEY (uuid, quest_id))");
            }
        } catch (SQLException e) {
            plugin.getLogger().severe("Could not open the " + type + " database: " + e.getMessage());
        }
    }

    /**
     * Turns a missing connection into an SQLException, so it is logged like any other failure.
     */
    private Connection conn() throws SQLException {
        if (connection == null) throw new SQLException("no database connection");
        return connection;
    }

    /**
     * Loads off the main thread, then runs the callback on the main thread.
     */
    public void loadPlayer(UUID uuid, Consumer<PlayerStats> callback) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            PlayerStats stats = loadPlayerSync(uuid);
            Bukkit.getScheduler().runTask(plugin, () -> callback.accept(stats));
        });
    }

    /**
     * Returns a fresh record for an unknown player, or when the query fails. The result is never
     * dirty.
     */
    public synchronized PlayerStats loadPlayerSync(UUID uuid) {
        try (PreparedStatement ps = conn().prepareStatement(
                "SELECT username, unspent_points, stats FROM dice_players WHERE uuid = ?")) {
            ps.setString(1, uuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) return fromRow(uuid, rs);
            }
        } catch (SQLException e) {
            plugin.getLogger().severe("Could not load player " + uuid + ": " + e.getMessage());
        }
        return new PlayerStats(uuid);
    }

    /**
     * Builds a clean record from the current row (username, unspent_points, stats).
     */
    private PlayerStats fromRow(UUID uuid, ResultSet rs) throws SQLException {
        PlayerStats stats = new PlayerStats(uuid);
        stats.setUsername(rs.getString("username"));
        stats.setUnspentPoints(rs.getInt("unspent_points"));
        stats.deserializeStats(rs.getString("stats"));
        stats.setDirty(false);
        return stats;
    }

    public void savePlayer(PlayerStats stats) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> savePlayerSync(stats));
    }

    public void saveAllDirty(Collection<PlayerStats> all) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> saveAllDirtySync(all));
    }

    /**
     * Writes only dirty records; each is marked clean once its save succeeds.
     */
    public synchronized void saveAllDirtySync(Collection<PlayerStats> all) {
        for (PlayerStats stats : all) {
            if (stats.isDirty() && savePlayerSync(stats)) stats.setDirty(false);
        }
    }

    /**
     * Returns whether the row was written.
     */
    private synchronized boolean savePlayerSync(PlayerStats stats) {
        try (PreparedStatement ps = conn().prepareStatement(
                "REPLACE INTO dice_players (uuid, username, unspent_points, stats) VALUES (?, ?, ?, ?)")) {
            ps.setString(1, stats.getUuid().toString());
            ps.setString(2, stats.getUsername());
            ps.setInt(3, stats.getUnspentPoints());
            ps.setString(4, stats.serializeStats());
            ps.executeUpdate();
            return true;
        } catch (SQLException e) {
            plugin.getLogger().severe("Could not save player " + stats.getUuid() + ": " + e.getMessage());
            return false;
        }
    }

    /**
     * Every stored player, built like loadPlayerSync; empty when the query fails.
     */
    public synchronized List<PlayerStats> getAllPlayersSync() {
        List<PlayerStats> list = new ArrayList<>();
        try (PreparedStatement ps = conn().prepareStatement(
                "SELECT uuid, username, unspent_points, stats FROM dice_players");
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                list.add(fromRow(UUID.fromString(rs.getString("uuid")), rs));
            }
        } catch (SQLException e) {
            plugin.getLogger().severe("Could not load players: " + e.getMessage());
        }
        return list;
    }

    /**
     * Quest id mapped to {progress, target}; empty when none are stored or the query fails.
     */
    public synchronized Map<String, int[]> loadQuestsSync(UUID uuid) {
        Map<String, int[]> quests = new HashMap<>();
        try (PreparedStatement ps = conn().prepareStatement(
                "SELECT quest_id, progress, target FROM dice_quests WHERE uuid = ?")) {
            ps.setString(1, uuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    quests.put(rs.getString("quest_id"), new int[]{rs.getInt("progress"), rs.getInt("target")});
                }
            }
        } catch (SQLException e) {
            plugin.getLogger().severe("Could not load quests for " + uuid + ": " + e.getMessage());
        }
        return quests;
    }

    /**
     * Replaces the player's stored quests with the given set in one transaction. Works on a copy,
     * since the caller's map may change on another thread.
     */
    public synchronized void saveQuestsSync(UUID uuid, Map<String, int[]> quests) {
        Map<String, int[]> copy = new HashMap<>(quests);
        Connection c;
        try {
            c = conn();
            c.setAutoCommit(false);
        } catch (SQLException e) {
            plugin.getLogger().severe("Could not save quests for " + uuid + ": " + e.getMessage());
            return;
        }
        try (PreparedStatement delete = c.prepareStatement("DELETE FROM dice_quests WHERE uuid = ?");
             PreparedStatement insert = c.prepareStatement(
                     "REPLACE INTO dice_quests (uuid, quest_id, progress, target) VALUES (?, ?, ?, ?)")) {
            delete.setString(1, uuid.toString());
            delete.executeUpdate();
            for (Map.Entry<String, int[]> e : copy.entrySet()) {
                insert.setString(1, uuid.toString());
                insert.setString(2, e.getKey());
                insert.setInt(3, e.getValue()[0]);
                insert.setInt(4, e.getValue()[1]);
                insert.executeUpdate();
            }
            c.commit();
        } catch (SQLException e) {
            plugin.getLogger().severe("Could not save quests for " + uuid + ": " + e.getMessage());
            try {
                c.rollback();
            } catch (SQLException ex) {
                plugin.getLogger().warning("Rollback failed: " + ex.getMessage());
            }
        } finally {
            try {
                c.setAutoCommit(true);
            } catch (SQLException ex) {
                plugin.getLogger().warning("Could not restore auto-commit: " + ex.getMessage());
            }
        }
    }

    public void markQuestComplete(UUID uuid, String questId) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> deleteQuests(uuid, questId));
    }

    /**
     * Deletes all the player's quests, through the scheduler when async is true.
     */
    public void clearQuests(UUID uuid, boolean async) {
        if (async) {
            Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> deleteQuests(uuid, null));
        } else {
            deleteQuests(uuid, null);
        }
    }

    /**
     * Deletes one quest row, or all of the player's rows when questId is null.
     */
    private synchronized void deleteQuests(UUID uuid, String questId) {
        String sql = questId == null
                ? "DELETE FROM dice_quests WHERE uuid = ?"
                : "DELETE FROM dice_quests WHERE uuid = ? AND quest_id = ?";
        try (PreparedStatement ps = conn().prepareStatement(sql)) {
            ps.setString(1, uuid.toString());
            if (questId != null) ps.setString(2, questId);
            ps.executeUpdate();
        } catch (SQLException e) {
            plugin.getLogger().severe("Could not delete quests for " + uuid + ": " + e.getMessage());
        }
    }

    public synchronized void close() {
        try {
            if (connection != null && !connection.isClosed()) connection.close();
        } catch (SQLException e) {
            plugin.getLogger().warning("Could not close the database: " + e.getMessage());
        }
    }
}
