// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.GrassBlock): grass; bone meal sows short grass around it.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class GrassBlock extends SnowyDirtBlock implements BonemealableBlock {
    public GrassBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override public boolean m_7370_(LevelReader level, BlockPos pos, BlockState state, boolean client) { return level.m_8055_(pos.m_7494_()).m_60795_(); }
    @Override public boolean m_214167_(Level level, RandomSource random, BlockPos pos, BlockState state) { return true; }

    @Override
    public void m_214148_(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        BlockPos above = pos.m_7494_();
        // Minecraft makes 128 random walks and can also grow the biome's flowers; this stub tries
        // 32 nearby spots and only places grass.
        for (int i = 0; i < 32; i++) {
            BlockPos at = above.m_7918_(random.m_188503_(7) - 3, random.m_188503_(3) - 1, random.m_188503_(7) - 3);
            if (level.m_8055_(at).m_60795_() && level.m_8055_(at.m_7495_()).m_60713_(this)) level.m_7731_(at, Blocks.f_50034_.m_49966_(), 3);
        }
    }
}
