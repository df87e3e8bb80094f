/* Stand-in for the Paper API (not Paper itself): only what the Dice plugin calls, as plain in-memory state. */
package org.bukkit.block;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.Metadatable;

/** One position of a world. Blocks are air until set; chests, barrels and the like keep an inventory. */
public class Block extends Metadatable {
    private final World world;
    private final int x;
    private final int y;
    private final int z;
    private Material type = Material.AIR;
    private Container container;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public Location getLocation() { return new Location(world, x, y, z); }
    public Material getType() { return type; }

    public void setType(Material type) {
        this.type = type;
        container = null;
    }

    private InventoryType containerType() {
        return switch (type) {
            case CHEST -> InventoryType.CHEST;
            case BARREL -> InventoryType.BARREL;
            case SHULKER_BOX -> InventoryType.SHULKER_BOX;
            case HOPPER -> InventoryType.HOPPER;
            case DISPENSER -> InventoryType.DISPENSER;
            case DROPPER -> InventoryType.DROPPER;
            case FURNACE -> InventoryType.FURNACE;
            default -> null;
        };
    }

    public BlockState getState() {
        InventoryType invType = containerType();
        if (invType == null) return new BlockState(this);
        // Unlike Bukkit, which returns a new snapshot on each call, this stub hands back the same
        // Container until setType clears it.
        if (container == null) {
            int size = switch (invType) {
                case HOPPER, DROPPER -> 5;
                case DISPENSER -> 9;
                case FURNACE -> 3;
                default -> 27;
            };
            container = new Container(this, invType, size, invType == InventoryType.CHEST ? "Chest" : type.name());
        }
        return container;
    }

    /** What breaking it drops: an ore gives its mineral, air nothing, any other block itself. */
    public Collection<ItemStack> getDrops(ItemStack tool) {
        List<ItemStack> drops = new ArrayList<>();
        // The tool argument is ignored in this stub, unlike Paper, where drops depend on the tool;
        // each ore here yields exactly one item.
        Material drop = switch (type) {
            case AIR, CAVE_AIR -> null;
            case COAL_ORE -> Material.COAL;
            case IRON_ORE, DEEPSLATE_IRON_ORE -> Material.RAW_IRON;
            case COPPER_ORE -> Material.RAW_COPPER;
            case GOLD_ORE -> Material.RAW_GOLD;
            case DIAMOND_ORE -> Material.DIAMOND;
            case EMERALD_ORE -> Material.EMERALD;
            case LAPIS_ORE -> Material.LAPIS_LAZULI;
            case REDSTONE_ORE -> Material.REDSTONE;
            case NETHER_QUARTZ_ORE -> Material.QUARTZ;
            default -> type;
        };
        if (drop != null) drops.add(new ItemStack(drop));
        return drops;
    }

    @Override
    public String toString() { return type + " at " + world.getName() + " " + x + " " + y + " " + z; }
}
