// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.state.properties.Property): a named block state property with a fixed set of values.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.Optional;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> type;

    protected Property(String name, Class<T> type) { this.name = name; this.type = type; }

    /** getName */
    public String m_61708_() { return name; }
    /** getValueClass */
    public Class<T> getValueClass() { return type; }
    /** getPossibleValues */
    public abstract Collection<T> m_6908_();
    /** getName(value) */
    public abstract String getName(T value);
    /** getValue(text) */
    public abstract Optional<T> m_6215_(String text);

    @Override public String toString() { return getClass().getSimpleName() + "{name=" + name + ", values=" + m_6908_() + "}"; }
}
