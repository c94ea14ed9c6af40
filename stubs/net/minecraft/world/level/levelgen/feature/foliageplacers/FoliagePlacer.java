// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.levelgen.feature.foliageplacers.FoliagePlacer): a tree's crown.
package net.minecraft.world.level.levelgen.feature.foliageplacers;

public abstract class FoliagePlacer {}
