// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.levelgen.feature.rootplacers.RootPlacer): roots under a tree, which may raise its trunk.
package net.minecraft.world.level.levelgen.feature.rootplacers;

import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration;

public abstract class RootPlacer {
    /** getTrunkOrigin */
    public abstract BlockPos m_225891_(BlockPos origin, RandomSource random);

    /** placeRoots: hands each root block to the setter; false when the roots cannot be placed */
    public abstract boolean m_213684_(LevelAccessor level, BiConsumer<BlockPos, BlockState> setter, RandomSource random, BlockPos origin, BlockPos trunkOrigin, TreeConfiguration config);
}
