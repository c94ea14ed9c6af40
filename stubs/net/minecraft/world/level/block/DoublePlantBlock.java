// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.DoublePlantBlock): a two-block plant whose halves stand and fall together.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class DoublePlantBlock extends BushBlock {
    /** HALF */
    public static final EnumProperty<DoubleBlockHalf> f_52858_ = BlockStateProperties.f_61401_;

    public DoublePlantBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(f_52858_, DoubleBlockHalf.LOWER));
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_52858_); }

    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        DoubleBlockHalf half = state.m_61143_(f_52858_);
        if (direction.m_122434_() == Direction.Axis.Y && (half == DoubleBlockHalf.LOWER) == (direction == Direction.UP)
                && (!neighbor.m_60713_(this) || neighbor.m_61143_(f_52858_) == half)) return Blocks.f_50016_.m_49966_();
        if (half == DoubleBlockHalf.LOWER && direction == Direction.DOWN && !state.m_60710_(level, pos)) return Blocks.f_50016_.m_49966_();
        // Unlike Minecraft, where other updates fall through to the bush check and remove a half
        // that can no longer survive, this stub keeps the state.
        return state;
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        BlockPos pos = context.m_8083_();
        Level level = context.m_43725_();
        return pos.m_123342_() < level.m_151558_() - 1 && level.m_8055_(pos.m_7494_()).m_60629_(context) ? super.m_5573_(context) : null;
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        BlockPos above = pos.m_7494_();
        level.m_7731_(above, copyWaterloggedFrom(level, above, m_49966_().m_61124_(f_52858_, DoubleBlockHalf.UPPER)), 3);
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        if (state.m_61143_(f_52858_) != DoubleBlockHalf.UPPER) return super.m_7898_(state, level, pos);
        // Forge also defers to the bush check when the state's block is not this one; this stub
        // does not.
        BlockState below = level.m_8055_(pos.m_7495_());
        return below.m_60713_(this) && below.m_61143_(f_52858_) == DoubleBlockHalf.LOWER;
    }

    /** placeAt: both halves */
    public static void m_153173_(LevelAccessor level, BlockState state, BlockPos pos, int flags) {
        BlockPos above = pos.m_7494_();
        level.m_7731_(pos, copyWaterloggedFrom(level, pos, state.m_61124_(f_52858_, DoubleBlockHalf.LOWER)), flags);
        level.m_7731_(above, copyWaterloggedFrom(level, above, state.m_61124_(f_52858_, DoubleBlockHalf.UPPER)), flags);
    }

    public static BlockState copyWaterloggedFrom(LevelReader level, BlockPos pos, BlockState state) {
        return state.m_61138_(BlockStateProperties.f_61362_)
                ? state.m_61124_(BlockStateProperties.f_61362_, level.m_6425_(pos).isFluid(net.minecraft.world.level.material.Fluids.f_76193_))
                : state;
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // Breaking the top half of a plant in creative removes the bottom half without drops.
        if (!level.f_46443_ && player.m_7500_() && state.m_61143_(f_52858_) == DoubleBlockHalf.UPPER) {
            BlockPos below = pos.m_7495_();
            BlockState lower = level.m_8055_(below);
            if (lower.m_60713_(state.m_60734_()) && lower.m_61143_(f_52858_) == DoubleBlockHalf.LOWER) {
                BlockState replacement = lower.m_60819_().m_76188_();
                level.m_7731_(below, replacement, 35);
            }
        }
        // Unlike Minecraft, this stub drops nothing for a survival player here and shows no break
        // particles.
        super.m_5707_(level, pos, state, player);
    }
}
