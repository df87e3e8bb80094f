package com.mirolia.dice.abilities;

import com.mirolia.dice.MiroLia;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;

/**
 * S_Rank: Domain Expansion
 * Locks an enemy player into a separate barrier-walled arena.
 * Caster gets bonus hearts, Strength II and a short burst of regeneration; the domain lasts 20 seconds.
 * Returns the drops of a participant who dies inside the arena to their pre-domain location.
 */
public class DomainExpansionAbility extends Ability implements Listener {

    private final MiroLia plugin;
    private final int durationSeconds = 20;

    // Store locations for drop preservation and death recovery
    private static final Map<UUID, Location> participantOriginalLocs = new ConcurrentHashMap<>();
    /**
     * Static, so arena state is shared by every instance; the arena always sits at the same fixed
     * coordinates.
     */
    private static World arenaWorld = null;
    private static BukkitTask collapseTask = null;

    public DomainExpansionAbility(long cooldownMs, int pointCost, MiroLia plugin) {
        super("domain_expansion", "Domain Expansion", AbilityTier.S_RANK, cooldownMs, pointCost);
        this.plugin = plugin;
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    @Override
    public boolean activate(Player caster) {
        Player target = null;
        // Starts at the 25 degree limit; only a player strictly inside that cone replaces it, and
        // the smallest angle wins.
        double bestAngle = 25.0;
        Vector eyeDir = caster.getEyeLocation().getDirection().normalize();
        Location eyeLoc = caster.getEyeLocation();

        // Pick the player closest to the caster's line of sight within 20 blocks and 25 degrees
        for (Entity entity : caster.getNearbyEntities(20, 20, 20)) {
            if (entity instanceof Player p && !p.equals(caster)) {
                Vector toTarget = p.getEyeLocation().toVector().subtract(eyeLoc.toVector());
                double dist = toTarget.length();
                // A distance of 0 would make normalize divide by zero. The 20-block box query
                // reaches its corners (20, 20, 0 is about 28.3 away), so players past 20 are
                // dropped.
                if (dist <= 0 || dist > 20) continue;
                double angle = Math.toDegrees(eyeDir.angle(toTarget.normalize()));
                if (angle < bestAngle) {
                    bestAngle = angle;
                    target = p;
                }
            }
        }

        if (target == null) {
            caster.sendMessage("§cYou must aim at a player target to expand your domain!");
            return false;
        }
        // One arena serves every domain, so a second one waits until the first collapses.
        if (arenaWorld != null) {
            caster.sendMessage("§cAnother domain is already expanded!");
            return false;
        }

        // Capture original locations for drop preservation and safe return
        Location casterOriginal = caster.getLocation().clone();
        // Return points must be recorded before the teleports below; endDomain and the death
        // handler read them back.
        Location targetOriginal = target.getLocation().clone();
        participantOriginalLocs.put(caster.getUniqueId(), casterOriginal);
        participantOriginalLocs.put(target.getUniqueId(), targetOriginal);

        // Build arena
        arenaWorld = Bukkit.getWorlds().get(0);
        // The same center is hardcoded in isInsideArena and the death handler, so all three must
        // change together.
        Location arenaCenter = new Location(arenaWorld, 10000, 200, 10000);
        // Built before teleporting so both players land on a finished floor.
        buildArena(arenaCenter);

        // Teleport participants to arena location slots
        caster.teleport(arenaCenter.clone().add(5, 1, 0));
        // Offsets of +5 and -5 on x put them 10 blocks apart inside the walls; y + 1 stands them
        // on the floor at y 200.
        target.teleport(arenaCenter.clone().add(-5, 1, 0));

        // Domain buffs (extra hearts + Strength II)
        caster.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, durationSeconds * 20, 1, false, false, true));
        caster.addPotionEffect(new PotionEffect(PotionEffectType.HEALTH_BOOST, durationSeconds * 20, 1, false, false, true));
        // 40 ticks is 2 seconds; amplifier 10 is level XI.
        caster.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 40, 10, false, false, false));

        // Heal up to 5 hearts (10 health points), capped at max health
        caster.setHealth(Math.min(caster.getHealth() + 10.0, caster.getAttribute(Attribute.MAX_HEALTH).getValue()));

        // Soundscapes
        caster.playSound(caster.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 1f, 0.8f);
        target.playSound(target.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 1f, 0.8f);
        caster.sendTitle("§4§lDOMAIN EXPANSION", "§cWelcome to my world (+5 Hearts & Strength II)", 10, 60, 20);
        target.sendTitle("§4§lDOMAIN EXPANSION", "§cYou are trapped in the domain.", 10, 60, 20);

        // Schedule automatic domain release
        final Player finalTarget = target;
        // 20 s * 20 = 400 ticks. The handle is kept so an early collapse after a death can cancel
        // this run.
        collapseTask = Bukkit.getScheduler().runTaskLater(plugin, () -> endDomain(caster, finalTarget, arenaCenter), durationSeconds * 20L);

        return true;
    }

    private void endDomain(Player caster, Player target, Location arenaCenter) {
        // Clears the static handle so the death handler does not try to cancel it again.
        if (collapseTask != null) {
            collapseTask.cancel();
            collapseTask = null;
        }

        // Restore and teleport caster to original location; who is offline keeps it for their next join
        Location casterOrig = caster.isOnline() ? participantOriginalLocs.remove(caster.getUniqueId()) : null;
        if (casterOrig != null && caster.isOnline()) {
            caster.teleport(casterOrig);
            caster.sendMessage("§7Your domain collapses.");
        }

        // Restore and teleport target to original location
        Location targetOrig = target.isOnline() ? participantOriginalLocs.remove(target.getUniqueId()) : null;
        if (targetOrig != null && target.isOnline()) {
            target.teleport(targetOrig);
            target.sendMessage("§7The domain collapses.");
        }

        // Wipe barrier blocks
        wipeArena(arenaCenter);
        // With no world set, isInsideArena is false everywhere, which also lifts the block-place
        // ban there.
        arenaWorld = null;
    }

    /**
     * Intercept deaths inside domain arena.
     * Captures drops, moves them to the victim's original location outside the arena,
     * and dissolves the domain shortly afterwards.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onDeathInsideDomain(PlayerDeathEvent event) {
        Player dead = event.getEntity();
        if (isInsideArena(dead.getLocation())) {
            // Prevent items from dropping inside the arena blocks
            Location originalLoc = participantOriginalLocs.get(dead.getUniqueId());
            if (originalLoc != null) {
                // Copied first, because clearing the event list empties the same list.
                List<ItemStack> drops = new ArrayList<>(event.getDrops());
                // An empty drop list stops the server from dropping the items at the death spot
                // inside the arena.
                event.getDrops().clear(); // Remove from inside the arena bounds

                // Drop them at their pre-domain location
                for (ItemStack drop : drops) {
                    originalLoc.getWorld().dropItemNaturally(originalLoc, drop);
                }
                dead.sendMessage("§aYour dropped items were safely returned to your pre-domain location!");
            }

            // End domain on any death inside the bounds
            Location arenaCenter = new Location(arenaWorld != null ? arenaWorld : Bukkit.getWorlds().get(0), 10000, 200, 10000);
            // A 5 tick (0.25 s) delay lets the death event finish before the survivor is moved and
            // blocks are cleared.
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                // Find and snap the survivor back
                for (UUID uuid : new ArrayList<>(participantOriginalLocs.keySet())) {
                    Player p = Bukkit.getPlayer(uuid);
                    if (p != null && p.isOnline() && !p.equals(dead)) {
                        Location orig = participantOriginalLocs.remove(p.getUniqueId());
                        if (orig != null) {
                            p.teleport(orig);
                            p.sendMessage("§7Domain collapsed due to opponent death.");
                        }
                    }
                }
                // Drops the dead player's entry and any other of a player online; who is offline
                // keeps theirs for their next join.
                participantOriginalLocs.keySet().removeIf(uuid -> Bukkit.getPlayer(uuid) != null);
                wipeArena(arenaCenter);
                arenaWorld = null;
                // Cancelling keeps endDomain from running later against the already cleared state.
                if (collapseTask != null) {
                    collapseTask.cancel();
                    collapseTask = null;
                }
            }, 5L);
        }
    }

    /** Who left during a domain that has since collapsed is sent back to where they stood before it. */
    @EventHandler
    public void onJoinAfterDomain(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        if (isInsideArena(player.getLocation())) return;
        Location originalLoc = participantOriginalLocs.remove(player.getUniqueId());
        if (originalLoc != null) player.teleport(originalLoc);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBlockPlace(BlockPlaceEvent event) {
        if (isInsideArena(event.getBlock().getLocation())) {
            event.setCancelled(true);
            event.getPlayer().sendMessage("§cBlock placement is forbidden inside Domain Expansion!");
        }
    }

    private boolean isInsideArena(Location loc) {
        if (arenaWorld == null || !loc.getWorld().equals(arenaWorld)) return false;
        // Within 15 blocks on every axis (y 185 to 215), wider than the built walls at 10 and the
        // ceiling at y 208.
        return Math.abs(loc.getBlockX() - 10000) <= 15 &&
               Math.abs(loc.getBlockZ() - 10000) <= 15 &&
               Math.abs(loc.getBlockY() - 200) <= 15;
    }

    // 10 block radius box arena with solid barriers
    private void buildArena(Location center) {
        int radius = 10;
        int height = 8;
        for (int x = -radius; x <= radius; x++) {
            for (int y = 0; y <= height; y++) {
                for (int z = -radius; z <= radius; z++) {
                    Location loc = center.clone().add(x, y, z);
                    // Walls at x or z = ±10 plus floor and ceiling; the interior is 19 by 7 by 19
                    // blocks of air.
                    boolean isEdge = (x == -radius || x == radius || z == -radius || z == radius || y == 0 || y == height);
                    if (isEdge) {
                        // Edge wall or floor
                        if (y == 0) {
                            // Checked before the barrier branch, so the bottom row of the walls is
                            // obsidian too.
                            loc.getBlock().setType(Material.OBSIDIAN); // Strong floor
                        } else {
                            loc.getBlock().setType(Material.BARRIER); // Solid invisible walls
                        }
                    } else {
                        // Open interior
                        loc.getBlock().setType(Material.AIR);
                    }
                }
            }
        }
    }

    private void wipeArena(Location center) {
        // One block wider and taller than buildArena's 10 and 8 so the whole structure is covered.
        // Everything becomes air, so what stood there before the build is not restored.
        int radius = 11;
        int height = 9;
        for (int x = -radius; x <= radius; x++) {
            for (int y = 0; y <= height; y++) {
                for (int z = -radius; z <= radius; z++) {
                    Location loc = center.clone().add(x, y, z);
                    loc.getBlock().setType(Material.AIR);
                }
            }
        }
    }

    @Override
    public String getDescription() {
        return "Trap an enemy in your Domain for 20s. You gain +5 Hearts and Strength II. Drops are safely returned upon death.";
    }
}
