// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.levelgen.feature.trunkplacers.DarkOakTrunkPlacer): a kind of trunk.
package net.minecraft.world.level.levelgen.feature.trunkplacers;

public class DarkOakTrunkPlacer extends TrunkPlacer {
    public DarkOakTrunkPlacer(int baseHeight, int heightRandA, int heightRandB) { super(baseHeight, heightRandA, heightRandB); }
}
