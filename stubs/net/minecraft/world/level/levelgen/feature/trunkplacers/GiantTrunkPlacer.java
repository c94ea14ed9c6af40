// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.levelgen.feature.trunkplacers.GiantTrunkPlacer): a kind of trunk.
package net.minecraft.world.level.levelgen.feature.trunkplacers;

public class GiantTrunkPlacer extends TrunkPlacer {
    public GiantTrunkPlacer(int baseHeight, int heightRandA, int heightRandB) { super(baseHeight, heightRandA, heightRandB); }
}
