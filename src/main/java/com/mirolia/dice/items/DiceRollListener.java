/*
 * Turns a right-clicked dice in the main hand into a reward. onRightClick keeps only main-hand
 * right clicks on dice and cancels the event. It takes one dice from the stack, loads the player's
 * stats and hands off by tier. A normal dice adds points, with a luck bonus, and on the first roll
 * completes initiation. An A-rank dice is a coin flip between an ability and points. An S-rank
 * dice grants an ability whenever any exist. A new ability fills stored slot 1, then slot 2; when
 * both are full, AbilityReplaceGui opens with a compensation amount.
 */
package com.mirolia.dice.items;

import com.mirolia.dice.MiroLia;
import com.mirolia.dice.abilities.AbilityManager;
import com.mirolia.dice.abilities.AbilityTier;
import com.mirolia.dice.gui.AbilityReplaceGui;
import com.mirolia.dice.gui.QuestGui;
import com.mirolia.dice.stats.PlayerStats;
import com.mirolia.dice.stats.StatManager;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class DiceRollListener implements Listener {

    private final MiroLia plugin;

    public DiceRollListener(MiroLia plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onRightClick(PlayerInteractEvent event) {
        // The interact event fires once per hand. Ignoring the off hand stops one click from using
        // two dice.
        if (event.getHand() != EquipmentSlot.HAND) return;
        if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) return;

        Player player = event.getPlayer();
        ItemStack item = player.getInventory().getItemInMainHand();
        DiceItemManager dim = plugin.getDiceItemManager();

        if (!dim.isDice(item)) return;

        // The click is cancelled as soon as the held item is a dice, so its normal use never
        // happens, even if the tier then proves unreadable.
        event.setCancelled(true);

        DiceItemManager.DiceTier tier = dim.getTier(item);
        // An unreadable tier returns before the removal below, so that dice is not used up.
        if (tier == null) return;

        // Remove 1 item
        if (item.getAmount() > 1) {
            item.setAmount(item.getAmount() - 1);
        } else {
            player.getInventory().setItemInMainHand(null);
        }

        StatManager sm = plugin.getStatManager();
        PlayerStats stats = sm.getStats(player.getUniqueId());
        if (stats == null) return;

        switch (tier) {
            case NORMAL -> handleNormalRoll(player, stats);
            case A_RANK -> handleARankRoll(player, stats);
            case S_RANK -> handleSRankRoll(player, stats);
        }
    }

    private void handleNormalRoll(Player player, PlayerStats stats) {
        // nextInt(1, 101) gives 1 to 100. The bounds below are running totals 15, 40, 63, 78, 90
        // and 100. For example, chance 50 is over 40 but not over 63, so it rolls 3.
        int chance = ThreadLocalRandom.current().nextInt(1, 101);
        int rolled;
        // 1 point: 15%, 2 points: 25%, 3 points: 23%, 4 points: 15%, 5 points: 12%, 6 points: 10%
        if (chance <= 15) rolled = 1;
        else if (chance <= 40) rolled = 2;
        else if (chance <= 63) rolled = 3;
        else if (chance <= 78) rolled = 4;
        else if (chance <= 90) rolled = 5;
        else rolled = 6;

        int luckLvl = stats.getActiveLevel(PlayerStats.StatType.LUCK);
        // Integer division: luck level 5 adds 2, and levels 0 and 1 add nothing. The bonus is
        // included in the shown total and also listed on its own.
        int bonusLuckPts = luckLvl / 2;
        rolled += bonusLuckPts;

        // Read before the points are added, since unspent points count as initiation.
        boolean firstRoll = !stats.isInitiationComplete();
        stats.addPoints(rolled);
        player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1.0f, 1.2f);
        player.spawnParticle(Particle.HAPPY_VILLAGER, player.getLocation().add(0, 1, 0), 15, 0.5, 0.5, 0.5, 0);

        // Nice Action Bar
        Component actionBar = Component.text("✦ You rolled ", NamedTextColor.YELLOW)
                .append(Component.text(rolled + " Dice Points", NamedTextColor.AQUA, TextDecoration.BOLD))
                .append(bonusLuckPts > 0 ? Component.text(" (+" + bonusLuckPts + " Luck!)", NamedTextColor.GREEN) : Component.empty())
                .append(Component.text("!", NamedTextColor.YELLOW));

        player.sendActionBar(actionBar);

        // Check if it's the first roll
        if (firstRoll) {
            stats.setInitiationComplete(true);
            plugin.getQuestManager().assignNextQuest(player.getUniqueId());
            player.playSound(player.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1.0f, 1.0f);
            player.showTitle(Title.title(
                    Component.text("✦ YOU ARE NOW A DICER ✦", NamedTextColor.GOLD, TextDecoration.BOLD),
                    Component.text("Your true trials begin now...", NamedTextColor.WHITE),
                    Title.Times.times(java.time.Duration.ofMillis(500), java.time.Duration.ofSeconds(3), java.time.Duration.ofSeconds(1))
            ));

            // Open the quest UI and show the stats tutorial after the title
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                if (player.isOnline()) {
                    new QuestGui(plugin).open(player);
                    player.sendMessage(ChatColor.GOLD + "[X] Tutorial: " + ChatColor.YELLOW + "Type " + ChatColor.AQUA + "/stats" + ChatColor.YELLOW + " or " + ChatColor.AQUA + "/dice" + ChatColor.YELLOW + " at any time to upgrade your stats using Dice Points!");
                }
            }, 35L);
        }
    }

    private void handleARankRoll(Player player, PlayerStats stats) {
        AbilityManager am = plugin.getAbilityManager();
        List<String> aRankAbilities = am.getAbilityIds(AbilityTier.A_RANK);

        // The ability chance is 50% when A-rank abilities exist. With none registered, every
        // A-rank roll gives points.
        boolean rolledAbility = !aRankAbilities.isEmpty() && ThreadLocalRandom.current().nextBoolean();

        if (rolledAbility) {
            // Picks uniformly among the registered A-rank ids.
            String newAbilityId = aRankAbilities.get(ThreadLocalRandom.current().nextInt(aRankAbilities.size()));

            // Logic: Prioritize Slot 1 if empty
            if (stats.getStoredAbility1() == null) {
                stats.setStoredAbility1(newAbilityId);
                // Only the slot-1 path hands out an ability orb. Slot 2 is stored and only
                // reachable by switching in /stats, as the message below says.
                am.giveOrb(player, newAbilityId);
                player.playSound(player.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1.0f, 1.2f);
                player.showTitle(Title.title(
                        Component.text("✦ A-RANK ABILITY ✦", NamedTextColor.GOLD, TextDecoration.BOLD),
                        Component.text(am.getAbility(newAbilityId).getDisplayName(), NamedTextColor.YELLOW),
                        Title.Times.times(java.time.Duration.ofMillis(500), java.time.Duration.ofSeconds(3), java.time.Duration.ofSeconds(1))
                ));
                player.sendMessage(ChatColor.GOLD + "✦ You unlocked an A-Rank Ability: " + ChatColor.WHITE + am.getAbility(newAbilityId).getDisplayName() + "!");
            } else if (stats.getStoredAbility2() == null) {
                stats.setStoredAbility2(newAbilityId);
                player.playSound(player.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1.0f, 1.2f);
                player.sendMessage(ChatColor.GOLD + "✦ You rolled a new Ability: " + ChatColor.WHITE + am.getAbility(newAbilityId).getDisplayName() + ChatColor.GREEN + " (Stored in Slot 2)!");
                player.sendMessage(ChatColor.YELLOW + "▶ Open /stats and click your Ability icon to switch active abilities!");
            } else {
                // Slots full -> Open Replacement GUI
                int compensationPts = ThreadLocalRandom.current().nextInt(20, 31);
                new AbilityReplaceGui(plugin).open(player, newAbilityId, compensationPts);
            }
        } else {
            // nextInt(20, 31) gives 20 to 30 points inclusive.
            int rolled = ThreadLocalRandom.current().nextInt(20, 31);
            stats.addPoints(rolled);
            player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1.0f, 1.5f);
            player.sendMessage(ChatColor.GOLD + "✦ You rolled " + ChatColor.AQUA + rolled + " Dice Points!");
        }
    }

    private void handleSRankRoll(Player player, PlayerStats stats) {
        AbilityManager am = plugin.getAbilityManager();
        List<String> sRankAbilities = am.getAbilityIds(AbilityTier.S_RANK);

        // With no S-rank abilities registered, the player only gets a message.
        if (sRankAbilities.isEmpty()) {
            player.sendMessage(ChatColor.RED + "No S-Rank abilities available.");
            return;
        }

        String newAbilityId = sRankAbilities.get(ThreadLocalRandom.current().nextInt(sRankAbilities.size()));

        if (stats.getStoredAbility1() == null) {
            stats.setStoredAbility1(newAbilityId);
            am.giveOrb(player, newAbilityId);
        } else if (stats.getStoredAbility2() == null) {
            stats.setStoredAbility2(newAbilityId);
            player.sendMessage(ChatColor.GREEN + "✦ Stored S-Rank Ability (" + am.getAbility(newAbilityId).getDisplayName() + ") into Secondary Slot!");
        } else {
            // Both slots full -> Open Replacement GUI
            new AbilityReplaceGui(plugin).open(player, newAbilityId, 50);
            return;
        }

        // Effects, title and orb hint follow both the slot-1 and the slot-2 outcomes.
        player.playSound(player.getLocation(), Sound.BLOCK_AMETHYST_BLOCK_CHIME, 1.0f, 0.8f);
        player.playSound(player.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 0.7f, 1.2f);
        player.spawnParticle(Particle.TOTEM_OF_UNDYING, player.getLocation().add(0, 1, 0), 50, 0.5, 1.0, 0.5, 0.3);

        String abilityName = am.getAbility(newAbilityId).getDisplayName();
        player.showTitle(Title.title(
                Component.text("§c§lS-RANK ABILITY"),
                Component.text("§f" + abilityName),
                Title.Times.times(java.time.Duration.ofMillis(500), java.time.Duration.ofSeconds(3), java.time.Duration.ofSeconds(1))
        ));

        player.sendMessage("§aRight-click the §c✦ Ability Orb §ain your inventory to activate your active ability!");
    }
}
