// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.levelgen.feature.trunkplacers.DarkOakTrunkPlacer): the dark oak's 2x2 trunk.
package net.minecraft.world.level.levelgen.feature.trunkplacers;

public class DarkOakTrunkPlacer extends TrunkPlacer {
    public DarkOakTrunkPlacer(int baseHeight, int heightRandA, int heightRandB) { super(baseHeight, heightRandA, heightRandB); }
}
