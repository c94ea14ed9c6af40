// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.SnowyDirtBlock): dirt-like ground that shows snow when snow lies on it.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * Unlike Minecraft's, this stub sets no snowy value on placement; only an update from the block
 * above changes it.
 */
public class SnowyDirtBlock extends Block {
    /** SNOWY */
    public static final BooleanProperty f_56637_ = BooleanProperty.m_61465_("snowy");

    public SnowyDirtBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(f_56637_, false));
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_56637_); }

    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        return direction == Direction.UP ? state.m_61124_(f_56637_, neighbor.m_60713_(Blocks.f_50125_) || neighbor.m_60713_(Blocks.f_50127_)) : state;
    }
}
