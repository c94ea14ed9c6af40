// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.levelgen.feature.rootplacers.RootPlacer): roots under a tree.
package net.minecraft.world.level.levelgen.feature.rootplacers;

import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration;

public abstract class RootPlacer {
    /** getTrunkOrigin */
    public BlockPos m_225891_(BlockPos origin, RandomSource random) { return origin; }
    /** placeRoots */
    public abstract boolean m_213684_(WorldGenLevel level, BiConsumer<BlockPos, BlockState> setter, RandomSource random, BlockPos origin, BlockPos trunkOrigin, TreeConfiguration config);
}
