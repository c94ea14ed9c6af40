// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.biome.BiomeResolver): gives the biome of a 4x4x4 cell, in quart coordinates.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;

@FunctionalInterface
public interface BiomeResolver {
    /** getNoiseBiome */
    Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler);
}
