/* Stand-in for the Paper API (not Paper itself): only what the Dice plugin calls, as plain in-memory state. */
package org.bukkit.attribute;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AttributeInstance {
    private final Attribute attribute;
    private double baseValue;
    private final List<AttributeModifier> modifiers = new ArrayList<>();

    public AttributeInstance(Attribute attribute) {
        this.attribute = attribute;
        this.baseValue = attribute.getDefaultValue();
    }

    public Attribute getAttribute() { return attribute; }
    public void setBaseValue(double value) { this.baseValue = value; }

    /** A copy: removing while iterating it is safe. */
    public Collection<AttributeModifier> getModifiers() { return new ArrayList<>(modifiers); }

    public void addModifier(AttributeModifier modifier) {
        for (AttributeModifier m : modifiers) {
            if (m.getKey().equals(modifier.getKey())) throw new IllegalArgumentException("Modifier is already applied: " + m.getKey());
        }
        modifiers.add(modifier);
    }

    public void removeModifier(AttributeModifier modifier) { modifiers.remove(modifier); }

    /** Base plus the added numbers, scaled by the summed scalars, then by each multiplier, as the game orders them. */
    public double getValue() {
        double value = baseValue;
        for (AttributeModifier m : modifiers) if (m.getOperation() == AttributeModifier.Operation.ADD_NUMBER) value += m.getAmount();
        double result = value;
        for (AttributeModifier m : modifiers) if (m.getOperation() == AttributeModifier.Operation.ADD_SCALAR) result += value * m.getAmount();
        for (AttributeModifier m : modifiers) if (m.getOperation() == AttributeModifier.Operation.MULTIPLY_SCALAR_1) result *= 1 + m.getAmount();
        return result;
    }
}
