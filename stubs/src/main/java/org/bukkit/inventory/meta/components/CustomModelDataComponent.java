/* Stand-in for the Paper API (not Paper itself): only what the Dice plugin calls, as plain in-memory state. */
package org.bukkit.inventory.meta.components;

import java.util.ArrayList;
import java.util.List;

public class CustomModelDataComponent {
    private List<String> strings = new ArrayList<>();

    public List<String> getStrings() { return new ArrayList<>(strings); }
    public void setStrings(List<String> strings) { this.strings = new ArrayList<>(strings); }

    public static CustomModelDataComponent copyOf(CustomModelDataComponent c) {
        CustomModelDataComponent copy = new CustomModelDataComponent();
        copy.strings = c.getStrings();
        return copy;
    }
}
