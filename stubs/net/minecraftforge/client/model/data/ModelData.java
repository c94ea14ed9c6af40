// Stand-in for Forge 47 (net.minecraftforge.client.model.data.ModelData): extra data a baked model reads.
package net.minecraftforge.client.model.data;

import java.util.HashMap;
import java.util.Map;

public final class ModelData {
    public static final ModelData EMPTY = new ModelData(Map.of());
    private final Map<ModelProperty<?>, Object> properties;

    private ModelData(Map<ModelProperty<?>, Object> properties) { this.properties = properties; }

    @SuppressWarnings("unchecked")
    public <T> T get(ModelProperty<T> property) { return (T) properties.get(property); }
    public boolean has(ModelProperty<?> property) { return properties.containsKey(property); }
    public static Builder builder() { return new Builder(); }
    /** A builder that starts from this data. */
    public Builder derive() {
        Builder builder = new Builder();
        builder.properties.putAll(properties);
        return builder;
    }

    public static final class Builder {
        private final Map<ModelProperty<?>, Object> properties = new HashMap<>();
        /**
         * Stores any value; Forge first tests it against the property's predicate and throws if
         * the test fails.
         */
        public <T> Builder with(ModelProperty<T> property, T value) { properties.put(property, value); return this; }
        public ModelData build() { return new ModelData(Map.copyOf(properties)); }
    }
}
