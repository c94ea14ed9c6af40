// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.biome.BiomeGenerationSettings): the features a biome places, step by step; world generation places nothing here.
package net.minecraft.world.level.biome;

import java.util.List;

import net.minecraft.core.HolderSet;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public class BiomeGenerationSettings {
    private final List<HolderSet<PlacedFeature>> features;

    public BiomeGenerationSettings(List<HolderSet<PlacedFeature>> features) { this.features = List.copyOf(features); }

    /** features */
    public List<HolderSet<PlacedFeature>> m_47818_() { return features; }
}
