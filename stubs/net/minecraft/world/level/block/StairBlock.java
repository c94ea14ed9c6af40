// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.StairBlock): stairs (straight shape only in the stand-in).
package net.minecraft.world.level.block;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.*;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Unlike Minecraft's stairs, this stub does not implement SimpleWaterloggedBlock. It also passes
 * no explosions, ticks, use or stepping on to the base block's state, which it stores but never
 * reads.
 */
public class StairBlock extends Block {
    /** FACING */
    public static final DirectionProperty f_56841_ = HorizontalDirectionalBlock.f_54117_;
    /** HALF (plain: the mod's SRG files never name it) */
    public static final EnumProperty<Half> HALF = BlockStateProperties.half();
    /** SHAPE (plain: the mod never names it) */
    public static final EnumProperty<StairsShape> SHAPE = EnumProperty.m_61587_("shape", StairsShape.class);
    /** WATERLOGGED */
    public static final BooleanProperty f_56844_ = BlockStateProperties.f_61362_;
    private final Supplier<BlockState> base;

    public StairBlock(Supplier<BlockState> base, BlockBehaviour.Properties properties) {
        super(properties);
        this.base = base;
        m_49959_(f_49792_.m_61090_().m_61124_(f_56841_, Direction.NORTH).m_61124_(HALF, Half.BOTTOM)
                .m_61124_(SHAPE, StairsShape.STRAIGHT).m_61124_(f_56844_, false));
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_56841_, HALF, SHAPE, f_56844_); }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        boolean top = state.m_61143_(HALF) == Half.TOP;
        VoxelShape slab = top ? Block.m_49796_(0, 8, 0, 16, 16, 16) : Block.m_49796_(0, 0, 0, 16, 8, 16);
        double y0 = top ? 0 : 8, y1 = top ? 8 : 16;
        VoxelShape step = switch (state.m_61143_(f_56841_)) {
            case NORTH -> Block.m_49796_(0, y0, 0, 16, y1, 8);
            case SOUTH -> Block.m_49796_(0, y0, 8, 16, y1, 16);
            case WEST -> Block.m_49796_(0, y0, 0, 8, y1, 16);
            default -> Block.m_49796_(8, y0, 0, 16, y1, 16);
        };
        return Shapes.m_83110_(slab, step);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        Direction face = context.m_43719_();
        BlockPos pos = context.m_8083_();
        boolean top = face == Direction.DOWN || face != Direction.UP && context.m_43720_().f_82480_ - pos.m_123342_() > 0.5;
        return m_49966_().m_61124_(f_56841_, context.m_8125_()).m_61124_(HALF, top ? Half.TOP : Half.BOTTOM)
                .m_61124_(f_56844_, context.m_43725_().m_6425_(pos).m_76152_() == Fluids.f_76193_);
    }

    @Override
    public FluidState m_5888_(BlockState state) { return state.m_61143_(f_56844_) ? Fluids.f_76193_.m_76145_() : super.m_5888_(state); }
}
