// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.LeavesBlock): leaves that keep their distance to the nearest log and decay when cut off.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

public class LeavesBlock extends Block {
    /** DISTANCE */
    public static final IntegerProperty f_54418_ = IntegerProperty.m_61631_("distance", 1, 7);
    /** PERSISTENT */
    public static final BooleanProperty f_54419_ = BooleanProperty.m_61465_("persistent");
    /** WATERLOGGED */
    public static final BooleanProperty f_221367_ = BlockStateProperties.f_61362_;

    public LeavesBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(f_54418_, 7).m_61124_(f_54419_, false).m_61124_(f_221367_, false));
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_54418_, f_54419_, f_221367_); }

    @Override public boolean m_6724_(BlockState state) { return state.m_61143_(f_54418_) == 7 && !state.m_61143_(f_54419_); }

    @Override
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (m_6724_(state)) {
            dropResources(state, level, pos);
            level.m_7471_(pos, false);
        }
    }

    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        level.m_7731_(pos, updateDistance(state, level, pos), 3);
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Minecraft also schedules a water tick here when the leaves are waterlogged; this stub
        // does not.
        int distance = distanceAt(neighbor) + 1;
        if (distance != 1 || state.m_61143_(f_54418_) != distance) level.m_186460_(pos, this, 1);
        return state;
    }

    private static BlockState updateDistance(BlockState state, LevelAccessor level, BlockPos pos) {
        int distance = 7;
        for (Direction direction : Direction.values()) {
            distance = Math.min(distance, distanceAt(level.m_8055_(pos.m_121945_(direction))) + 1);
            if (distance == 1) break;
        }
        return state.m_61124_(f_54418_, distance);
    }

    private static int distanceAt(BlockState state) {
        if (state.m_204336_(BlockTags.f_13106_)) return 0;
        return state.m_61138_(f_54418_) ? state.m_61143_(f_54418_) : 7;
    }

    @Override
    public FluidState m_5888_(BlockState state) { return state.m_61143_(f_221367_) ? Fluids.f_76193_.m_76145_() : super.m_5888_(state); }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        BlockState state = m_49966_().m_61124_(f_54419_, true)
                .m_61124_(f_221367_, context.m_43725_().m_6425_(context.m_8083_()).m_76152_() == Fluids.f_76193_);
        return updateDistance(state, context.m_43725_(), context.m_8083_());
    }
}
