// Stand-in for Minecraft 1.20.1 (net.minecraft.tags.BiomeTags): the biome tags the mod names, with the stand-in's biomes that are in them.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;

public final class BiomeTags {
    /** IS_OCEAN */
    public static final TagKey<Biome> f_207603_ = TagKey.m_203882_(Registries.f_256952_, new ResourceLocation("is_ocean"));

    static { net.minecraftforge.registries.RegistryManager.create(Registries.f_256952_).defineTag(f_207603_, "minecraft:ocean"); }
}
