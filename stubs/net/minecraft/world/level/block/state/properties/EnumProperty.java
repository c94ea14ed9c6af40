// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.state.properties.EnumProperty): a property over enum constants named by their serialized names.
package net.minecraft.world.level.block.state.properties;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.util.StringRepresentable;

public class EnumProperty<T extends Enum<T> & StringRepresentable> extends Property<T> {
    private final List<T> values;

    /**
     * Minecraft rejects constants that share a serialized name. This stub keeps them, and text
     * lookup returns the first match.
     */
    protected EnumProperty(String name, Class<T> type, Collection<T> values) {
        super(name, type);
        this.values = List.copyOf(values);
    }

    /** create */
    public static <T extends Enum<T> & StringRepresentable> EnumProperty<T> m_61587_(String name, Class<T> type) {
        return new EnumProperty<>(name, type, Arrays.asList(type.getEnumConstants()));
    }

    /** create, with only the values the filter keeps */
    public static <T extends Enum<T> & StringRepresentable> EnumProperty<T> create(String name, Class<T> type, Predicate<T> filter) {
        return new EnumProperty<>(name, type, Arrays.stream(type.getEnumConstants()).filter(filter).toList());
    }

    @Override public Collection<T> m_6908_() { return values; }
    @Override public String getName(T value) { return value.m_7912_(); }
    @Override public Optional<T> m_6215_(String text) {
        return values.stream().filter(value -> value.m_7912_().equals(text)).findFirst();
    }
}
