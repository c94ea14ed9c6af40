// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.ai.attributes.AttributeSupplier): the base attribute values of an entity type.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Adding to a builder after it is built goes through in this stub, unlike Minecraft, which then
 * throws an UnsupportedOperationException.
 */
public class AttributeSupplier {
    private final Map<Attribute, Double> values;

    private AttributeSupplier(Map<Attribute, Double> values) { this.values = Map.copyOf(values); }

    public boolean hasAttribute(Attribute attribute) { return values.containsKey(attribute); }
    public double getValue(Attribute attribute) {
        Double value = values.get(attribute);
        if (value == null) throw new IllegalArgumentException("Can't find attribute " + attribute);
        return value;
    }

    public static class Builder {
        private final Map<Attribute, Double> values = new LinkedHashMap<>();
        /** add */
        public Builder m_22268_(Attribute attribute, double value) { values.put(attribute, value); return this; }
        public Builder add(Attribute attribute) { return m_22268_(attribute, attribute.defaultValue()); }
        /** build */
        public AttributeSupplier m_22265_() { return new AttributeSupplier(values); }
    }
}
