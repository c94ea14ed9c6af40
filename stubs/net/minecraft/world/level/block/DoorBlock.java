// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.DoorBlock): a two-block door opened by hand or by redstone.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.*;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class DoorBlock extends Block {
    /** FACING */
    public static final DirectionProperty f_52726_ = BlockStateProperties.f_61374_;
    /** OPEN */
    public static final BooleanProperty f_52727_ = BlockStateProperties.open();
    /** HINGE */
    public static final EnumProperty<DoorHingeSide> f_52728_ = EnumProperty.m_61587_("hinge", DoorHingeSide.class);
    /** POWERED */
    public static final BooleanProperty f_52729_ = BlockStateProperties.f_61448_;
    /** HALF */
    public static final EnumProperty<DoubleBlockHalf> f_52730_ = BlockStateProperties.f_61401_;
    private final BlockSetType type;

    public DoorBlock(BlockBehaviour.Properties properties, BlockSetType type) {
        super(properties);
        this.type = type;
        m_49959_(f_49792_.m_61090_().m_61124_(f_52726_, Direction.NORTH).m_61124_(f_52727_, false)
                .m_61124_(f_52728_, DoorHingeSide.LEFT).m_61124_(f_52729_, false).m_61124_(f_52730_, DoubleBlockHalf.LOWER));
    }

    public BlockSetType type() { return type; }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_52730_, f_52726_, f_52727_, f_52728_, f_52729_); }

    /**
     * Unlike Minecraft, which overrides the outline shape and lets collision follow it, this stub
     * overrides only the collision shape, so the outline stays a full block.
     */
    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        Direction facing = state.m_61143_(f_52726_);
        boolean closed = !state.m_61143_(f_52727_);
        boolean right = state.m_61143_(f_52728_) == DoorHingeSide.RIGHT;
        Direction side = closed ? facing : right ? facing.m_122428_() : facing.m_122427_();
        return switch (side) {
            case SOUTH -> Block.m_49796_(0, 0, 0, 16, 16, 3);
            case WEST -> Block.m_49796_(13, 0, 0, 16, 16, 16);
            case NORTH -> Block.m_49796_(0, 0, 13, 16, 16, 16);
            default -> Block.m_49796_(0, 0, 0, 3, 16, 16);
        };
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        DoubleBlockHalf half = state.m_61143_(f_52730_);
        if (direction.m_122434_() == Direction.Axis.Y && (half == DoubleBlockHalf.LOWER) == (direction == Direction.UP)) {
            return neighbor.m_60713_(this) && neighbor.m_61143_(f_52730_) != half ? neighbor.m_61124_(f_52730_, half) : Blocks.f_50016_.m_49966_();
        }
        return half == DoubleBlockHalf.LOWER && direction == Direction.DOWN && !state.m_60710_(level, pos) ? Blocks.f_50016_.m_49966_() : state;
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        BlockPos pos = context.m_8083_();
        Level level = context.m_43725_();
        if (pos.m_123342_() >= level.m_151558_() - 1 || !level.m_8055_(pos.m_7494_()).m_60629_(context)) return null;
        boolean powered = level.hasNeighborSignal(pos) || level.hasNeighborSignal(pos.m_7494_());
        return m_49966_().m_61124_(f_52726_, context.m_8125_()).m_61124_(f_52728_, hinge(context))
                .m_61124_(f_52729_, powered).m_61124_(f_52727_, powered).m_61124_(f_52730_, DoubleBlockHalf.LOWER);
    }

    /**
     * Unlike Minecraft, which first looks at neighbouring blocks and any adjacent door and uses
     * the click position only as a tie-break, this stub picks the hinge from the click alone.
     */
    private DoorHingeSide hinge(BlockPlaceContext context) {
        Direction facing = context.m_8125_();
        double along = facing.m_122434_() == Direction.Axis.X ? context.m_43720_().f_82481_ - context.m_8083_().m_123343_() : context.m_43720_().f_82479_ - context.m_8083_().m_123341_();
        int step = facing.m_122434_() == Direction.Axis.X ? facing.m_122429_() : facing.m_122431_();
        boolean right = facing.m_122434_() == Direction.Axis.X ? (step < 0 ? along < 0.5 : along > 0.5) : (step < 0 ? along > 0.5 : along < 0.5);
        return right ? DoorHingeSide.RIGHT : DoorHingeSide.LEFT;
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        level.m_7731_(pos.m_7494_(), state.m_61124_(f_52730_, DoubleBlockHalf.UPPER), 3);
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        BlockState below = level.m_8055_(pos.m_7495_());
        return state.m_61143_(f_52730_) == DoubleBlockHalf.LOWER ? below.m_60783_(level, pos.m_7495_(), Direction.UP) : below.m_60713_(this);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (!type.canOpenByHand()) return InteractionResult.PASS;
        // Unlike Minecraft, no open or close sound or game event follows the toggle here, nor in
        // the open setter or the redstone handler.
        state = state.m_61122_(f_52727_);
        level.m_7731_(pos, state, 10);
        return InteractionResult.m_19078_(level.f_46443_);
    }

    /** isOpen */
    public boolean isOpen(BlockState state) { return state.m_61143_(f_52727_); }

    /** setOpen */
    public void m_153165_(net.minecraft.world.entity.Entity entity, Level level, BlockState state, BlockPos pos, boolean open) {
        if (state.m_60713_(this) && state.m_61143_(f_52727_) != open) level.m_7731_(pos, state.m_61124_(f_52727_, open), 10);
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block from, BlockPos fromPos, boolean moving) {
        BlockPos other = pos.m_121945_(state.m_61143_(f_52730_) == DoubleBlockHalf.LOWER ? Direction.UP : Direction.DOWN);
        boolean powered = level.hasNeighborSignal(pos) || level.hasNeighborSignal(other);
        if (!m_49966_().m_60713_(from) && powered != state.m_61143_(f_52729_)) {
            level.m_7731_(pos, state.m_61124_(f_52729_, powered).m_61124_(f_52727_, powered), 2);
        }
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        if (!level.f_46443_ && player.m_7500_() && state.m_61143_(f_52730_) == DoubleBlockHalf.UPPER) {
            BlockState lower = level.m_8055_(pos.m_7495_());
            // Unlike Minecraft, no break particles or sound are shown for the removed lower half.
            if (lower.m_60713_(this) && lower.m_61143_(f_52730_) == DoubleBlockHalf.LOWER) level.m_7731_(pos.m_7495_(), Blocks.f_50016_.m_49966_(), 35);
        }
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public java.util.List<ItemStack> dropsWithoutTable(BlockState state, net.minecraft.world.level.storage.loot.LootParams.Builder params) {
        return state.m_61143_(f_52730_) == DoubleBlockHalf.LOWER ? super.dropsWithoutTable(state, params) : java.util.List.of();
    }

    @Override public BlockState m_6843_(BlockState state, Rotation rotation) { return state.m_61124_(f_52726_, rotation.m_55954_(state.m_61143_(f_52726_))); }
}
