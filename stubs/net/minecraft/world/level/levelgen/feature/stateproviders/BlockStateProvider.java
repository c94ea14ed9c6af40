// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider): picks the block state placed at a position.
package net.minecraft.world.level.levelgen.feature.stateproviders;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockStateProvider {
    /** getState */
    public abstract BlockState m_213972_(RandomSource random, BlockPos pos);

    /** always the block's default state */
    public static BlockStateProvider simple(Block block) {
        BlockState state = block.m_49966_();
        return new BlockStateProvider() { @Override public BlockState m_213972_(RandomSource random, BlockPos pos) { return state; } };
    }
}
