// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.grower.AbstractMegaTreeGrower): a tree grower whose saplings grow a giant tree when four of them stand in a square.
package net.minecraft.world.level.block.grower;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

public abstract class AbstractMegaTreeGrower extends AbstractTreeGrower {
    /** The giant tree's configured feature. */
    protected abstract ResourceKey<ConfiguredFeature<?, ?>> megaFeature(RandomSource random);

    /**
     * growTree: when the sapling is a corner of a 2x2 square of the same sapling, the square grows the giant tree from its
     * north-west corner (the saplings come back when it cannot be placed); otherwise the single tree grows.
     */
    @Override
    public boolean m_222000_(ServerLevel level, ChunkGenerator generator, BlockPos pos, BlockState state, RandomSource random) {
        for (int x = 0; x >= -1; x--) for (int z = 0; z >= -1; z--) {
            BlockPos corner = pos.m_7918_(x, 0, z);
            if (square(level, corner, state.m_60734_())) {
                ConfiguredFeature<?, ?> feature = level.m_9598_().m_175515_(Registries.f_256911_).get(megaFeature(random));
                if (feature == null) return false;
                BlockState air = Blocks.f_50016_.m_49966_();
                for (int i = 0; i < 4; i++) level.m_7731_(corner.m_7918_(i % 2, 0, i / 2), air, 4);
                if (feature.m_224953_(level, generator, random, corner)) return true;
                for (int i = 0; i < 4; i++) level.m_7731_(corner.m_7918_(i % 2, 0, i / 2), state, 4);
                return false;
            }
        }
        return super.m_222000_(level, generator, pos, state, random);
    }

    private static boolean square(ServerLevel level, BlockPos corner, Block sapling) {
        for (int i = 0; i < 4; i++) if (!level.m_8055_(corner.m_7918_(i % 2, 0, i / 2)).m_60713_(sapling)) return false;
        return true;
    }
}
