// Stand-in for Minecraft 1.20.1 (net.minecraft.client.color.block.BlockColors): tint colours of blocks; none are registered here.
package net.minecraft.client.color.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;

public class BlockColors {
    /** getColor: -1 means untinted */
    public int m_92577_(BlockState state, BlockAndTintGetter level, BlockPos pos, int tintIndex) { return -1; }
}
