// Stand-in for Minecraft 1.20.1 (net.minecraft.tags.FluidTags): the fluid tags the mod names.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.registries.RegistryManager;

public final class FluidTags {
    /** WATER */
    public static final TagKey<Fluid> f_13131_ = tag("water", "minecraft:water", "minecraft:flowing_water");

    /**
     * Fixed at class load; the game loads tag members from data packs.
     */
    private static TagKey<Fluid> tag(String name, String... members) {
        TagKey<Fluid> key = TagKey.m_203882_(Registries.FLUID, new ResourceLocation(name));
        RegistryManager.create(Registries.FLUID).defineTag(key, members);
        return key;
    }
}
