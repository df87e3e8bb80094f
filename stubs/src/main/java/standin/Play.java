/* Part of the stand-in server (not Paper): what a player does in the game, fired as the game fires it. */
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.Bukkit;
import org.bukkit.DyeColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Raid;
import org.bukkit.Statistic;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Sheep;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.TNTPrimeEvent;
import org.bukkit.event.entity.EntityBreedEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.EntityTameEvent;
import org.bukkit.event.entity.SheepDyeWoolEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerShearEntityEvent;
import org.bukkit.event.player.PlayerStatisticIncrementEvent;
import org.bukkit.event.raid.RaidFinishEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.util.Vector;

/**
 * Player actions on the stand-in server. Each fires the events the game fires for it and, unless a
 * listener cancels them, changes the world the plain way: no physics, no mob AI.
 */
public final class Play {
    private static final Map<Player, Map<Statistic, Integer>> STATISTICS = new HashMap<>();

    private Play() {}

    private static <T extends Event> T call(T event) {
        Bukkit.getPluginManager().callEvent(event);
        return event;
    }

    private static boolean allowed(Event event) {
        return !(call(event) instanceof Cancellable c && c.isCancelled());
    }

    /** Two blocks ahead of the player's feet, level. */
    public static Location inFront(Player p) {
        Location l = p.getLocation();
        Vector dir = l.getDirection().setY(0);
        if (dir.lengthSquared() == 0) dir = new Vector(0, 0, 1);
        return l.add(dir.normalize().multiply(2));
    }

    public static Block blockInFront(Player p, Material type) {
        Block b = inFront(p).getBlock();
        b.setType(type);
        return b;
    }

    public static Entity spawnInFront(Player p, EntityType type) {
        return p.getWorld().spawnEntity(inFront(p), type);
    }

    public static void hold(Player p, int slot) { p.getInventory().setHeldItemSlot(slot); }

    public static void give(Player p, Material type, int amount) { p.getInventory().addItem(new ItemStack(type, amount)); }

    /** Renames the held item, as an anvil does. */
    public static void renameHeld(Player p, String name) {
        ItemStack held = p.getInventory().getItemInMainHand();
        ItemMeta meta = held.getItemMeta();
        if (meta == null) return;
        meta.setDisplayName(name);
        held.setItemMeta(meta);
    }

    public static PlayerInteractEvent rightClickAir(Player p) {
        return call(new PlayerInteractEvent(p, Action.RIGHT_CLICK_AIR, p.getInventory().getItemInMainHand(), null, EquipmentSlot.HAND));
    }

    /** Right-clicks a block of that material set in front of the player. */
    public static PlayerInteractEvent rightClickBlock(Player p, Material type) {
        return call(new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK, p.getInventory().getItemInMainHand(), blockInFront(p, type), EquipmentSlot.HAND));
    }

    /** Places one of the held blocks in front of the player. */
    public static boolean placeHeld(Player p) {
        ItemStack held = p.getInventory().getItemInMainHand();
        Block block = inFront(p).getBlock();
        if (!allowed(new BlockPlaceEvent(block, held, p, EquipmentSlot.HAND))) return false;
        block.setType(held.getType());
        takeOneFromHand(p);
        return true;
    }

    private static void takeOneFromHand(Player p) {
        ItemStack held = p.getInventory().getItemInMainHand();
        if (held.getAmount() > 1) held.setAmount(held.getAmount() - 1);
        else p.getInventory().setItemInMainHand(null);
    }

    /** Drops the held stack; cancelled, it stays in the hand. */
    public static boolean dropHeld(Player p) {
        ItemStack held = p.getInventory().getItemInMainHand();
        if (held.getType().isAir()) return false;
        Item item = new Item(java.util.UUID.randomUUID(), p.getEyeLocation(), held.clone());
        if (!allowed(new PlayerDropItemEvent(p, item))) return false;
        p.getInventory().setItemInMainHand(null);
        p.getWorld().addEntity(item);
        return true;
    }

    /**
     * Clicks a raw slot of the open view. Left and right swap the cursor with the slot, shift
     * moves the stack to the other inventory, a number key swaps with that hotbar slot.
     */
    public static InventoryClickEvent click(Player p, int rawSlot, ClickType click, int hotbarKey) {
        InventoryView view = p.getOpenInventory();
        ItemStack current = view.getItem(rawSlot);
        ItemStack cursor = view.getCursor();
        InventoryAction action = switch (click) {
            case SHIFT_LEFT, SHIFT_RIGHT -> current == null ? InventoryAction.NOTHING : InventoryAction.MOVE_TO_OTHER_INVENTORY;
            case NUMBER_KEY -> InventoryAction.HOTBAR_SWAP;
            case LEFT, RIGHT -> current == null ? (cursor == null ? InventoryAction.NOTHING : InventoryAction.PLACE_ALL)
                    : (cursor == null ? InventoryAction.PICKUP_ALL : InventoryAction.SWAP_WITH_CURSOR);
            default -> InventoryAction.NOTHING;
        };
        InventoryType.SlotType type = rawSlot < view.getTopInventory().getSize() ? InventoryType.SlotType.CONTAINER : InventoryType.SlotType.QUICKBAR;
        InventoryClickEvent event = call(new InventoryClickEvent(view, type, rawSlot, click, action, hotbarKey));
        if (event.isCancelled() || p.getOpenInventory() != view) return event;
        switch (action) {
            case PICKUP_ALL, PLACE_ALL, SWAP_WITH_CURSOR -> {
                view.setItem(rawSlot, cursor);
                view.setCursor(current);
            }
            case MOVE_TO_OTHER_INVENTORY -> {
                var other = view.getInventory(rawSlot) == view.getTopInventory() ? view.getBottomInventory() : view.getTopInventory();
                if (other.addItem(current).isEmpty()) view.setItem(rawSlot, null);
            }
            case HOTBAR_SWAP -> {
                ItemStack hotbar = p.getInventory().getItem(hotbarKey);
                p.getInventory().setItem(hotbarKey, current);
                view.setItem(rawSlot, hotbar);
            }
            default -> {}
        }
        return event;
    }

    /** Spreads the cursor stack evenly over the raw slots. */
    public static InventoryDragEvent drag(Player p, int... rawSlots) {
        InventoryView view = p.getOpenInventory();
        ItemStack cursor = view.getCursor();
        Map<Integer, ItemStack> placed = new HashMap<>();
        int each = cursor == null ? 0 : Math.max(1, cursor.getAmount() / rawSlots.length);
        int left = cursor == null ? 0 : cursor.getAmount();
        for (int slot : rawSlots) {
            if (left <= 0) break;
            ItemStack s = cursor.clone();
            s.setAmount(Math.min(each, left));
            left -= s.getAmount();
            placed.put(slot, s);
        }
        ItemStack newCursor = null;
        if (left > 0) {
            newCursor = cursor.clone();
            newCursor.setAmount(left);
        }
        InventoryDragEvent event = call(new InventoryDragEvent(view, newCursor, cursor, placed));
        if (!event.isCancelled()) {
            placed.forEach(view::setItem);
            view.setCursor(newCursor);
        }
        return event;
    }

    /** Opens a chest set in front of the player, holding the given items. */
    public static Container openChest(Player p, ItemStack... contents) {
        Container chest = (Container) blockInFront(p, Material.CHEST).getState();
        for (ItemStack s : contents) chest.getInventory().addItem(s);
        p.openInventory(chest.getInventory());
        return chest;
    }

    /** Breaks a block of that material in front of the player; its drops fall there. */
    public static boolean breakBlock(Player p, Material type) {
        Block block = blockInFront(p, type);
        if (!allowed(new BlockBreakEvent(block, p))) return false;
        for (ItemStack drop : block.getDrops(p.getInventory().getItemInMainHand())) block.getWorld().dropItemNaturally(block.getLocation(), drop);
        block.setType(Material.AIR);
        return true;
    }

    /** Hits the entity for the damage; a player hitting gives EntityDamageByEntityEvent. */
    public static boolean hit(Player p, Entity target, double damage) {
        return target instanceof LivingEntity le && le.applyDamage(new EntityDamageByEntityEvent(p, le, EntityDamageEvent.DamageCause.ENTITY_ATTACK, damage), p);
    }

    /** Kills the entity (a mob or a player) by hits from the player; a cancelled hit leaves it alive. */
    public static void kill(Player p, LivingEntity target) {
        for (int i = 0; i < 100 && !target.isDead(); i++) {
            if (!hit(p, target, target.getHealth())) return;
        }
    }

    public static LivingEntity breed(Player p, EntityType type) {
        LivingEntity mother = (LivingEntity) spawnInFront(p, type);
        LivingEntity father = (LivingEntity) spawnInFront(p, type);
        LivingEntity child = (LivingEntity) spawnInFront(p, type);
        if (!allowed(new EntityBreedEvent(child, mother, father, p, new ItemStack(Material.WHEAT)))) child.remove();
        return child;
    }

    public static boolean tame(Player p, LivingEntity animal) { return allowed(new EntityTameEvent(animal, p)); }

    public static boolean shear(Player p, Sheep sheep) {
        if (!allowed(new PlayerShearEntityEvent(p, sheep, new ItemStack(Material.SHEARS), EquipmentSlot.HAND))) return false;
        sheep.setSheared(true);
        p.getWorld().dropItemNaturally(sheep.getLocation(), new ItemStack(Material.WHITE_WOOL));
        return true;
    }

    public static boolean dye(Player p, Sheep sheep, DyeColor color) {
        SheepDyeWoolEvent event = new SheepDyeWoolEvent(sheep, color, p);
        if (!allowed(event)) return false;
        sheep.setColor(event.getColor());
        return true;
    }

    /** Catches a cod; it goes into the inventory. */
    public static boolean fish(Player p) {
        Item caught = p.getWorld().dropItem(p.getLocation(), new ItemStack(Material.COD));
        boolean ok = allowed(new PlayerFishEvent(p, caught, PlayerFishEvent.State.CAUGHT_FISH));
        if (ok) p.getInventory().addItem(caught.getItemStack());
        caught.remove();
        return ok;
    }

    /** Eats one of the held items. */
    public static boolean eat(Player p) {
        ItemStack held = p.getInventory().getItemInMainHand();
        if (!allowed(new PlayerItemConsumeEvent(p, held, EquipmentSlot.HAND))) return false;
        takeOneFromHand(p);
        return true;
    }

    /** Takes a crafted result from the crafting grid's result slot into the inventory. */
    public static boolean craft(Player p, Material result, int amount) {
        InventoryView view = p.getOpenInventory();
        ItemStack stack = new ItemStack(result, amount);
        view.getTopInventory().setItem(0, stack);
        CraftItemEvent event = new CraftItemEvent(stack::clone, view, InventoryType.SlotType.RESULT, 0, ClickType.LEFT, InventoryAction.PICKUP_ALL);
        boolean ok = allowed(event);
        view.getTopInventory().setItem(0, null);
        if (ok) p.getInventory().addItem(stack);
        return ok;
    }

    /** Picks up items lying at the player's feet. */
    public static boolean pickup(Player p, Material type, int amount) {
        Item item = p.getWorld().dropItem(p.getLocation(), new ItemStack(type, amount));
        if (!allowed(new EntityPickupItemEvent(p, item, 0))) return false;
        p.getInventory().addItem(item.getItemStack());
        item.remove();
        return true;
    }

    public static boolean jump(Player p) {
        Map<Statistic, Integer> stats = STATISTICS.computeIfAbsent(p, k -> new HashMap<>());
        int before = stats.getOrDefault(Statistic.JUMP, 0);
        if (!allowed(new PlayerStatisticIncrementEvent(p, Statistic.JUMP, before, before + 1))) return false;
        stats.put(Statistic.JUMP, before + 1);
        return true;
    }

    /** Walks block by block where the player faces; returns how many blocks were walked before a move was refused. */
    public static int walk(Player p, int blocks) {
        for (int i = 0; i < blocks; i++) {
            Location from = p.getLocation();
            Vector dir = from.getDirection().setY(0);
            if (dir.lengthSquared() == 0) dir = new Vector(0, 0, 1);
            PlayerMoveEvent event = call(new PlayerMoveEvent(p, from, from.clone().add(dir.normalize())));
            if (event.isCancelled()) return i;
            p.teleport(event.getTo());
        }
        return blocks;
    }

    /** Turns the head only: yaw and pitch change, the position does not. */
    public static boolean turn(Player p, float yaw, float pitch) {
        Location from = p.getLocation();
        Location to = from.clone();
        to.setYaw(yaw);
        to.setPitch(pitch);
        PlayerMoveEvent event = call(new PlayerMoveEvent(p, from, to));
        if (event.isCancelled()) return false;
        p.teleport(event.getTo());
        return true;
    }

    /** Turns the player's eyes to the point. */
    public static void face(Player p, Location point) {
        Location to = p.getLocation();
        Vector dir = point.toVector().subtract(p.getEyeLocation().toVector());
        to.setDirection(dir);
        p.teleport(to);
    }

    public static boolean sleep(Player p, PlayerBedEnterEvent.BedEnterResult result) {
        return allowed(new PlayerBedEnterEvent(p, blockInFront(p, Material.RED_BED), result));
    }

    public static boolean primeTnt(Player p) {
        Block tnt = blockInFront(p, Material.TNT);
        if (!allowed(new TNTPrimeEvent(tnt, TNTPrimeEvent.PrimeCause.PLAYER, p, null))) return false;
        tnt.setType(Material.AIR);
        p.getWorld().spawnEntity(tnt.getLocation(), EntityType.TNT);
        return true;
    }

    public static void winRaid(Player... winners) {
        call(new RaidFinishEvent(new Raid(winners[0].getLocation()), winners[0].getWorld(), new ArrayList<>(List.of(winners))));
    }

    /** Lands after falling the blocks: past the first three, each block costs one health. */
    public static boolean fall(Player p, int blocks) {
        p.setFallDistance(blocks);
        boolean hurt = blocks > 3 && p.applyDamage(new EntityDamageEvent(p, EntityDamageEvent.DamageCause.FALL, blocks - 3), null);
        p.setFallDistance(0);
        return hurt;
    }

    /** Respawns a dead player at the world's spawn with full health. */
    public static void respawn(Player p) {
        PlayerRespawnEvent event = call(new PlayerRespawnEvent(p, new Location(Bukkit.getWorlds().get(0), 0.5, 64, 0.5)));
        p.setDead(false);
        p.setHealth(p.getAttribute(org.bukkit.attribute.Attribute.MAX_HEALTH).getValue());
        p.teleport(event.getRespawnLocation());
    }

    /**
     * One tick of a launched fireball: a block further along its direction. It hits on a block
     * that is not air or a living entity other than its shooter, and is gone after 100 blocks.
     */
    public static void fly(Fireball fireball) {
        Location at = fireball.getLocation().add(fireball.getVelocity().normalize());
        fireball.teleport(at);
        if (!at.getBlock().getType().isAir() || at.getWorld().getNearbyEntities(at.clone().add(0, -1, 0), 1, 1, 1).stream()
                .anyMatch(e -> e instanceof LivingEntity && !e.isDead() && e != fireball.getShooter())) explode(fireball);
        else if (at.distance(fireball.getOrigin()) >= 100) fireball.remove();
    }

    /**
     * The fireball hits where it is: EntityExplodeEvent lists the solid blocks within its yield;
     * unless cancelled they are destroyed, and living entities within twice the yield are hurt
     * more the nearer they stand.
     */
    public static void explode(Fireball fireball) {
        Location at = fireball.getLocation();
        float radius = fireball.getYield();
        List<Block> blocks = new ArrayList<>();
        int r = (int) Math.ceil(radius);
        for (int x = -r; x <= r; x++) for (int y = -r; y <= r; y++) for (int z = -r; z <= r; z++) {
            Block b = at.getWorld().getBlockAt(at.getBlockX() + x, at.getBlockY() + y, at.getBlockZ() + z);
            if (!b.getType().isAir() && b.getLocation().add(0.5, 0.5, 0.5).distance(at) <= radius) blocks.add(b);
        }
        EntityExplodeEvent event = call(new EntityExplodeEvent(fireball, at, blocks, 1));
        fireball.remove();
        if (event.isCancelled()) return;
        for (Block b : event.blockList()) b.setType(Material.AIR);
        for (Entity e : at.getWorld().getNearbyEntities(at, radius * 2, radius * 2, radius * 2)) {
            double dist = e.getLocation().distance(at);
            if (e instanceof LivingEntity le && dist <= radius * 2) {
                double damage = (1 - dist / (radius * 2)) * 7 * radius + 1;
                le.applyDamage(new EntityDamageByEntityEvent(fireball, le, EntityDamageEvent.DamageCause.ENTITY_EXPLOSION, damage), fireball.getShooter());
            }
        }
    }
}
