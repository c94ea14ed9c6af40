// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.levelgen.GenerationStep): the steps in which a biome's features are placed.
package net.minecraft.world.level.levelgen;

public final class GenerationStep {
    /** The decoration steps, in the order a chunk is decorated; data packs name them in lower case. */
    public enum Decoration {
        RAW_GENERATION, LAKES, LOCAL_MODIFICATIONS, UNDERGROUND_STRUCTURES, SURFACE_STRUCTURES, STRONGHOLDS,
        UNDERGROUND_ORES, UNDERGROUND_DECORATION, FLUID_SPRINGS, VEGETAL_DECORATION, TOP_LAYER_MODIFICATION
    }
}
