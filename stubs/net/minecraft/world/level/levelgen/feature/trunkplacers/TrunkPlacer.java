// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.levelgen.feature.trunkplacers.TrunkPlacer): a tree's trunk and its height.
package net.minecraft.world.level.levelgen.feature.trunkplacers;

import net.minecraft.util.RandomSource;

public abstract class TrunkPlacer {
    private final int baseHeight, heightRandA, heightRandB;

    public TrunkPlacer(int baseHeight, int heightRandA, int heightRandB) {
        this.baseHeight = baseHeight; this.heightRandA = heightRandA; this.heightRandB = heightRandB;
    }

    /** getTreeHeight */
    public int m_226153_(RandomSource random) { return baseHeight + random.m_188503_(heightRandA + 1) + random.m_188503_(heightRandB + 1); }
}
