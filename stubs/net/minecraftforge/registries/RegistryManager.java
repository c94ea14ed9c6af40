// Stand-in for Forge 47 (net.minecraftforge.registries.RegistryManager): every registry of the game, in the order their registration events fire.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class RegistryManager {
    private static final Map<ResourceLocation, ForgeRegistry<?>> REGISTRIES = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public static synchronized <V> ForgeRegistry<V> create(ResourceKey<? extends Registry<V>> key) {
        return (ForgeRegistry<V>) REGISTRIES.computeIfAbsent(key.m_135782_(), id -> new ForgeRegistry<>((ResourceKey<Registry<V>>) key));
    }

    /**
     * An unknown name here creates and keeps a new empty registry, where Forge's lookup of an
     * unknown name gives null.
     */
    public static synchronized ForgeRegistry<?> get(ResourceLocation name) {
        return REGISTRIES.computeIfAbsent(name, id -> new ForgeRegistry<>(ResourceKey.createRegistryKey(id)));
    }

    public static synchronized Collection<ForgeRegistry<?>> all() {
        return Collections.unmodifiableCollection(new java.util.ArrayList<>(REGISTRIES.values()));
    }
}
