/*
 * Holds one player's progression in memory: stat points, per-stat unlocked and active levels, two
 * ability slots, quest counters and named waypoints. Every mutator except setDirty raises the
 * dirty flag, so saving code can skip records that have not changed. serializeStats and
 * deserializeStats turn the levels, abilities, counters and waypoints into a single JSON object
 * and back, keyed by enum names; username and unspentPoints are not part of that JSON. Unlocked
 * levels cap active levels: raising the unlocked level lifts the active one with it, and
 * setActiveLevel clamps into the unlocked range.
 */
package com.mirolia.dice.stats;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PlayerStats {

    public enum StatType {
        ATTACK, HEALTH, TOUGHNESS, SMITE, LUCK, KNOCKBACK_RESISTANCE, SPEED, MINING, JUMP_BOOST, FALL_RESISTANCE, AMPHIBIAN
    }

    private final UUID uuid;
    private String username;
    private int unspentPoints;
    /**
     * First ability slot, which doubles as the active ability, since getActiveAbility and
     * setActiveAbility read and write this same field.
     */
    private String storedAbility1 = null;
    private String storedAbility2 = null;
    private long lastAbilitySwitchMs = 0L;
    /**
     * Set by any mutator after construction or load, and cleared only through setDirty.
     */
    private boolean dirty;

    private boolean initiationComplete = false;
    private boolean aRankUnlocked = false;
    private int aRankQuestsCompleted = 0;
    private int totalQuestsCompleted = 0;
    private int totalPointsEarned = 0;

    /**
     * Maps waypoint name to location string in a concurrent map; changes made through the map that
     * getWaypoints returns do not raise the dirty flag.
     */
    private final Map<String, String> waypoints = new ConcurrentHashMap<>();

    /**
     * The constructor fills both maps with 0 for every StatType, so lookups and serialization
     * cover all types from the start.
     */
    private final Map<StatType, Integer> unlockedLevels = new EnumMap<>(StatType.class);
    private final Map<StatType, Integer> activeLevels   = new EnumMap<>(StatType.class);

    public PlayerStats(UUID uuid) {
        this.uuid = uuid;
        this.username = "";
        this.unspentPoints = 0;
        this.storedAbility1 = null;
        this.storedAbility2 = null;
        this.dirty = false;

        for (StatType type : StatType.values()) {
            unlockedLevels.put(type, 0);
            activeLevels.put(type, 0);
        }
    }

    public UUID getUuid() { return uuid; }
    public String getUsername() { return username; }
    public int getUnspentPoints() { return unspentPoints; }
    public String getActiveAbility() { return storedAbility1; }
    public String getStoredAbility1() { return storedAbility1; }
    public String getStoredAbility2() { return storedAbility2; }
    public long getLastAbilitySwitchMs() { return lastAbilitySwitchMs; }
    public boolean isDirty() { return dirty; }

    public void setUsername(String username) { this.username = username; dirty = true; }
    public void setUnspentPoints(int unspentPoints) { this.unspentPoints = unspentPoints; dirty = true; }
    public void setActiveAbility(String activeAbility) { this.storedAbility1 = activeAbility; dirty = true; }
    public void setStoredAbility1(String abilityId) { this.storedAbility1 = abilityId; dirty = true; }
    public void setStoredAbility2(String abilityId) { this.storedAbility2 = abilityId; dirty = true; }
    public void setLastAbilitySwitchMs(long ms) { this.lastAbilitySwitchMs = ms; dirty = true; }
    public void setDirty(boolean dirty) { this.dirty = dirty; }

    public boolean isInitiationComplete() {
        // Also counts as complete whenever any progress exists, even if the flag was never set: a
        // record with 5 unspent points or one unlocked level returns true.
        return initiationComplete || totalPointsEarned > 0 || totalQuestsCompleted > 0 || unspentPoints > 0 || aRankUnlocked || getTotalLevels() > 0;
    }
    public void setInitiationComplete(boolean b) { this.initiationComplete = b; dirty = true; }

    public boolean isARankUnlocked() { return aRankUnlocked; }
    public void setARankUnlocked(boolean b) { this.aRankUnlocked = b; dirty = true; }

    public int getARankQuestsCompleted() { return aRankQuestsCompleted; }
    public void addARankQuestCompleted() { this.aRankQuestsCompleted++; dirty = true; }

    public int getTotalQuestsCompleted() { return totalQuestsCompleted; }
    public void incrementTotalQuestsCompleted() { this.totalQuestsCompleted++; dirty = true; }

    public int getTotalPointsEarned() { return totalPointsEarned; }
    public void setTotalPointsEarned(int pts) { this.totalPointsEarned = pts; dirty = true; }

    /**
     * Adds to both the spendable balance and the lifetime total; spendPoints later lowers only the
     * balance, so totalPointsEarned keeps counting every point ever granted.
     */
    public void addPoints(int amount) {
        this.unspentPoints += amount;
        this.totalPointsEarned += amount;
        this.dirty = true;
    }

    public Map<String, String> getWaypoints() { return waypoints; }
    public void addWaypoint(String name, String locStr) { waypoints.put(name, locStr); dirty = true; }
    public void removeWaypoint(String name) { waypoints.remove(name); dirty = true; }

    /**
     * Deducts only when the whole amount is available; on a shortfall nothing changes and the
     * dirty flag stays as it was.
     */
    public boolean spendPoints(int amount) { 
        if (unspentPoints >= amount) { unspentPoints -= amount; dirty = true; return true; } 
        return false; 
    }

    public int getUnlockedLevel(StatType type) { return unlockedLevels.getOrDefault(type, 0); }
    public int getActiveLevel(StatType type) { return activeLevels.getOrDefault(type, 0); }

    /**
     * Raises the active level to match when it was lower, so an upgrade switches the new level on:
     * unlocked 2 with active 1, then set to 3, leaves both at 3. A lower level never pulls the
     * active level down here.
     */
    public void setUnlockedLevel(StatType type, int level) { 
        unlockedLevels.put(type, level); 
        if (activeLevels.getOrDefault(type, 0) < level) {
            activeLevels.put(type, level);
        }
        dirty = true; 
    }
    
    /**
     * Clamps into 0..unlocked: with 4 unlocked, a request for 6 stores 4 and a request for -1
     * stores 0.
     */
    public void setActiveLevel(StatType type, int level) { 
        int maxUnlocked = getUnlockedLevel(type);
        if (level > maxUnlocked) level = maxUnlocked;
        if (level < 0) level = 0;
        activeLevels.put(type, level); 
        dirty = true; 
    }

    /**
     * Sums unlocked levels, not active ones, so turning a stat down does not reduce this total.
     */
    public int getTotalLevels() { return unlockedLevels.values().stream().mapToInt(Integer::intValue).sum(); }

    /**
     * Writes every entry of both level maps, omits ability slots that are null, and nests
     * waypoints as an object of name to location string.
     */
    public String serializeStats() {
        JsonObject json = new JsonObject();
        JsonObject unlocked = new JsonObject();
        for (Map.Entry<StatType, Integer> e : unlockedLevels.entrySet()) unlocked.addProperty(e.getKey().name(), e.getValue());
        
        JsonObject active = new JsonObject();
        for (Map.Entry<StatType, Integer> e : activeLevels.entrySet()) active.addProperty(e.getKey().name(), e.getValue());
        
        json.add("unlocked", unlocked);
        json.add("active", active);
        if (storedAbility1 != null) json.addProperty("storedAbility1", storedAbility1);
        if (storedAbility2 != null) json.addProperty("storedAbility2", storedAbility2);
        json.addProperty("lastAbilitySwitchMs", lastAbilitySwitchMs);
        json.addProperty("initiationComplete", initiationComplete);
        json.addProperty("aRankUnlocked", aRankUnlocked);
        json.addProperty("aRankQuestsCompleted", aRankQuestsCompleted);
        json.addProperty("totalQuestsCompleted", totalQuestsCompleted);
        json.addProperty("totalPointsEarned", totalPointsEarned);
        
        JsonObject wpJson = new JsonObject();
        for (Map.Entry<String, String> e : waypoints.entrySet()) {
            wpJson.addProperty(e.getKey(), e.getValue());
        }
        json.add("waypoints", wpJson);
        
        return json.toString();
    }

    public void deserializeStats(String jsonString) {
        // Null or empty input leaves the current values, such as the constructor's zeros, in
        // place.
        if (jsonString == null || jsonString.isEmpty()) return;
        try {
            JsonObject json = JsonParser.parseString(jsonString).getAsJsonObject();
            // Fills fields in place rather than resetting them: keys missing from the JSON keep
            // their current values, and loaded waypoints are added to any already present. A key
            // that is not a StatType name, or that has a non-integer value, is skipped on its own.
            // Any other parse or type error ends the load silently and keeps whatever was read
            // before it.
            if (json.has("unlocked")) {
                JsonObject unlocked = json.getAsJsonObject("unlocked");
                for (String key : unlocked.keySet()) {
                    try { unlockedLevels.put(StatType.valueOf(key), unlocked.get(key).getAsInt()); } catch (Exception ignored) {}
                }
            }
            if (json.has("active")) {
                JsonObject active = json.getAsJsonObject("active");
                for (String key : active.keySet()) {
                    try { activeLevels.put(StatType.valueOf(key), active.get(key).getAsInt()); } catch (Exception ignored) {}
                }
            }
            if (json.has("storedAbility1")) storedAbility1 = json.get("storedAbility1").getAsString();
            if (json.has("storedAbility2")) storedAbility2 = json.get("storedAbility2").getAsString();
            if (json.has("lastAbilitySwitchMs")) lastAbilitySwitchMs = json.get("lastAbilitySwitchMs").getAsLong();
            if (json.has("initiationComplete")) initiationComplete = json.get("initiationComplete").getAsBoolean();
            if (json.has("aRankUnlocked")) aRankUnlocked = json.get("aRankUnlocked").getAsBoolean();
            if (json.has("aRankQuestsCompleted")) aRankQuestsCompleted = json.get("aRankQuestsCompleted").getAsInt();
            if (json.has("totalQuestsCompleted")) totalQuestsCompleted = json.get("totalQuestsCompleted").getAsInt();
            if (json.has("totalPointsEarned")) totalPointsEarned = json.get("totalPointsEarned").getAsInt();
            
            if (json.has("waypoints")) {
                JsonObject wpJson = json.getAsJsonObject("waypoints");
                for (String key : wpJson.keySet()) {
                    waypoints.put(key, wpJson.get(key).getAsString());
                }
            }
        } catch (Exception ignored) {}
    }
}
