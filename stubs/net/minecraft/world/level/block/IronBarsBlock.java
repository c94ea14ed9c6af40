// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.IronBarsBlock): bars and panes, joining the bars, panes and solid faces beside them.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public class IronBarsBlock extends CrossCollisionBlock {
    public IronBarsBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(f_52309_, false).m_61124_(f_52310_, false).m_61124_(f_52311_, false)
                .m_61124_(f_52312_, false).m_61124_(f_52313_, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_52309_, f_52310_, f_52312_, f_52311_, f_52313_); }

    private static boolean joins(BlockState neighbor, BlockGetter level, BlockPos at, Direction towardUs) {
        // Minecraft also joins walls and ignores a sturdy face on blocks that never connect, such
        // as leaves; this stub does neither.
        return neighbor.m_60734_() instanceof IronBarsBlock || neighbor.m_60783_(level, at, towardUs);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        BlockState state = m_49966_();
        for (Direction side : Direction.Plane.HORIZONTAL) {
            BlockPos at = context.m_8083_().m_121945_(side);
            state = state.m_61124_(property(side), joins(context.m_43725_().m_8055_(at), context.m_43725_(), at, side.m_122424_()));
        }
        return state;
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        if (!direction.m_122434_().m_122479_()) return super.m_7417_(state, direction, neighbor, level, pos, neighborPos);
        return state.m_61124_(property(direction), joins(neighbor, level, neighborPos, direction.m_122424_()));
    }

    /** The face toward a pane is hidden when the two are joined across it, and always above and below. */
    @Override
    public boolean skipRendering(BlockState state, BlockState adjacent, Direction direction) {
        if (adjacent.m_60713_(this) && (!direction.m_122434_().m_122479_()
                || state.m_61143_(property(direction)) && adjacent.m_61143_(property(direction.m_122424_())))) return true;
        return super.skipRendering(state, adjacent, direction);
    }
}
