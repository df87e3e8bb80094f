package com.mirolia.dice;

import com.mirolia.dice.abilities.AbilityManager;
import com.mirolia.dice.data.PlayerDataDAO;
import com.mirolia.dice.gui.GuiListener;
import com.mirolia.dice.gui.StatGui;
import com.mirolia.dice.items.DiceItemManager;
import com.mirolia.dice.items.DiceRollListener;
import com.mirolia.dice.quests.FlashQuestManager;
import com.mirolia.dice.quests.QuestListener;
import com.mirolia.dice.quests.QuestManager;
import com.mirolia.dice.stats.StatManager;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Main class. The managers are created before anything that calls back into the getters: the
 * ability timers and the listeners read them from their first tick on.
 */
public class MiroLia extends JavaPlugin {

    /**
     * 6000 ticks is 5 minutes between saves of the changed stats.
     */
    private static final long AUTOSAVE_TICKS = 6000L;

    private PlayerDataDAO dao;
    private StatManager statManager;
    private DiceItemManager diceItemManager;
    private QuestManager questManager;
    private AbilityManager abilityManager;
    private StatGui statGui;
    private FlashQuestManager flashQuestManager;

    @Override
    public void onEnable() {
        saveDefaultConfig();

        dao = new PlayerDataDAO(this);
        statManager = new StatManager(this, dao);
        diceItemManager = new DiceItemManager(this);
        questManager = new QuestManager(this, dao);
        abilityManager = new AbilityManager(this);
        statGui = new StatGui(this);
        flashQuestManager = new FlashQuestManager(this);

        PluginManager pm = getServer().getPluginManager();
        pm.registerEvents(statManager, this);
        pm.registerEvents(abilityManager, this);
        pm.registerEvents(new DiceRollListener(this), this);
        pm.registerEvents(new GuiListener(this), this);
        pm.registerEvents(new QuestListener(this), this);

        DiceCommand diceCommand = new DiceCommand(this);
        getCommand("dice").setExecutor(diceCommand);
        getCommand("x").setExecutor(diceCommand);

        // Players already online (a reload) get what onJoin would have given them.
        for (Player player : Bukkit.getOnlinePlayers()) {
            statManager.loadAndCache(player);
            statManager.applyStats(player);
            questManager.loadPlayerQuests(player.getUniqueId());
        }

        Bukkit.getScheduler().runTaskTimer(this, statManager::saveAll, AUTOSAVE_TICKS, AUTOSAVE_TICKS);
    }

    @Override
    public void onDisable() {
        if (statManager != null) statManager.saveAllSync();
        if (questManager != null) questManager.getAllPlayerQuests().forEach(dao::saveQuestsSync);
        if (dao != null) dao.close();
    }

    public PlayerDataDAO getDao() { return dao; }
    public StatManager getStatManager() { return statManager; }
    public DiceItemManager getDiceItemManager() { return diceItemManager; }
    public QuestManager getQuestManager() { return questManager; }
    public AbilityManager getAbilityManager() { return abilityManager; }
    public StatGui getStatGui() { return statGui; }
    public FlashQuestManager getFlashQuestManager() { return flashQuestManager; }
}
