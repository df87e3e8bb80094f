/*
 * Keeps a registry of abilities built from the plugin config, and lets a player trigger their
 * selected ability by right-clicking a soulbound orb tagged with that ability's id. Per-player
 * cooldowns and Dice Point costs are enforced here, and points and cooldown are only charged when
 * the ability reports success. Two concurrent UUID sets are shared with the shield and time-pause
 * abilities: those abilities add and remove players, and the damage and move listeners here act on
 * membership. The other listeners keep orbs out of drops, containers, bundles and death drops, and
 * give one back after respawn. Placing a waypoint marker item is also handled: the block is not
 * placed, and its position is saved as a named waypoint in the player's stats.
 */
package com.mirolia.dice.abilities;

import com.mirolia.dice.MiroLia;
import com.mirolia.dice.gui.TeleportGui;
import com.mirolia.dice.items.DiceItemManager;
import com.mirolia.dice.stats.PlayerStats;
import com.mirolia.dice.stats.StatManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class AbilityManager implements Listener {

        private final MiroLia plugin;
        /**
         * Keyed by ability id in registration order, and getAllAbilities, getAbilityIds and
         * getAllAbilityIds all follow that order.
         */
        private final Map<String, Ability> abilities = new LinkedHashMap<>();

        /**
         * Per player, maps ability id to the wall-clock millisecond of the last successful use;
         * the outer map is concurrent, and each inner map is a plain HashMap created on first use.
         */
        private final Map<UUID, Map<String, Long>> abilityCooldowns = new ConcurrentHashMap<>();

        /**
         * Both sets are handed to AbsoluteShieldAbility and TimePauseAbility at registration, so
         * those abilities and the listeners here share the same instances.
         */
        private final Set<UUID> shieldedPlayers = ConcurrentHashMap.newKeySet();
        private final Set<UUID> frozenPlayers = ConcurrentHashMap.newKeySet();

        /**
         * Namespaced to this plugin, so a tag of the same name under another namespace does not
         * mark an item as an orb.
         */
        private final NamespacedKey orbKey;

        public AbilityManager(MiroLia plugin) {
                this.plugin = plugin;
                this.orbKey = new NamespacedKey(plugin, "ability_orb");
                // Config is read once here, so a later config change does not affect abilities
                // that are already built.
                registerAbilities();
        }

        private void registerAbilities() {
                org.bukkit.configuration.file.FileConfiguration config = plugin.getConfig();

                // Cooldowns are configured in whole seconds and multiplied by 1000L, which widens
                // to long before multiplying; for example, the cloaking default of 60 becomes
                // 60000 ms.
                register(new CloakingAbility(
                                config.getInt("abilities.cloaking.cooldown", 60) * 1000L,
                                config.getInt("abilities.cloaking.cost", 5),
                                plugin));
                register(new LevitationAbility(
                                config.getInt("abilities.levitation.cooldown", 45) * 1000L,
                                config.getInt("abilities.levitation.cost", 3),
                                config.getInt("abilities.levitation.duration", 60),
                                plugin));
                register(new SpaceSwapAbility(
                                config.getInt("abilities.space-swap.cooldown", 30) * 1000L,
                                config.getInt("abilities.space-swap.cost", 8),
                                config.getInt("abilities.space-swap.range", 30)));
                register(new GravityWellAbility(
                                config.getInt("abilities.gravity-well.cooldown", 45) * 1000L,
                                config.getInt("abilities.gravity-well.cost", 10),
                                config.getInt("abilities.gravity-well.radius", 15),
                                plugin));
                // Receives the live shieldedPlayers set, and onDamage cancels all damage for
                // whoever the ability puts in it.
                register(new AbsoluteShieldAbility(
                                config.getInt("abilities.absolute-shield.cooldown", 180) * 1000L,
                                config.getInt("abilities.absolute-shield.cost", 15),
                                config.getInt("abilities.absolute-shield.duration", 5),
                                plugin, shieldedPlayers));
                register(new TelekinesisAbility(
                                config.getInt("abilities.telekinesis.cooldown", 20) * 1000L,
                                config.getInt("abilities.telekinesis.cost", 6),
                                config.getInt("abilities.telekinesis.range", 20)));
                // Receives frozenPlayers, which onMove reads to block position changes.
                register(new TimePauseAbility(
                                config.getInt("abilities.time-pause.cooldown", 120) * 1000L,
                                config.getInt("abilities.time-pause.cost", 20),
                                config.getInt("abilities.time-pause.duration", 3),
                                config.getInt("abilities.time-pause.radius", 20),
                                plugin, frozenPlayers));
                register(new DashAbility(
                                config.getInt("abilities.dash.cooldown", 5) * 1000L,
                                config.getInt("abilities.dash.cost", 2),
                                plugin));
                register(new LeapAbility(
                                config.getInt("abilities.leap.cooldown", 15) * 1000L,
                                config.getInt("abilities.leap.cost", 3),
                                plugin));
                register(new HealingCampfireAbility(
                                config.getInt("abilities.healing-campfire.cooldown", 45) * 1000L,
                                config.getInt("abilities.healing-campfire.cost", 5),
                                plugin));
                register(new FireballAbility(
                                config.getInt("abilities.fireball.cooldown", 15) * 1000L,
                                config.getInt("abilities.fireball.cost", 4),
                                plugin));
                register(new FrostbiteAbility(
                                config.getInt("abilities.frostbite.cooldown", 30) * 1000L,
                                config.getInt("abilities.frostbite.cost", 5)));
                // Defaults of 0 seconds and 0 points mean the cooldown check always passes and the
                // cost check passes for any non-negative balance.
                register(new TeleportationAbility(
                                config.getInt("abilities.teleportation.cooldown", 0) * 1000L,
                                config.getInt("abilities.teleportation.cost", 0),
                                plugin));
                register(new DomainExpansionAbility(
                                config.getInt("abilities.domain-expansion.cooldown", 180) * 1000L,
                                config.getInt("abilities.domain-expansion.cost", 20),
                                plugin));
                register(new TimeReversalAbility(
                                config.getInt("abilities.time-reversal.cooldown", 120) * 1000L,
                                config.getInt("abilities.time-reversal.cost", 15),
                                plugin));
        }

        private void register(Ability ability) {
                // A second ability with the same id replaces the first but keeps the first one's
                // position in iteration order.
                abilities.put(ability.getId(), ability);
        }

        public Ability getAbility(String id) {
                // Returns null for an id that was never registered.
                return abilities.get(id);
        }

        public Collection<Ability> getAllAbilities() {
                // Returns the map's live values view, not a copy.
                return abilities.values();
        }

        public Set<UUID> getShieldedPlayers() {
                // Returns the live shared set, so anything added here is seen at once by onDamage.
                return shieldedPlayers;
        }

        public Set<UUID> getFrozenPlayers() {
                return frozenPlayers;
        }

        public void setCooldown(UUID uuid, String abilityId) {
                // Stamps the current time as last use, which starts the same cooldown that
                // onInteract checks; it does not spend points.
                Map<String, Long> playerCds =  abilityCooldowns.computeIfAbsent(uuid, k -> new java.util.HashMap<>());
                playerCds.put(abilityId, System.currentTimeMillis());
        }

        public ItemStack createAbilityOrb(String abilityId) {
                Ability ability = abilities.get(abilityId);
                // An unregistered id yields null, which giveOrb relies on to add nothing.
                if (ability == null) return null;

                ItemStack orb = new ItemStack(Material.HEART_OF_THE_SEA);
                ItemMeta meta = orb.getItemMeta();

                meta.setDisplayName(ChatColor.RED + "✦ " + ChatColor.WHITE + ability.getDisplayName()
                                + ChatColor.RED + " ✦");
                List<String> lore = new ArrayList<>();
                lore.add("");
                lore.add(ChatColor.GRAY + ability.getDescription());
                lore.add("");
                lore.add(ChatColor.GRAY + "Cost: " + ChatColor.AQUA + ability.getPointCost() + " pts");
                // Shown in whole seconds by integer division, so a 30000 ms cooldown reads 30s and
                // a 500 ms one reads 0s.
                lore.add(ChatColor.GRAY + "Cooldown: " + ChatColor.WHITE + (ability.getCooldownMs() / 1000) + "s");
                lore.add("");
                lore.add(ChatColor.LIGHT_PURPLE + "Right-click to activate!");
                lore.add(ChatColor.DARK_GRAY + "Soulbound — cannot be dropped or stored");
                meta.setLore(lore);

                // The fallback value is used when the config key is absent.
                int cmd = plugin.getConfig().getInt("custom-model-data.ability-orb", 982004);
                DiceItemManager.applyCustomModelData(meta, cmd, "ability_orb");

                // The enchantment gives the item its enchanted glint while HIDE_ENCHANTS keeps it
                // off the tooltip; the true flag lets it be added regardless of level limits.
                meta.addEnchant(org.bukkit.enchantments.Enchantment.UNBREAKING, 1, true);
                meta.addItemFlags(ItemFlag.HIDE_ENCHANTS, ItemFlag.HIDE_ATTRIBUTES);

                // The stored value is the ability id; this tag, not the material or name, is what
                // isAbilityOrb and getOrbAbilityId read.
                meta.getPersistentDataContainer().set(orbKey, PersistentDataType.STRING, abilityId);

                orb.setItemMeta(meta);
                return orb;
        }

        public boolean isAbilityOrb(ItemStack item) {
                if (item == null || !item.hasItemMeta())
                        return false;
                // Only checks that the tag is present, not that its id is still registered;
                // onInteract handles unknown ids.
                return item.getItemMeta().getPersistentDataContainer().has(orbKey, PersistentDataType.STRING);
        }

        public String getOrbAbilityId(ItemStack item) {
                if (!isAbilityOrb(item))
                        return null;
                return item.getItemMeta().getPersistentDataContainer().get(orbKey, PersistentDataType.STRING);
        }

        public void giveOrb(Player player, String abilityId) {
                // Existing orbs are cleared first, so the player ends up with a single orb for the
                // given ability, or none if the id is unknown.
                removeOrbs(player);
                ItemStack orb = createAbilityOrb(abilityId);
                if (orb != null) {
                        player.getInventory().addItem(orb);
                }
        }

        public void removeOrbs(Player player) {
                // Walks every index the inventory reports and clears tagged stacks, whatever
                // ability they hold.
                for (int i = 0; i < player.getInventory().getSize(); i++) {
                        ItemStack item = player.getInventory().getItem(i);
                        if (isAbilityOrb(item)) {
                                player.getInventory().setItem(i, null);
                        }
                }
        }

        @EventHandler
        public void onInteract(PlayerInteractEvent event) {

                // The interact event fires separately for each hand; only the main-hand firing
                // continues, which matches the main-hand item read below.
                if (event.getHand() != EquipmentSlot.HAND)
                        return;

                if (event.getAction() != Action.RIGHT_CLICK_AIR
                                && event.getAction() != Action.RIGHT_CLICK_BLOCK)
                        return;

                Player player = event.getPlayer();
                ItemStack held = player.getInventory().getItemInMainHand();

                // Non-orb clicks return before cancelling, so the event is left untouched for
                // other handling.
                if (!isAbilityOrb(held))
                        return;

                // Cancelled before any check, so even a refused attempt does not carry out the
                // normal right-click on the block or air.
                event.setCancelled(true);

                String orbAbilityId = getOrbAbilityId(held);
                StatManager sm = plugin.getStatManager();
                PlayerStats stats = sm.getStats(player.getUniqueId());

                // Stats may be missing or have no selected ability; either way nothing is spent.
                if (stats == null || stats.getActiveAbility() == null) {
                        player.sendMessage(ChatColor.RED + "You don't have an active ability!");
                        return;
                }

                // An orb left over from a previously selected ability is refused here rather than
                // activated.
                if (!stats.getActiveAbility().equals(orbAbilityId)) {
                        player.sendMessage(ChatColor.RED + "This orb doesn't match your ability! Get a new one.");
                        return;
                }

                Ability ability = abilities.get(orbAbilityId);
                // An id that is not in the registry is refused before any cooldown or cost work.
                if (ability == null) {
                        player.sendMessage(ChatColor.RED + "Unknown ability!");
                        return;
                }

                // Exclusively allow Levitation to be triggered by right-clicking even while
                // active
                if (ability instanceof LevitationAbility) {
                        if (player.hasPotionEffect(org.bukkit.potion.PotionEffectType.LEVITATION)) {
                                // Bypass cooldown and cost checks while already levitating.
                                ability.activate(player);
                                return;
                        }
                }

                Map<String, Long> playerCds = abilityCooldowns.computeIfAbsent(player.getUniqueId(),
                                k -> new java.util.HashMap<>());
                // Example: last use at 1,000,000 ms, a 30,000 ms cooldown and now 1,012,500 ms
                // give a remaining time of 12,500, reported as 12s; zero or less lets the use
                // through.
                Long lastUsed = playerCds.get(ability.getId());
                if (lastUsed != null) {
                        long remaining = (lastUsed + ability.getCooldownMs()) - System.currentTimeMillis();
                        if (remaining > 0) {
                                player.sendMessage(
                                                ChatColor.RED + "✖ Cooldown: " + ChatColor.WHITE
                                                                + (remaining / 1000) + "s remaining");
                                // Cooldown and cost refusals play the same low bass note.
                                player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1.0f, 0.5f);
                                return;
                        }
                }

                // Points are only checked here; they are deducted after activation succeeds.
                int cost = ability.getPointCost();
                if (stats.getUnspentPoints() < cost) {
                        player.sendMessage(ChatColor.RED + "✖ Not enough Dice Points! Need "
                                        + ChatColor.WHITE + cost + ChatColor.RED + " pts.");
                        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1.0f, 0.5f);
                        return;
                }

                // A false return costs nothing and starts no cooldown, so the player can retry at
                // once.
                boolean success = ability.activate(player);
                if (success) {
                        stats.spendPoints(cost);
                        playerCds.put(ability.getId(), System.currentTimeMillis());
                }
        }

        /**
         * Absolute Shield: a shielded player takes no damage of any cause, hits included.
         */
        @EventHandler
        public void onDamage(EntityDamageEvent event) {
                if (event.getEntity() instanceof Player player && shieldedPlayers.contains(player.getUniqueId())) {
                        event.setCancelled(true);
                }
        }

        /**
         * Time Pause: a frozen player cannot change position; turning the head stays free.
         */
        @EventHandler
        public void onMove(PlayerMoveEvent event) {
                if (!frozenPlayers.contains(event.getPlayer().getUniqueId()))
                        return;
                org.bukkit.Location from = event.getFrom();
                org.bukkit.Location to = event.getTo();
                // Coordinates are compared exactly, so a pure yaw or pitch change passes;
                // cancelling keeps the player at the from location.
                if (from.getX() != to.getX() || from.getY() != to.getY() || from.getZ() != to.getZ()) {
                        event.setCancelled(true);
                }
        }

        /**
         * HIGHEST runs after lower-priority listeners, so none of them can re-allow an orb drop
         * after this cancels it.
         */
        @EventHandler(priority = EventPriority.HIGHEST)
        public void onDrop(PlayerDropItemEvent event) {
                if (isAbilityOrb(event.getItemDrop().getItemStack())) {
                        event.setCancelled(true);
                        event.getPlayer().sendMessage(ChatColor.DARK_GRAY + "This item is soulbound.");
                }
        }

        @EventHandler(priority = EventPriority.HIGHEST)
        public void onInventoryClick(InventoryClickEvent event) {
                // Each check below that applies cancels the click, tells the player why and
                // returns, so later checks run only when earlier ones let the click through.
                if (!(event.getWhoClicked() instanceof Player player))
        return;

        ItemStack current = event.getCurrentItem();
        ItemStack cursor = event.getCursor();

        boolean currentIsOrb = isAbilityOrb(current);
        boolean cursorIsOrb = isAbilityOrb(cursor);

        // 1. Hotkeying (Number Key)
        if (event.getClick() == ClickType.NUMBER_KEY) {
            int hotbarButton = event.getHotbarButton();
            // Hotbar buttons 0–8 are player inventory slots 0–8, so the item checked is the orb
            // the key press would swap in.
            if (hotbarButton >= 0 && hotbarButton < 9) {
                ItemStack hotbarItem = player.getInventory().getItem(hotbarButton);
                if (isAbilityOrb(hotbarItem)) {
                    // If hovering over external inventory, cancel
                    if (event.getRawSlot() < event.getView().getTopInventory().getSize() && event.getView().getTopInventory().getType() != InventoryType.CRAFTING) {
                        event.setCancelled(true);
                        player.sendMessage(ChatColor.RED + "Ability Orbs cannot be stored in external containers!");
                        return;
                    }
                }
            }
        }
        
        // 2. Cursor handling 
        if (currentIsOrb || cursorIsOrb) {
            // MOVE TO OTHER INVENTORY
            if (event.getAction() == InventoryAction.MOVE_TO_OTHER_INVENTORY) {
                // Shift-click with an orb is allowed only when no external container is open,
                // where it can only move within the player's own inventory.
                if (event.getView().getTopInventory().getType() != InventoryType.CRAFTING) {
                    event.setCancelled(true);
                    player.sendMessage(ChatColor.RED + "Ability Orbs cannot be stored in external containers!");
                    return;
                }
            }
            // Clicking an orb in, or with an orb on, a non-player inventory
            if (event.getClickedInventory() != null && !event.getClickedInventory().equals(player.getInventory())) {
                event.setCancelled(true);
                player.sendMessage(ChatColor.DARK_GRAY + "This item is soulbound.");
                return;
            }
            // Anti-Bundling check
            if ((current != null && current.getType() == Material.BUNDLE) || (cursor != null && cursor.getType() == Material.BUNDLE)) {
                event.setCancelled(true);
                player.sendMessage(ChatColor.RED + "Ability Orbs cannot be stored in Bundles!");
                return;
            }
        }
        
        // 3. Anti-Bundling (right clicking bundle with orb in cursor)
        if (event.getClick() == ClickType.RIGHT && current != null && current.getType() == Material.BUNDLE && cursorIsOrb) {
            event.setCancelled(true);
            player.sendMessage(ChatColor.RED + "Ability Orbs cannot be stored in Bundles!");
            return;
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInventoryDrag(org.bukkit.event.inventory.InventoryDragEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        // getOldCursor is the stack being spread; if any target raw slot lies in an external top
        // inventory, the whole drag is cancelled, including the slots in the player's inventory.
        if (isAbilityOrb(event.getOldCursor())) {
            int topSize = event.getView().getTopInventory().getSize();
            if (event.getView().getTopInventory().getType() != InventoryType.CRAFTING) {
                for (int slot : event.getRawSlots()) {
                    if (slot < topSize) {
                        event.setCancelled(true);
                        player.sendMessage(ChatColor.RED + "Ability Orbs cannot be stored in external containers!");
                        return;
                    }
                }
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onContainerOpen(InventoryOpenEvent event) {
        if (!(event.getPlayer() instanceof Player player)) return;
        Inventory top = event.getInventory();
        // The player's own inventory views are skipped; every other inventory is scanned when it
        // opens.
        if (top.getType() == InventoryType.CRAFTING || top.getType() == InventoryType.PLAYER) return;
        
        for (int i = 0; i < top.getSize(); i++) {
            ItemStack is = top.getItem(i);
            // Each orb found is cleared from the container and added to the opener's inventory,
            // with one message sent per orb.
            if (isAbilityOrb(is)) {
                top.setItem(i, null);
                player.getInventory().addItem(is);
                player.sendMessage(ChatColor.RED + "Ability Orb was removed from the container and returned to your inventory!");
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
        public void onDeath(PlayerDeathEvent event) {
                // Orbs never drop on death; onRespawn gives them back. HIGH runs before Domain
                // Expansion's HIGHEST handler, which moves whatever drops are left.
                event.getDrops().removeIf(this::isAbilityOrb);
        }

        /**
         * ignoreCancelled skips placements that another listener has already refused.
         */
        @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
        public void onWaypointPlace(org.bukkit.event.block.BlockPlaceEvent event) {
                ItemStack item = event.getItemInHand();
                // Only items carrying TeleportGui's byte marker are handled; any other placement
                // is left alone.
                if (item.hasItemMeta() && item.getItemMeta().getPersistentDataContainer().has(TeleportGui.WAYPOINT_MARKER_KEY, PersistentDataType.BYTE)) {
                        // The block is never placed; the item is consumed by hand below and the
                        // block's position is stored instead.
                        event.setCancelled(true);
                        Player player = event.getPlayer();
                        PlayerStats stats = plugin.getStatManager().getStats(player.getUniqueId());
                        // With no stats, the placement stays cancelled and the item is kept.
                        if (stats == null) return;

                        // The limit is checked before anything is consumed, so at 45 waypoints the
                        // item stays in hand.
                        if (stats.getWaypoints().size() >= 45) {
                                player.sendMessage(ChatColor.RED + "You have reached the maximum number of waypoints (45)!");
                                return;
                        }

                        // Consumes one marker from whichever hand placed it: a stack of 3 drops to
                        // 2, and a single item clears that hand's slot.
                        if (item.getAmount() > 1) {
                                item.setAmount(item.getAmount() - 1);
                        } else if (event.getHand() == EquipmentSlot.OFF_HAND) {
                                player.getInventory().setItemInOffHand(null);
                        } else {
                                player.getInventory().setItemInMainHand(null);
                        }

                        // The local reference still carries its meta after the hand slot is
                        // cleared, so the name is read from it.
                        String name = item.getItemMeta().hasDisplayName() ? ChatColor.stripColor(item.getItemMeta().getDisplayName()) : "Waypoint";
                        int counter = 1;
                        String finalName = name;
                        // Adds a counter until the name is free; with 'Home' and 'Home 1' taken,
                        // 'Home 1' is tried and then 'Home 2' is saved.
                        while (stats.getWaypoints().containsKey(finalName)) {
                                finalName = name + " " + counter;
                                counter++;
                        }

                        // Save location
                        org.bukkit.Location loc = event.getBlock().getLocation();
                        // Stored as world:x:y:z in block coordinates, for example world:10:64:-3,
                        // for the position where the block would have gone.
                        String locStr = loc.getWorld().getName() + ":" + loc.getBlockX() + ":" + loc.getBlockY() + ":" + loc.getBlockZ();
                        stats.addWaypoint(finalName, locStr);

                        player.playSound(loc, Sound.BLOCK_BEACON_ACTIVATE, 1.0f, 2.0f);
                        player.sendMessage(ChatColor.GREEN + "Waypoint '" + finalName + "' saved!");
                }
        }

        @EventHandler
        public void onRespawn(PlayerRespawnEvent event) {
                Player player = event.getPlayer();

                // Runs 5 ticks after the respawn event, and stats are read when the task runs, so
                // an ability selected in between is the one given.
                Bukkit.getScheduler().runTaskLater(plugin, () -> {
                        StatManager sm = plugin.getStatManager();
                        PlayerStats stats = sm.getStats(player.getUniqueId());
                        if (stats != null && stats.getActiveAbility() != null) {
                                // giveOrb removes any orb still held first, so a surviving orb is
                                // not duplicated.
                                giveOrb(player, stats.getActiveAbility());
                        }
                }, 5L);
        }

        /**
         * Filters in registration order; AbsoluteShieldAbility is S_RANK, so 'absolute_shield'
         * appears in the S_RANK list.
         */
        public List<String> getAbilityIds(AbilityTier tier) {
                List<String> ids = new ArrayList<>();
                for (Ability a : abilities.values()) {
                        if (a.getTier() == tier) {
                                ids.add(a.getId());
                        }
                }
                return ids;
        }

        public List<String> getAllAbilityIds() {
                // Returns a new list, so callers can change it without touching the registry.
                return new ArrayList<>(abilities.keySet());
        }
}
