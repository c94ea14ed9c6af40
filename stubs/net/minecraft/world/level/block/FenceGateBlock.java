// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.FenceGateBlock): a gate in a fence, opened by hand or by redstone.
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
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.WoodType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class FenceGateBlock extends HorizontalDirectionalBlock {
    /** OPEN */
    public static final BooleanProperty f_53341_ = BlockStateProperties.open();
    /** POWERED */
    public static final BooleanProperty f_53342_ = BlockStateProperties.f_61448_;
    /** IN_WALL (plain: the mod never names it) */
    public static final BooleanProperty IN_WALL = BooleanProperty.m_61465_("in_wall");

    public FenceGateBlock(BlockBehaviour.Properties properties, WoodType type) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(f_53341_, false).m_61124_(f_53342_, false).m_61124_(IN_WALL, false));
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_54117_, f_53341_, f_53342_, IN_WALL); }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return state.m_61143_(f_54117_).m_122434_() == Direction.Axis.X ? Block.m_49796_(6, 0, 0, 10, 16, 16) : Block.m_49796_(0, 0, 6, 16, 16, 10);
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        if (state.m_61143_(f_53341_)) return Shapes.m_83040_();
        return state.m_61143_(f_54117_).m_122434_() == Direction.Axis.Z ? Block.m_49796_(0, 0, 6, 16, 24, 10) : Block.m_49796_(6, 0, 0, 10, 24, 16);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        boolean powered = context.m_43725_().hasNeighborSignal(context.m_8083_());
        // Minecraft also sets IN_WALL at placement when walls flank the gate; in this stub nothing
        // ever sets it true.
        return m_49966_().m_61124_(f_54117_, context.m_8125_()).m_61124_(f_53341_, powered).m_61124_(f_53342_, powered);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (state.m_61143_(f_53341_)) {
            state = state.m_61124_(f_53341_, false);
        } else {
            Direction facing = player.m_6350_();
            if (state.m_61143_(f_54117_) == facing.m_122424_()) state = state.m_61124_(f_54117_, facing);
            state = state.m_61124_(f_53341_, true);
        }
        // Minecraft also plays the open or close sound and sends a game event here; this stub only
        // sets the block.
        level.m_7731_(pos, state, 10);
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block from, BlockPos fromPos, boolean moving) {
        boolean powered = level.hasNeighborSignal(pos);
        // Minecraft does this only on the server and plays a sound when the open state flips; this
        // stub does neither.
        if (state.m_61143_(f_53342_) != powered) level.m_7731_(pos, state.m_61124_(f_53342_, powered).m_61124_(f_53341_, powered), 2);
    }
}
