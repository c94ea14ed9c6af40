// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.biome.BiomeGenerationSettings): the features a biome places, step by step; the stand-in generates no terrain, so nothing places them.
package net.minecraft.world.level.biome;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public class BiomeGenerationSettings {
    private final List<HolderSet<PlacedFeature>> features = new ArrayList<>(Collections.nCopies(GenerationStep.Decoration.values().length, new HolderSet<>(List.of())));

    /** features: one set of placed features for each decoration step */
    public List<HolderSet<PlacedFeature>> m_47818_() { return Collections.unmodifiableList(features); }

    /** Adds a placed feature at the end of a step. */
    public void addFeature(GenerationStep.Decoration step, Holder<PlacedFeature> feature) {
        features.set(step.ordinal(), new HolderSet<>(Stream.concat(features.get(step.ordinal()).m_203614_(), Stream.of(feature)).toList()));
    }
}
