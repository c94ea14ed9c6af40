// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.BlockGetter): read access to blocks.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public interface BlockGetter {
    /** getBlockEntity */
    BlockEntity m_7702_(BlockPos pos);
    /** getBlockState */
    BlockState m_8055_(BlockPos pos);
    /** getFluidState */
    default FluidState m_6425_(BlockPos pos) { return m_8055_(pos).m_60819_(); }
    /** getMinBuildHeight */
    default int m_141937_() { return -64; }
    /** getHeight */
    default int getHeight() { return 384; }
    /** getMaxBuildHeight */
    default int m_151558_() { return m_141937_() + getHeight(); }
    /** isOutsideBuildHeight */
    default boolean m_151570_(BlockPos pos) { return pos.m_123342_() < m_141937_() || pos.m_123342_() >= m_151558_(); }
    /** getMaxLightLevel */
    default int m_7469_() { return 15; }
}
