// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.GlassBlock): a see-through block whose faces toward the same block are hidden.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class GlassBlock extends Block {
    public GlassBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override
    public boolean skipRendering(BlockState state, BlockState adjacent, Direction direction) {
        return adjacent.m_60713_(this) || super.skipRendering(state, adjacent, direction);
    }
}
