// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider): picks the block state a feature puts at a position.
package net.minecraft.world.level.levelgen.feature.stateproviders;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockStateProvider {
    /** getState */
    public abstract BlockState m_213972_(RandomSource random, BlockPos pos);

    /** Always the given state (the game's simple provider). */
    public static BlockStateProvider simple(BlockState state) {
        return new BlockStateProvider() {
            @Override public BlockState m_213972_(RandomSource random, BlockPos pos) { return state; }
        };
    }

    public static BlockStateProvider simple(Block block) { return simple(block.m_49966_()); }
}
