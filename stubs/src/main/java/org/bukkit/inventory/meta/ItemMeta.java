/* Stand-in for the Paper API (not Paper itself): only what the Dice plugin calls, as plain in-memory state. */
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;
import org.bukkit.persistence.PersistentDataContainer;

/** Item stacks hand out copies of their meta and keep a copy of what is set back. */
public class ItemMeta implements Cloneable {
    private String displayName;
    private List<String> lore;
    private Integer customModelData;
    private CustomModelDataComponent customModelDataComponent = new CustomModelDataComponent();
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private PersistentDataContainer pdc = new PersistentDataContainer();

    public boolean hasDisplayName() { return displayName != null; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String name) { this.displayName = name; }

    public boolean hasLore() { return lore != null; }
    public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }
    public void setLore(List<String> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }

    public void setCustomModelData(Integer data) { this.customModelData = data; }

    public CustomModelDataComponent getCustomModelDataComponent() { return CustomModelDataComponent.copyOf(customModelDataComponent); }
    public void setCustomModelDataComponent(CustomModelDataComponent c) { this.customModelDataComponent = CustomModelDataComponent.copyOf(c); }

    /**
     * The level-restriction flag is ignored here, so any level is stored and true comes back
     * whenever the level changes; Bukkit, when the flag is false, refuses a level outside the
     * enchantment's range and returns false.
     */
    public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
        return !Objects.equals(enchants.put(ench, level), level);
    }


    public void addItemFlags(ItemFlag... itemFlags) { flags.addAll(List.of(itemFlags)); }

    public PersistentDataContainer getPersistentDataContainer() { return pdc; }

    /** True while nothing sets this meta apart from a plain item's. */
    public boolean isEmpty() {
        return displayName == null && lore == null && customModelData == null && enchants.isEmpty() && flags.isEmpty()
                && pdc.isEmpty() && customModelDataComponent.getStrings().isEmpty();
    }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta m = (ItemMeta) super.clone();
            m.lore = getLore();
            m.customModelDataComponent = CustomModelDataComponent.copyOf(customModelDataComponent);
            m.enchants = new LinkedHashMap<>(enchants);
            m.flags = flags.isEmpty() ? EnumSet.noneOf(ItemFlag.class) : EnumSet.copyOf(flags);
            m.pdc = pdc.copy();
            return m;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemMeta m && o.getClass() == getClass() && Objects.equals(m.displayName, displayName)
                && Objects.equals(m.lore, lore) && Objects.equals(m.customModelData, customModelData)
                && m.enchants.equals(enchants) && m.flags.equals(flags) && m.pdc.equals(pdc)
                && m.customModelDataComponent.getStrings().equals(customModelDataComponent.getStrings());
    }

    @Override
    public int hashCode() { return Objects.hash(displayName, lore, enchants, pdc); }
}
