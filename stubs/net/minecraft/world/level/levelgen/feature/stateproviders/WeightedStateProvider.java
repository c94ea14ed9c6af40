// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.levelgen.feature.stateproviders.WeightedStateProvider): picks one of several block states by weight.
package net.minecraft.world.level.levelgen.feature.stateproviders;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public class WeightedStateProvider extends BlockStateProvider {
    private final List<BlockState> entries = new ArrayList<>();

    /** Adds a state with its weight. */
    public WeightedStateProvider add(BlockState state, int weight) {
        for (int i = 0; i < weight; i++) entries.add(state);
        return this;
    }

    @Override public BlockState m_213972_(RandomSource random, BlockPos pos) { return entries.get(random.m_188503_(entries.size())); }
}
