// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.levelgen.feature.trunkplacers.StraightTrunkPlacer): a kind of trunk.
package net.minecraft.world.level.levelgen.feature.trunkplacers;

public class StraightTrunkPlacer extends TrunkPlacer {
    public StraightTrunkPlacer(int baseHeight, int heightRandA, int heightRandB) { super(baseHeight, heightRandA, heightRandB); }
}
