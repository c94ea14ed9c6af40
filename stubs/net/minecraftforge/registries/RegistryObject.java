// Stand-in for Forge 47 (net.minecraftforge.registries.RegistryObject): a registry entry filled in when its registry is filled.
package net.minecraftforge.registries;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation name;
    private final ResourceKey<? extends Registry<?>> registryKey;
    private T value;

    RegistryObject(ResourceLocation name, ResourceKey<? extends Registry<?>> registryKey) {
        this.name = name;
        this.registryKey = registryKey;
    }

    @Override
    public T get() { return Objects.requireNonNull(value, () -> "Registry Object not present: " + name); }
    public ResourceLocation getId() { return name; }
    @SuppressWarnings({"unchecked", "rawtypes"})
    public ResourceKey<T> getKey() { return ResourceKey.m_135785_((ResourceKey) registryKey, name); }
    public boolean isPresent() { return value != null; }
    /**
     * Wraps the bare value, where Forge's getHolder gives an Optional of a Holder.
     */
    public Optional<T> getHolder() { return Optional.ofNullable(value); }

    @SuppressWarnings("unchecked")
    void updateReference(ForgeRegistry<?> registry) { value = (T) registry.getValue(name); }

    @Override public String toString() { return "RegistryObject{" + name + "}"; }
}
