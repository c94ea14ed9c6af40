// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.grower.AbstractTreeGrower): picks and places the tree a sapling grows into.
package net.minecraft.world.level.block.grower;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

/**
 * Clears the sapling's spot, places the configured tree there and restores the sapling on failure;
 * unlike the game, it always passes no-flowers.
 */
public abstract class AbstractTreeGrower {
    /** getConfiguredFeature */
    protected abstract ResourceKey<ConfiguredFeature<?, ?>> m_213888_(RandomSource random, boolean flowers);

    /** growTree */
    public boolean m_222000_(ServerLevel level, ChunkGenerator generator, BlockPos pos, BlockState state, RandomSource random) {
        ResourceKey<ConfiguredFeature<?, ?>> key = m_213888_(random, false);
        if (key == null) return false;
        ConfiguredFeature<?, ?> feature = level.m_9598_().m_175515_(Registries.f_256911_).get(key);
        if (feature == null) return false;
        BlockState air = level.m_6425_(pos).m_76188_();
        level.m_7731_(pos, air, 4);
        if (feature.m_224953_(level, generator, random, pos)) {
            if (level.m_8055_(pos) == air) level.m_7260_(pos, state, air, 2);
            return true;
        }
        level.m_7731_(pos, state, 4);
        return false;
    }
}
