/* Part of the stand-in server (not Paper): its console. */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import org.bukkit.ChatColor;
import org.bukkit.DyeColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Sheep;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * One console line at a time, then one tick passes. A line is a server command, "tick &lt;n&gt;",
 * "help", or "&lt;player&gt; &lt;action&gt; [args]": what that player does, through {@link Play}.
 * What players see is printed by the server as "[name] chat: …"; answers here come as "[name] …".
 */
public class Console {
    static final String USAGE = String.join("\n",
            "Lines: <command> [args] | tick <n> | help | stop | <player> <action> [args], the actions:",
            "  join | quit | op | /<command> [args]",
            "  hold <0-8> | use [material] | place | drop | give <material> [n] | rename <name>",
            "  click <raw slot> [left|right|shift|key <0-8>] | drag <raw slot>... | close | chest",
            "  break <material> | kill|hit <mob|player> [damage] | spawn <mob|player> | breed|tame <mob> | shear | dye <color>",
            "  fish | eat | craft <material> [n] | pickup <material> [n] | jump | walk <n> | sleep | prime | raid",
            "  fall <n> | damage <n> | die | respawn | tp <x y z|mob|player> | face <x y z|mob|player>",
            "  inv | view | health | effects | where");

    /** A line that does not parse. */
    private static final class Bad extends RuntimeException {}

    private final Server server;

    public Console(Server server) { this.server = server; }

    public void handle(String line) {
        String[] w = line.trim().split("\\s+");
        long ticks = 1;
        try {
            if (w[0].equals("tick")) ticks = num(w, 1, 1, Integer.MAX_VALUE);
            else if (w[0].equals("help")) print(USAGE);
            else if (server.getPluginCommand(w[0].replaceFirst("^/", "")) != null) server.dispatchCommand(server.getConsoleSender(), line);
            else if (w.length < 2) throw new Bad();
            else act(w, line.trim());
        } catch (Bad e) {
            print(hint(w.length > 1 && !w[0].equals("tick") ? w[1] : w[0]));
        } catch (RuntimeException e) {
            server.getLogger().log(Level.SEVERE, "Could not run \"" + line.trim() + "\"", e);
        }
        // The game clock moves only here, even after a line that failed to parse or threw. It
        // moves by one tick, or by the count given to "tick". A Paper server ticks on its own,
        // about twenty times a second, whatever the console does.
        server.advance(ticks);
    }

    private void act(String[] w, String line) {
        if (w[1].equals("join")) {
            server.join(w[0]);
            return;
        }
        Player p = server.getPlayerExact(w[0]);
        if (p == null) {
            print(w[0] + " is not online (" + w[0] + " join)");
            return;
        }
        if (w[1].startsWith("/")) {
            server.dispatchCommand(p, line.substring(w[0].length()).trim());
            return;
        }
        switch (w[1]) {
            case "quit" -> server.quit(p);
            case "op" -> p.setOp(true);
            case "hold" -> Play.hold(p, num(w, 2, 0, 8));
            case "use" -> {
                if (w.length > 2) Play.rightClickBlock(p, named(Material.class, w, 2));
                else Play.rightClickAir(p);
            }
            case "place" -> done(p, w, Play.placeHeld(p));
            case "drop" -> done(p, w, Play.dropHeld(p));
            case "give" -> Play.give(p, named(Material.class, w, 2), w.length > 3 ? num(w, 3, 1, 64 * 36) : 1);
            case "rename" -> {
                if (w.length < 3) throw new Bad();
                Play.renameHeld(p, line.split("\\s+", 3)[2]);
            }
            case "click" -> {
                int raw = num(w, 2, 0, p.getOpenInventory().countSlots() - 1);
                String how = w.length > 3 ? w[3] : "left";
                ClickType click = switch (how) {
                    case "left" -> ClickType.LEFT;
                    case "right" -> ClickType.RIGHT;
                    case "shift" -> ClickType.SHIFT_LEFT;
                    case "key" -> ClickType.NUMBER_KEY;
                    default -> throw new Bad();
                };
                done(p, w, !Play.click(p, raw, click, how.equals("key") ? num(w, 4, 0, 8) : -1).isCancelled());
            }
            case "drag" -> {
                int[] raws = new int[Math.max(1, w.length - 2)];
                for (int i = 0; i < raws.length; i++) raws[i] = num(w, i + 2, 0, p.getOpenInventory().countSlots() - 1);
                done(p, w, !Play.drag(p, raws).isCancelled());
            }
            case "close" -> p.closeInventory();
            case "chest" -> done(p, w, Play.openChest(p).getInventory() == p.getOpenInventory().getTopInventory());
            case "break" -> done(p, w, Play.breakBlock(p, named(Material.class, w, 2)));
            case "kill" -> {
                LivingEntity target = target(p, w, 2);
                Play.kill(p, target);
                if (!target.isDead()) say(p, "kill: " + target.getName() + " still lives");
            }
            case "hit" -> done(p, w, Play.hit(p, target(p, w, 2), w.length > 3 ? dbl(w, 3) : p.getAttribute(Attribute.ATTACK_DAMAGE).getValue()));
            case "spawn" -> {
                EntityType type = mob(arg(w, 2));
                if (type != null) Play.spawnInFront(p, type);
                else server.join(w[2]).teleport(Play.inFront(p));
            }
            case "breed" -> done(p, w, !Play.breed(p, mobType(w, 2)).isDead());
            case "tame" -> done(p, w, Play.tame(p, nearest(p, mobType(w, 2))));
            case "shear" -> done(p, w, Play.shear(p, (Sheep) nearest(p, EntityType.SHEEP)));
            case "dye" -> done(p, w, Play.dye(p, (Sheep) nearest(p, EntityType.SHEEP), named(DyeColor.class, w, 2)));
            case "fish" -> done(p, w, Play.fish(p));
            case "eat" -> done(p, w, Play.eat(p));
            case "craft" -> done(p, w, Play.craft(p, named(Material.class, w, 2), w.length > 3 ? num(w, 3, 1, 64) : 1));
            case "pickup" -> done(p, w, Play.pickup(p, named(Material.class, w, 2), w.length > 3 ? num(w, 3, 1, 64) : 1));
            case "jump" -> done(p, w, Play.jump(p));
            case "walk" -> {
                int n = num(w, 2, 1, 10000);
                int walked = Play.walk(p, n);
                if (walked < n) say(p, "walk: stopped after " + walked);
            }
            case "sleep" -> done(p, w, Play.sleep(p, PlayerBedEnterEvent.BedEnterResult.OK));
            case "prime" -> done(p, w, Play.primeTnt(p));
            case "raid" -> Play.winRaid(p);
            case "fall" -> Play.fall(p, num(w, 2, 0, 10000));
            case "damage" -> p.damage(dbl(w, 2));
            case "die" -> {
                if (!p.isDead()) p.setHealth(0);
            }
            case "respawn" -> Play.respawn(p);
            case "tp" -> p.teleport(w.length > 4 ? point(p, w) : target(p, w, 2).getLocation());
            case "face" -> Play.face(p, w.length > 4 ? point(p, w) : target(p, w, 2).getEyeLocation());
            case "inv" -> {
                ItemStack[] slots = p.getInventory().getContents();
                for (int i = 0; i < slots.length; i++) if (slots[i] != null) say(p, "inv " + i + ": " + describe(slots[i]));
                say(p, "inv: holding slot " + p.getInventory().getHeldItemSlot());
            }
            case "view" -> {
                InventoryView view = p.getOpenInventory();
                say(p, "view \"" + ChatColor.stripColor(view.getTitle()) + "\", " + view.getTopInventory().getSize() + " slots");
                for (int i = 0; i < view.getTopInventory().getSize(); i++) {
                    ItemStack s = view.getItem(i);
                    if (s != null && !filler(s)) say(p, "view " + i + ": " + describe(s));
                }
                if (view.getCursor() != null) say(p, "view cursor: " + describe(view.getCursor()));
            }
            case "health" -> say(p, String.format(Locale.ROOT, "health %.1f / %.1f", p.getHealth(), p.getAttribute(Attribute.MAX_HEALTH).getValue()));
            case "effects" -> {
                List<String> effects = p.getActivePotionEffects().stream().map(String::valueOf).toList();
                say(p, "effects: " + (effects.isEmpty() ? "none" : String.join(", ", effects)));
            }
            case "where" -> say(p, "at " + p.getLocation());
            default -> throw new Bad();
        }
    }

    /** Prints when the game refused the action (a listener cancelled it). */
    private void done(Player p, String[] w, boolean ok) {
        if (!ok) say(p, w[1] + ": cancelled");
    }

    private void say(Player p, String text) { print("[" + p.getName() + "] " + text); }

    private void print(String text) { server.getConsoleSender().sendMessage(text); }

    /** The usage of that action, else the short list of line kinds. */
    private static String hint(String action) {
        if (action.equals("tick")) return "Usage: tick <n>";
        for (String line : USAGE.split("\n")) {
            if (line.startsWith("Lines")) continue;
            for (String part : line.trim().split(" \\| ")) {
                if (List.of(part.split(" ")[0].split("\\|")).contains(action)) return "Usage: <player> " + part;
            }
        }
        return "Lines: <command> [args] | tick <n> | <player> <action> [args]; \"help\" lists the actions.";
    }

    /** Material, amount, name and lore, colours stripped. */
    private static String describe(ItemStack s) {
        StringBuilder b = new StringBuilder(s.getType() + " x" + s.getAmount());
        ItemMeta m = s.getItemMeta();
        if (m != null && m.hasDisplayName()) b.append(" \"").append(ChatColor.stripColor(m.getDisplayName())).append('"');
        if (m != null && m.hasLore()) {
            List<String> lore = new ArrayList<>();
            for (String l : m.getLore()) if (!ChatColor.stripColor(l).isBlank()) lore.add(ChatColor.stripColor(l));
            if (!lore.isEmpty()) b.append(" | ").append(String.join(" | ", lore));
        }
        return b.toString();
    }

    /** A glass pane named " ", as menus fill their empty slots. */
    private static boolean filler(ItemStack s) {
        ItemMeta m = s.getItemMeta();
        return s.getType().name().endsWith("GLASS_PANE") && m != null && " ".equals(m.getDisplayName());
    }

    /** A mob of that type (the nearest, else one set in front) or an online player by name. */
    private LivingEntity target(Player p, String[] w, int i) {
        EntityType type = mob(arg(w, i));
        if (type != null) return nearest(p, type);
        Player other = server.getPlayerExact(w[i]);
        if (other == null) throw new Bad();
        return other;
    }

    /** The nearest living one of that type in the player's world, else one spawned in front of the player. */
    private static LivingEntity nearest(Player p, EntityType type) {
        LivingEntity near = null;
        for (Entity e : p.getWorld().getEntities()) {
            if (e.getType() == type && e != p && e instanceof LivingEntity le && !le.isDead()
                    && (near == null || e.getLocation().distance(p.getLocation()) < near.getLocation().distance(p.getLocation()))) near = le;
        }
        return near != null ? near : (LivingEntity) Play.spawnInFront(p, type);
    }

    private static EntityType mob(String word) {
        for (EntityType t : EntityType.values()) if (t.isAlive() && t != EntityType.PLAYER && t.name().equalsIgnoreCase(word)) return t;
        return null;
    }

    private static EntityType mobType(String[] w, int i) {
        EntityType type = mob(arg(w, i));
        if (type == null) throw new Bad();
        return type;
    }

    private static Location point(Player p, String[] w) { return new Location(p.getWorld(), dbl(w, 2), dbl(w, 3), dbl(w, 4)); }

    private static String arg(String[] w, int i) {
        if (i >= w.length) throw new Bad();
        return w[i];
    }

    private static int num(String[] w, int i, int min, int max) {
        try {
            int n = Integer.parseInt(arg(w, i));
            if (n < min || n > max) throw new Bad();
            return n;
        } catch (NumberFormatException e) {
            throw new Bad();
        }
    }

    private static double dbl(String[] w, int i) {
        try {
            return Double.parseDouble(arg(w, i));
        } catch (NumberFormatException e) {
            throw new Bad();
        }
    }

    private static <E extends Enum<E>> E named(Class<E> type, String[] w, int i) {
        try {
            return Enum.valueOf(type, arg(w, i).toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            throw new Bad();
        }
    }
}
