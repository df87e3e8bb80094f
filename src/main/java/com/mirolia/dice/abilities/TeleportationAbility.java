/*
 * Opens a TeleportGui menu for the player on activation; the menu handles the rest, and activate
 * itself changes nothing else.
 */
package com.mirolia.dice.abilities;

import com.mirolia.dice.MiroLia;
import com.mirolia.dice.gui.TeleportGui;

import org.bukkit.entity.Player;

public class TeleportationAbility extends Ability {

    private final MiroLia plugin;

    public TeleportationAbility(long cooldownMs, int pointCost, MiroLia plugin) {
        super("teleportation", "Teleportation", AbilityTier.S_RANK, cooldownMs, 0);
        this.plugin = plugin;
    }

    @Override
    public boolean activate(Player player) {
        // Just open the GUI
        new TeleportGui(plugin).open(player);
        
        // Returns false after opening the menu, the same value SpaceSwapAbility returns when it
        // finds no target.
        return false;
    }

    @Override
    public String getDescription() {
        return "Mark locations using Waypoint Markers and teleport to them through a menu. High cost, 10s channel time.";
    }
}
