package com.mirolia.dice;

import com.mirolia.dice.gui.LeaderboardGui;
import com.mirolia.dice.gui.QuestGui;
import com.mirolia.dice.items.DiceItemManager;
import com.mirolia.dice.quests.QuestManager;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Handles /dice (alias /stats) and /x. Returning false makes the server answer with the
 * command's usage from plugin.yml.
 */
public class DiceCommand implements CommandExecutor {

    private static final String X = ChatColor.DARK_RED + "" + ChatColor.BOLD + "[X] ";

    private final MiroLia plugin;

    public DiceCommand(MiroLia plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (command.getName().equalsIgnoreCase("x")) return onX(sender, args);

        if (args.length > 0 && args[0].equalsIgnoreCase("give")) return onGive(sender, args);

        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Only players can open the Dice menus.");
            return true;
        }

        if (args.length == 0) {
            player.openInventory(plugin.getStatGui().create(player));
        } else if (args[0].equalsIgnoreCase("quests")) {
            new QuestGui(plugin).open(player);
        } else if (args[0].equalsIgnoreCase("top")) {
            int page = 1;
            if (args.length > 1) {
                try {
                    page = Integer.parseInt(args[1]);
                } catch (NumberFormatException e) {
                    return false;
                }
            }
            new LeaderboardGui(plugin).open(player, page);
        } else {
            return false;
        }
        return true;
    }

    /**
     * /dice give player tier [amount]: an unknown player or tier, or an amount that is not a
     * positive number, gives nothing and shows the usage.
     */
    private boolean onGive(CommandSender sender, String[] args) {
        if (!sender.hasPermission("dice.admin")) {
            sender.sendMessage(ChatColor.RED + "You do not have permission to give dice.");
            return true;
        }
        if (args.length < 3 || args.length > 4) return false;

        Player target = Bukkit.getPlayer(args[1]);
        DiceItemManager.DiceTier tier = plugin.getDiceItemManager().parseTier(args[2]);
        int amount;
        try {
            amount = args.length == 4 ? Integer.parseInt(args[3]) : 1;
        } catch (NumberFormatException e) {
            return false;
        }
        if (target == null || tier == null || amount < 1) return false;

        ItemStack dice = plugin.getDiceItemManager().createDice(tier, amount);
        // Whatever does not fit drops at the player's feet.
        for (ItemStack left : target.getInventory().addItem(dice).values()) {
            target.getWorld().dropItemNaturally(target.getLocation(), left);
        }
        String tierName = tier.name().replace("_", "-");
        target.sendMessage(ChatColor.GREEN + "✦ You received " + ChatColor.AQUA + amount + "x " + tierName + " Dice");
        sender.sendMessage(ChatColor.GREEN + "Gave " + amount + "x " + tierName + " Dice to " + target.getName() + ".");
        return true;
    }

    /**
     * /x complete|skip slot|all [player] and /x set player slot [questId|random]. Slot n is the
     * n-th quest card of the quest menu.
     */
    private boolean onX(CommandSender sender, String[] args) {
        if (args.length < 2) return false;
        QuestManager qm = plugin.getQuestManager();
        String action = args[0].toLowerCase();

        if (action.equals("set")) {
            if (args.length < 3 || args.length > 4) return false;
            int slot = parseSlot(args[2]);
            if (slot < 0) return false;
            Player target = Bukkit.getPlayer(args[1]);
            if (target == null) {
                sender.sendMessage(X + ChatColor.RED + "Player not found: " + args[1]);
                return true;
            }
            if (qm.setQuestSlot(target, slot, args.length == 4 ? args[3] : null)) {
                sender.sendMessage(X + ChatColor.GREEN + "Task #" + (slot + 1) + " of " + target.getName() + " set.");
            } else {
                sender.sendMessage(X + ChatColor.RED + "No quest could be set.");
            }
            return true;
        }

        if (!action.equals("complete") && !action.equals("skip")) return false;
        if (args.length > 3) return false;
        boolean all = args[1].equalsIgnoreCase("all");
        int slot = parseSlot(args[1]);
        if (!all && slot < 0) return false;

        Player target;
        if (args.length == 3) {
            target = Bukkit.getPlayer(args[2]);
            if (target == null) {
                sender.sendMessage(X + ChatColor.RED + "Player not found: " + args[2]);
                return true;
            }
        } else if (sender instanceof Player player) {
            target = player;
        } else {
            sender.sendMessage(X + ChatColor.RED + "Name a player: /x " + action + " " + args[1] + " <player>");
            return true;
        }

        if (all) {
            if (action.equals("complete")) qm.completeAllQuests(target);
            else qm.skipAllQuests(target);
        } else {
            boolean done = action.equals("complete") ? qm.completeQuestSlot(target, slot) : qm.skipQuestSlot(target, slot);
            if (!done) {
                sender.sendMessage(X + ChatColor.RED + target.getName() + " has no quest in slot " + (slot + 1) + ".");
                return true;
            }
        }
        String what = all ? "All tasks" : "Task #" + (slot + 1);
        sender.sendMessage(X + ChatColor.GREEN + what + " of " + target.getName() + (action.equals("complete") ? " completed." : " skipped."));
        return true;
    }

    /**
     * "1" to "3" give the slot index 0 to 2; anything else gives -1.
     */
    private int parseSlot(String arg) {
        return switch (arg) {
            case "1" -> 0;
            case "2" -> 1;
            case "3" -> 2;
            default -> -1;
        };
    }
}
