// Stand-in for Minecraft 1.20.1 (net.minecraft.core.Registry): a named set of game objects.
package net.minecraft.core;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();
    /** getKey */
    ResourceLocation m_7981_(T value);
    /** get */
    T m_7745_(ResourceLocation id);
    /** get by key */
    T get(ResourceKey<T> key);
    /** containsKey */
    boolean m_7804_(ResourceLocation id);
    /** keySet */
    Set<ResourceLocation> m_6566_();
    /** entrySet */
    Set<Map.Entry<ResourceKey<T>, T>> m_6579_();
    /** registryKeySet */
    Set<ResourceKey<T>> m_214010_();
    /** getOrThrow */
    T m_123013_(ResourceKey<T> key);
    /** getHolderOrThrow */
    Holder.Reference<T> m_246971_(ResourceKey<T> key);
    /** holders */
    Stream<Holder.Reference<T>> m_203611_();
    /** asLookup */
    HolderGetter<T> m_255303_();
    /** wrapAsHolder */
    Holder<T> wrapAsHolder(T value);
    /** whether the value is in the tag */
    boolean isIn(TagKey<T> tag, T value);
}
