/*
 * Breaks a plant block that fails its own state check or, for a two-block plant, lacks a matching
 * opposite half.
 */
package garden.fudu.flora;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

/** Breaks plants that can no longer survive or whose other half is missing. */
public final class GardenPlantPhysics {
    public static void check(BlockState state, ServerLevel level, BlockPos pos) {
        boolean ownValid = state.m_60710_(level, pos);
        if (state.m_60734_() instanceof DoublePlantBlock) {
            boolean lower = state.m_61143_(DoublePlantBlock.f_52858_) == DoubleBlockHalf.LOWER;
            BlockState partner = level.m_8055_(lower ? pos.m_7494_() : pos.m_7495_());
            // The partner must be the same block and must not report the same half as this one, so
            // a lower half beside another lower half fails.
            ownValid &= partner.m_60713_(state.m_60734_()) && partner.m_61143_(DoublePlantBlock.f_52858_)
                    != (lower ? DoubleBlockHalf.LOWER : DoubleBlockHalf.UPPER);
        }
        if (!ownValid) level.m_7471_(pos, false);
    }
}
