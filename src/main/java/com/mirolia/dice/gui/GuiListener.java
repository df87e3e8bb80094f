/*
 * Routes clicks in the plugin's custom menus to actions, choosing each action by the view title
 * and the raw slot clicked; a menu is recognized by a GuiHolder on its top inventory. Every such
 * click is cancelled first. The title is then matched by substring in a fixed order (leaderboard,
 * ability management, trial intro, ability option, quests, stats, waypoints), and the first menu
 * that matches handles the click. Actions reopen other GUIs, change PlayerStats through
 * StatManager and the ability manager, or start a repeating teleport-channel task. Stat changes
 * repopulate the open stat inventory one tick later, and drags over any GuiHolder menu are also
 * cancelled.
 */
package com.mirolia.dice.gui;

import com.mirolia.dice.MiroLia;
import com.mirolia.dice.items.DiceItemManager;
import com.mirolia.dice.stats.PlayerStats;
import com.mirolia.dice.stats.StatManager;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class GuiListener implements Listener {
    private final MiroLia plugin;

    public GuiListener(MiroLia plugin) {
        this.plugin = plugin;
    }

    /**
     * HIGHEST runs after the lower-priority handlers for this event, so the cancellation set below
     * is the state they end with; only MONITOR handlers run later.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onClick(InventoryClickEvent event) {
        // On a click event getInventory() is the top inventory, so this matches any click while a
        // GuiHolder menu is open, including clicks in the player's own inventory below it.
        if (!(event.getInventory().getHolder() instanceof GuiHolder)) {
            return;
        }

        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }

        // STRICTLY CANCEL ALL CLICKS (Prevents item theft)
        event.setCancelled(true);

        // Cancel number key swaps and drops
        ClickType click = event.getClick();
        // These click kinds were already cancelled above; returning here only keeps them from also
        // firing a button action, for example a double-click on a stat slot.
        if (click == ClickType.NUMBER_KEY || click == ClickType.DOUBLE_CLICK ||
            click == ClickType.DROP || click == ClickType.CONTROL_DROP ||
            click == ClickType.SWAP_OFFHAND) {
            return;
        }

        // Only handle clicks within the custom top inventory, not player inventory
        if (event.getRawSlot() >= event.getInventory().getSize()) {
            // Raw slots number the top inventory first (0 to size-1) and then the player's
            // inventory, so for a 54-slot menu a raw slot of 54 or more is the player's own
            // inventory: cancelled, but with no action.
            return;
        }

        int slot = event.getRawSlot();
        StatManager sm = plugin.getStatManager();

        // Universal Smart BACK button check (Slot 49); the leaderboard uses it to refresh
        if (slot == StatGui.SLOT_CLOSE && !event.getView().getTitle().contains("DICE LEADERBOARD")) {
            // Any non-leaderboard menu closes here when SLOT_CLOSE is clicked, before its own
            // branch is reached, so a menu-specific handler for that slot would never run.
            player.closeInventory();
            return;
        }

        // 1. Check if it's a Dice Leaderboard menu click
        String title = event.getView().getTitle();
        if (title.contains("DICE LEADERBOARD")) {
            // The page defaults to 1 when the title lacks '(' or '/' or the text between them is
            // not a number; a title ending "(2/5)" yields 2.
            int page = 1;
            try {
                int start = title.indexOf('(');
                int end = title.indexOf('/');
                if (start != -1 && end != -1 && start < end) {
                    page = Integer.parseInt(title.substring(start + 1, end).trim());
                }
            } catch (Exception ignored) {}

            // Slot 45 is the previous-page pane, which is shown only from page 2 on; on page 1 it
            // holds border glass, and the page check makes the click do nothing.
            if (slot == 45) {
                if (page > 1) {
                    new LeaderboardGui(plugin).open(player, page - 1);
                    player.playSound(player.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 1.0f, 1.0f);
                }
                return;
            }
            if (slot == 53) {
                // This runs even on the last page, where slot 53 is only border glass;
                // LeaderboardGui.open clamps the page, so on page 3 of 3 the click just reopens
                // page 3.
                new LeaderboardGui(plugin).open(player, page + 1);
                player.playSound(player.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 1.0f, 1.0f);
                return;
            }
            if (slot == 48) {
                // Back button
                player.openInventory(plugin.getStatGui().create(player));
                player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
                return;
            }
            if (slot == 49) {
                // Refresh Page button
                new LeaderboardGui(plugin).open(player, page);
                player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.2f);
                return;
            }
            // Other leaderboard slots, such as the player heads, do nothing.
            return;
        }

        // 2. Check if it's an Ability Selector menu click
        if (title.contains("Ability Management")) {
            if (slot == 22) {
                // Back to Stat GUI
                player.openInventory(plugin.getStatGui().create(player));
                return;
            }
            if (slot == 15) {
                // Switch slots with cooldown
                PlayerStats stats = plugin.getStatManager().getStats(player.getUniqueId());
                // Swapping needs a second stored ability; with slot 2 empty the click does
                // nothing.
                if (stats != null && stats.getStoredAbility2() != null) {
                    // The cooldown is 300000 ms, measured from the last recorded switch time.
                    long cooldownMs = 5 * 60 * 1000; // 5 minutes
                    long lastSwap = stats.getLastAbilitySwitchMs();
                    long timeSinceSwitch = System.currentTimeMillis() - lastSwap;
                    // Example: a switch 90 s ago leaves 300000 - 90000 = 210000 ms, shown as 3m
                    // 30s. Once 5 minutes have passed, remaining is 0 or less and the swap goes
                    // ahead.
                    long remaining = cooldownMs - timeSinceSwitch;

                    if (remaining > 0) {
                        // Cooldown is active!
                        long seconds = remaining / 1000;
                        long mins = seconds / 60;
                        long secs = seconds % 60;
                        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1.0f, 0.5f);
                        player.sendMessage(ChatColor.RED + "✖ Ability switch cooldown: " + mins + "m " + secs + "s remaining!");
                        return;
                    }

                    // Cooldown passed! Swap slots
                    String temp = stats.getStoredAbility1();
                    // The two stored ids trade places, and recording the switch time below
                    // restarts the 5-minute cooldown.
                    stats.setStoredAbility1(stats.getStoredAbility2());
                    stats.setStoredAbility2(temp);
                    stats.setLastAbilitySwitchMs(System.currentTimeMillis());

                    // Give new active ability orb
                    plugin.getAbilityManager().giveOrb(player, stats.getActiveAbility());

                    player.playSound(player.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1.0f, 1.2f);
                    player.sendMessage(ChatColor.GREEN + "✦ Switched active ability to: " +
                            ChatColor.WHITE + plugin.getAbilityManager().getAbility(stats.getActiveAbility()).getDisplayName() + "!");
                    // The orb handed out above is for whatever getActiveAbility reports after the
                    // swap; reopening the selector shows the new order.
                    new AbilitySelectorGui(plugin).open(player);
                }
            }
            return;
        }

        // 3. Check if it's the Trial of X intro menu
        if (title.contains("The Trial Begins")) {
            // Any of these four slots starts the trial in the same way; the menu is closed before
            // the quest is assigned.
            if (slot == 20 || slot == 24 || slot == 11 || slot == 15) {
                player.closeInventory();
                // Assign the first trial quest directly
                plugin.getQuestManager().assignNextQuest(player.getUniqueId());

                // Send entrance messages
                player.playSound(player.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 0.8f, 1.5f);
                player.sendMessage(ChatColor.DARK_RED + "" + ChatColor.BOLD + "[X] " +
                        ChatColor.RED + "The Trial of X has begun! Obtain a Crafting Table to complete your trial and earn your first Dice.");
            }
            return;
        }

        // 4. Check if it's an Ability Option GUI (Conflict Decision)
        if (title.contains("Ability Option")) {
            // Without a stats record the menu closes and no choice is applied.
            PlayerStats stats = sm.getStats(player.getUniqueId());
            if (stats == null) {
                player.closeInventory();
                return;
            }

            if (slot == 11) {
                // Equip new ability to active slot 1
                ItemStack item = event.getCurrentItem();
                // The offered ability's id is carried on the clicked item under the plugin's
                // "new_ability" key; an item without it still closes the menu but equips nothing.
                if (item != null && item.hasItemMeta()) {
                    org.bukkit.persistence.PersistentDataContainer pdc = item.getItemMeta().getPersistentDataContainer();
                    String newAbilityId = pdc.get(new org.bukkit.NamespacedKey(plugin, "new_ability"), org.bukkit.persistence.PersistentDataType.STRING);
                    if (newAbilityId != null) {
                        stats.setStoredAbility1(newAbilityId);
                        plugin.getAbilityManager().giveOrb(player, newAbilityId);
                        player.playSound(player.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1.0f, 1.2f);
                        player.sendMessage(ChatColor.GREEN + "✦ Successfully equipped " +
                                plugin.getAbilityManager().getAbility(newAbilityId).getDisplayName() + " into Slot 1 (Active)!");
                    }
                }
                // Each of the three choices closes the menu whether or not its item carried data.
                player.closeInventory();
            } else if (slot == 15) {
                // Store new ability to slot 2 (no active equip)
                ItemStack item = event.getCurrentItem();
                if (item != null && item.hasItemMeta()) {
                    org.bukkit.persistence.PersistentDataContainer pdc = item.getItemMeta().getPersistentDataContainer();
                    String newAbilityId = pdc.get(new org.bukkit.NamespacedKey(plugin, "new_ability"), org.bukkit.persistence.PersistentDataType.STRING);
                    if (newAbilityId != null) {
                        // Unlike slot 11, this only records the id and gives no orb.
                        stats.setStoredAbility2(newAbilityId);
                        player.playSound(player.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1.0f, 1.2f);
                        player.sendMessage(ChatColor.GREEN + "✦ Successfully stored " +
                                plugin.getAbilityManager().getAbility(newAbilityId).getDisplayName() + " into Slot 2 (Secondary)!");
                    }
                }
                player.closeInventory();
            } else if (slot == 22) {
                // Decline and receive Dice Points instead
                ItemStack item = event.getCurrentItem();
                if (item != null && item.hasItemMeta()) {
                    org.bukkit.persistence.PersistentDataContainer pdc = item.getItemMeta().getPersistentDataContainer();
                    // The amount for declining is read from the "decline_points" integer on the
                    // clicked item, not computed here.
                    Integer pts = pdc.get(new org.bukkit.NamespacedKey(plugin, "decline_points"), org.bukkit.persistence.PersistentDataType.INTEGER);
                    if (pts != null) {
                        stats.addPoints(pts);
                        player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1.0f, 1.2f);
                        player.sendMessage(ChatColor.GOLD + "✦ Claimed " + pts + " Dice Points!");
                    }
                }
                player.closeInventory();
            }
            return;
        }

        // 5. Check if it's a Quests Display GUI
        if (title.contains("Quests")) {
            // Only slot 22 acts, and it closes the menu. This test comes before the Stats test, so
            // a title containing both words is treated as the quest display.
            if (slot == 22) {
                player.closeInventory();
            }
            return;
        }

        // 6. Check if it's a Stat GUI menu click
        if (title.contains("Stats")) {
            if (slot == StatGui.SLOT_ABILITY) {
                new AbilitySelectorGui(plugin).open(player);
                return;
            }

            // STAT_SLOTS maps each stat button's slot to its StatType. Left-click upgrades the
            // stat, right-click toggles its active level, and other click kinds such as
            // middle-click do nothing.
            if (StatGui.STAT_SLOTS.containsKey(slot)) {
                PlayerStats.StatType type = StatGui.STAT_SLOTS.get(slot);

                if (click.isLeftClick()) {
                    // Upgrade
                    handleUpgrade(player, sm, type, event.getInventory());
                } else if (click.isRightClick()) {
                    // Toggle Active Level
                    handleToggleActive(player, sm, type, event.getInventory());
                }
            }
        } else if (title.contains("Waypoints")) {
            // In the waypoint menu, slot 48 buys a marker for 5 points and slots below 45 hold
            // waypoint entries.
            if (slot == 48) {
                // Buy Waypoint Marker
                PlayerStats stats = sm.getStats(player.getUniqueId());
                if (stats != null) {
                    // The balance is checked before spendPoints so that the shortfall path can
                    // send its own message and sound.
                    if (stats.getUnspentPoints() >= 5) {
                        stats.spendPoints(5);
                        // Give Item
                        ItemStack marker = new ItemStack(Material.LODESTONE);
                        ItemMeta meta = marker.getItemMeta();
                        meta.setDisplayName(ChatColor.GOLD + "Waypoint Marker");
                        meta.setLore(java.util.List.of(
                            ChatColor.GRAY + "Place to set a waypoint.",
                            ChatColor.GRAY + "Rename in anvil to set custom name."
                        ));
                        // The model number comes from the config key
                        // custom-model-data.waypoint-marker, with the fallback shown when the key
                        // is unset.
                        int cmd = plugin.getConfig().getInt("custom-model-data.waypoint-marker", 982005);
                        DiceItemManager.applyCustomModelData(meta, cmd, "waypoint_marker");
                        // This byte flag under TeleportGui.WAYPOINT_MARKER_KEY marks the lodestone
                        // as a marker item, separately from its name and lore.
                        meta.getPersistentDataContainer().set(TeleportGui.WAYPOINT_MARKER_KEY, org.bukkit.persistence.PersistentDataType.BYTE, (byte) 1);
                        marker.setItemMeta(meta);
                        // What a full inventory cannot take drops at the player's feet.
                        player.getInventory().addItem(marker).values().forEach(left -> player.getWorld().dropItemNaturally(player.getLocation(), left));
                        player.playSound(player.getLocation(), Sound.ENTITY_ITEM_PICKUP, 1.0f, 1.0f);
                        player.sendMessage(ChatColor.GREEN + "Purchased Waypoint Marker!");
                        // Reopening rebuilds the menu after the purchase.
                        new TeleportGui(plugin).open(player);
                    } else {
                        player.sendMessage(ChatColor.RED + "Not enough points!");
                        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1.0f, 0.5f);
                    }
                }
            } else if (slot < 45) {
                // Clicked on a waypoint
                if (event.getCurrentItem() != null && event.getCurrentItem().getType() == Material.ENDER_PEARL) {
                    // Waypoint entries are ender pearls that carry a name and a location string
                    // under "wp_name" and "wp_loc"; both must be present for a click to act.
                    ItemMeta meta = event.getCurrentItem().getItemMeta();
                    if (meta != null) {
                        String wpName = meta.getPersistentDataContainer().get(new org.bukkit.NamespacedKey(plugin, "wp_name"), org.bukkit.persistence.PersistentDataType.STRING);
                        String wpLoc = meta.getPersistentDataContainer().get(new org.bukkit.NamespacedKey(plugin, "wp_loc"), org.bukkit.persistence.PersistentDataType.STRING);

                        if (wpName != null && wpLoc != null) {
                            PlayerStats stats = sm.getStats(player.getUniqueId());
                            if (click.isRightClick()) {
                                // Remove Waypoint
                                stats.removeWaypoint(wpName);
                                player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1.0f, 1.0f);
                                new TeleportGui(plugin).open(player);
                            } else if (click.isLeftClick()) {
                                // The 20-point cost is checked here and again when the channel
                                // finishes, where it is deducted.
                                if (stats.getUnspentPoints() >= 20) {
                                    // The menu closes before channeling begins, so the player sees
                                    // the chat messages and particles.
                                    player.closeInventory();
                                    startTeleportChannel(player, stats, wpName, wpLoc);
                                } else {
                                    player.sendMessage(ChatColor.RED + "Not enough points (Costs 20).");
                                    player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1.0f, 0.5f);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Asks StatManager to upgrade the stat. On failure it compares the unlocked level with the
     * maximum to tell a maxed stat from a lack of points, counting the level as 0 when there is no
     * stats record. The open inventory is refreshed either way.
     */
    private void handleUpgrade(Player player, StatManager sm, PlayerStats.StatType type, Inventory inv) {
        boolean success = sm.upgradeStat(player, type);

        if (success) {
            player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.7f, 1.5f);
            player.sendMessage(ChatColor.GREEN + "✦ " + type.name() + " upgraded!");
        } else {
            PlayerStats stats = sm.getStats(player.getUniqueId());
            int level = stats != null ? stats.getUnlockedLevel(type) : 0;
            if (level >= sm.getMaxLevel(type)) {
                player.sendMessage(ChatColor.GOLD + "✦ " + type.name() + " is already maxed!");
            } else {
                player.sendMessage(ChatColor.RED + "✖ Not enough Dice Points!");
            }
            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1.0f, 0.5f);
        }

        refreshGui(player, inv);
    }

    /**
     * There is no result to check, so the click sound and refresh always follow the toggle.
     */
    private void handleToggleActive(Player player, StatManager sm, PlayerStats.StatType type, Inventory inv) {
        sm.toggleActiveLevel(player, type);
        player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 0.8f, 1.2f);
        refreshGui(player, inv);
    }

    /**
     * Parses a location string of the form world:x:y:z (e.g. "world:10.5:64:-3") into a target. It
     * then runs a task every 5 ticks that stops on logout, death or movement, and teleports after
     * 10 seconds of standing still.
     */
    private void startTeleportChannel(Player player, PlayerStats stats, String wpName, String locStr) {
        String[] parts = locStr.split(":");
        // Any other number of colon-separated parts stops without a message.
        if (parts.length != 4) return;
        org.bukkit.World world = org.bukkit.Bukkit.getWorld(parts[0]);
        if (world == null) {
            player.sendMessage(ChatColor.RED + "World not found!");
            return;
        }
        double x = Double.parseDouble(parts[1]);
        double y = Double.parseDouble(parts[2]);
        double z = Double.parseDouble(parts[3]);
        org.bukkit.Location target = new org.bukkit.Location(world, x, y, z);

        player.sendMessage(ChatColor.AQUA + "Channeling teleport to " + wpName + "... Stay still for 10 seconds!");
        player.playSound(player.getLocation(), Sound.BLOCK_BEACON_ACTIVATE, 1.0f, 1.0f);

        // Cloning keeps the reference point fixed while the player's live location changes.
        org.bukkit.Location startLoc = player.getLocation().clone();
        // Single-element arrays let the lambda read the task id and update the tick count, because
        // captured locals must be effectively final. The id is stored before the first run, since
        // the task runs on the main thread on a later tick.
        final int[] taskId = new int[1];
        final int[] ticks = new int[1];

        taskId[0] = org.bukkit.Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, () -> {
            if (!player.isOnline() || player.isDead()) {
                org.bukkit.Bukkit.getScheduler().cancelTask(taskId[0]);
                return;
            }
            // A squared distance above 1.0 means the player moved more than one block from the
            // start in any direction, vertical included.
            if (player.getLocation().distanceSquared(startLoc) > 1.0) {
                player.sendMessage(ChatColor.RED + "Teleport interrupted (You moved)!");
                player.playSound(player.getLocation(), Sound.BLOCK_GLASS_BREAK, 1.0f, 1.0f);
                org.bukkit.Bukkit.getScheduler().cancelTask(taskId[0]);
                return;
            }
            // Each run counts as 5 ticks, so 200 is reached on the 40th run, which is 10 seconds
            // at 20 ticks per second.
            ticks[0] += 5;
            // Spawn particles
            player.getWorld().spawnParticle(org.bukkit.Particle.PORTAL, player.getLocation().add(0, 1, 0), 20, 0.5, 1.0, 0.5, 0.5);

            if (ticks[0] >= 200) { // 10 seconds
                // Deduct points and start actual cooldown! Points spent meanwhile stop the teleport.
                if (!stats.spendPoints(20)) {
                    player.sendMessage(ChatColor.RED + "Not enough points (Costs 20).");
                    org.bukkit.Bukkit.getScheduler().cancelTask(taskId[0]);
                    return;
                }
                // The "teleportation" cooldown is set only when the teleport actually happens.
                plugin.getAbilityManager().setCooldown(player.getUniqueId(), "teleportation");
                player.teleport(target);
                player.playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1.0f, 1.0f);
                player.sendMessage(ChatColor.GREEN + "Teleported to " + wpName + "!");
                // Every path that ends the channel cancels the task; otherwise it would keep
                // repeating.
                org.bukkit.Bukkit.getScheduler().cancelTask(taskId[0]);
            }
        }, 0L, 5L); // run every 5 ticks
    }

    /**
     * Refresh the GUI display after an upgrade/toggle action.
     */
    private void refreshGui(Player player, Inventory inv) {
        // Schedule a re-populate on the next tick to let inventory state settle
        org.bukkit.Bukkit.getScheduler().runTask(plugin, () -> {
            // Running one tick later lets the click finish first. The holder check skips
            // repopulating if the player has closed the menu by then.
            if (player.getOpenInventory().getTopInventory().getHolder() instanceof GuiHolder) {
                // Re-populate the existing inventory so the GUI holder stays
                new StatGui(plugin).populate(inv, player);
                // updateInventory resends the contents, so the client drops any item it showed
                // moving before the click was cancelled.
                player.updateInventory();
            }
        });
    }

    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        // A drag event's getInventory() is the top inventory, so any drag while a GuiHolder menu
        // is open is cancelled, even one that touches only the player's own slots.
        if (event.getInventory().getHolder() instanceof GuiHolder) {
            // Cancel all drag events inside custom GUI
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
    }
}
