// Stand-in for Minecraft 1.20.1 (net.minecraft.core.Holder): a reference to a registered value.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    /** value */
    T m_203334_();
    /** unwrapKey */
    Optional<ResourceKey<T>> m_203543_();
    /** is(key) */
    default boolean m_203565_(ResourceKey<T> key) { return m_203543_().map(k -> k == key).orElse(false); }
    /** is(tag) */
    boolean m_203656_(TagKey<T> tag);

    static <T> Holder<T> direct(T value) { return new Direct<>(value); }

    record Direct<T>(T value) implements Holder<T> {
        @Override public T m_203334_() { return value; }
        @Override public Optional<ResourceKey<T>> m_203543_() { return Optional.empty(); }
        @Override public boolean m_203656_(TagKey<T> tag) { return false; }
    }

    /** A registry entry by key; its value is looked up in the registry when asked, so a reference made before its value is registered binds then. */
    final class Reference<T> implements Holder<T> {
        private final Registry<T> registry;
        private final ResourceKey<T> key;

        public Reference(Registry<T> registry, ResourceKey<T> key) { this.registry = registry; this.key = key; }
        @Override public T m_203334_() { return registry.m_123013_(key); }
        @Override public Optional<ResourceKey<T>> m_203543_() { return Optional.of(key); }
        @Override public boolean m_203656_(TagKey<T> tag) { return registry.isIn(tag, m_203334_()); }
        /** key */
        public ResourceKey<T> key() { return key; }
        @Override public String toString() { return "Reference{" + key + "}"; }
    }
}
