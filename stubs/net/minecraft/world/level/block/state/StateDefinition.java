// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.state.StateDefinition): the properties of an owner and its states, made as they are asked for.
package net.minecraft.world.level.block.state;

import java.util.*;

import net.minecraft.world.level.block.state.properties.Property;

/**
 * States are built only when first asked for and then cached by their values in property order.
 * Minecraft builds every state up front, when the definition is created.
 */
public class StateDefinition<O, S extends StateHolder<O, S>> {
    public interface Factory<O, S> { S create(O owner, Map<Property<?>, Comparable<?>> values); }

    private final O owner;
    private final List<Property<?>> properties;
    private final Factory<O, S> factory;
    private final Map<List<Comparable<?>>, S> states = new HashMap<>();

    private StateDefinition(O owner, List<Property<?>> properties, Factory<O, S> factory) {
        this.owner = owner;
        this.properties = properties;
        this.factory = factory;
    }

    /** any: the state with the first value of every property */
    public S m_61090_() {
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> property : properties) values.put(property, property.m_6908_().iterator().next());
        return state(values);
    }

    /** getPossibleStates */
    public List<S> m_61056_() {
        List<S> all = new ArrayList<>();
        enumerate(0, new LinkedHashMap<>(), all);
        return all;
    }

    private void enumerate(int index, Map<Property<?>, Comparable<?>> values, List<S> into) {
        if (index == properties.size()) {
            into.add(state(new LinkedHashMap<>(values)));
            return;
        }
        Property<?> property = properties.get(index);
        for (Comparable<?> value : property.m_6908_()) {
            values.put(property, value);
            enumerate(index + 1, values, into);
        }
    }

    /** getProperty */
    public Property<?> m_61081_(String name) {
        for (Property<?> property : properties) if (property.m_61708_().equals(name)) return property;
        return null;
    }

    /** getProperties */
    public Collection<Property<?>> getProperties() { return properties; }
    /** getOwner */
    public O getOwner() { return owner; }

    S with(Map<Property<?>, Comparable<?>> base, Property<?> property, Comparable<?> value) {
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>(base);
        values.put(property, value);
        return state(values);
    }

    private synchronized S state(Map<Property<?>, Comparable<?>> values) {
        List<Comparable<?>> key = new ArrayList<>(values.values());
        S state = states.get(key);
        if (state == null) {
            state = factory.create(owner, Collections.unmodifiableMap(values));
            state.setDefinition(this);
            states.put(key, state);
        }
        return state;
    }

    public static class Builder<O, S extends StateHolder<O, S>> {
        private final O owner;
        private final Map<String, Property<?>> properties = new TreeMap<>();

        public Builder(O owner) { this.owner = owner; }

        /** add */
        public Builder<O, S> m_61104_(Property<?>... added) {
            for (Property<?> property : added) {
                // Only duplicate names are rejected here. Minecraft also rejects names outside its
                // allowed characters and properties with fewer than two values.
                if (properties.containsKey(property.m_61708_()))
                    throw new IllegalArgumentException(owner + " has duplicate property " + property.m_61708_());
                properties.put(property.m_61708_(), property);
            }
            return this;
        }

        /** create */
        public StateDefinition<O, S> create(Factory<O, S> factory) {
            return new StateDefinition<>(owner, List.copyOf(properties.values()), factory);
        }
    }
}
