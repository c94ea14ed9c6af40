// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.TrapDoorBlock): a hatch opened by hand or by redstone.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.*;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Unlike Minecraft's trapdoor, this stub does not implement SimpleWaterloggedBlock and plays no
 * open or close sounds.
 */
public class TrapDoorBlock extends HorizontalDirectionalBlock {
    /** OPEN */
    public static final BooleanProperty f_57514_ = BlockStateProperties.open();
    /** HALF */
    public static final EnumProperty<Half> HALF = BlockStateProperties.half();
    /** POWERED */
    public static final BooleanProperty f_57516_ = BlockStateProperties.f_61448_;
    /** WATERLOGGED */
    public static final BooleanProperty f_57517_ = BlockStateProperties.f_61362_;
    private final BlockSetType type;

    public TrapDoorBlock(BlockBehaviour.Properties properties, BlockSetType type) {
        super(properties);
        this.type = type;
        m_49959_(f_49792_.m_61090_().m_61124_(f_54117_, Direction.NORTH).m_61124_(f_57514_, false).m_61124_(HALF, Half.BOTTOM)
                .m_61124_(f_57516_, false).m_61124_(f_57517_, false));
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_54117_, f_57514_, HALF, f_57516_, f_57517_); }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        if (!state.m_61143_(f_57514_)) return state.m_61143_(HALF) == Half.TOP ? Block.m_49796_(0, 13, 0, 16, 16, 16) : Block.m_49796_(0, 0, 0, 16, 3, 16);
        return switch (state.m_61143_(f_54117_)) {
            case SOUTH -> Block.m_49796_(0, 0, 0, 16, 16, 3);
            case WEST -> Block.m_49796_(13, 0, 0, 16, 16, 16);
            case EAST -> Block.m_49796_(0, 0, 0, 3, 16, 16);
            default -> Block.m_49796_(0, 0, 13, 16, 16, 16);
        };
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (!type.canOpenByHand()) return InteractionResult.PASS;
        // Minecraft's trapdoor also schedules a water tick here when it is waterlogged; this stub
        // does not.
        level.m_7731_(pos, state.m_61122_(f_57514_), 2);
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block from, BlockPos fromPos, boolean moving) {
        // Minecraft's trapdoor runs this only on the server; this stub also changes state on the
        // client.
        boolean powered = level.hasNeighborSignal(pos);
        if (powered != state.m_61143_(f_57516_)) level.m_7731_(pos, state.m_61124_(f_57516_, powered).m_61124_(f_57514_, powered), 2);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        BlockState state = m_49966_();
        Direction face = context.m_43719_();
        if (!context.replacingClickedOnBlock() && face.m_122434_().m_122479_()) {
            state = state.m_61124_(f_54117_, face).m_61124_(HALF, context.m_43720_().f_82480_ - context.m_8083_().m_123342_() > 0.5 ? Half.TOP : Half.BOTTOM);
        } else {
            state = state.m_61124_(f_54117_, context.m_8125_().m_122424_()).m_61124_(HALF, face == Direction.UP ? Half.BOTTOM : Half.TOP);
        }
        boolean powered = context.m_43725_().hasNeighborSignal(context.m_8083_());
        return state.m_61124_(f_57514_, powered).m_61124_(f_57516_, powered)
                .m_61124_(f_57517_, context.m_43725_().m_6425_(context.m_8083_()).m_76152_() == Fluids.f_76193_);
    }

    @Override public FluidState m_5888_(BlockState state) { return state.m_61143_(f_57517_) ? Fluids.f_76193_.m_76145_() : super.m_5888_(state); }
}
