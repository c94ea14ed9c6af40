// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.PinkPetalsBlock): ground petals that pile up to four in one block.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class PinkPetalsBlock extends BushBlock implements BonemealableBlock {
    /** FACING */
    public static final DirectionProperty f_271347_ = HorizontalDirectionalBlock.f_54117_;
    /** AMOUNT */
    public static final IntegerProperty f_271373_ = IntegerProperty.m_61631_("flower_amount", 1, 4);

    public PinkPetalsBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(f_271347_, Direction.NORTH).m_61124_(f_271373_, 1));
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_271347_, f_271373_); }

    @Override public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return Block.m_49796_(0, 0, 0, 16, 3, 16); }

    @Override
    public boolean m_6864_(BlockState state, BlockPlaceContext context) {
        return !context.isSecondaryUseActive() && context.m_43722_().m_150930_(m_5456_()) && state.m_61143_(f_271373_) < 4 || super.m_6864_(state, context);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        BlockState existing = context.m_43725_().m_8055_(context.m_8083_());
        return existing.m_60713_(this)
                ? existing.m_61124_(f_271373_, Math.min(4, existing.m_61143_(f_271373_) + 1))
                : m_49966_().m_61124_(f_271347_, context.m_8125_().m_122424_());
    }

    @Override public boolean m_7370_(LevelReader level, BlockPos pos, BlockState state, boolean client) { return true; }
    @Override public boolean m_214167_(Level level, RandomSource random, BlockPos pos, BlockState state) { return true; }
    @Override
    public void m_214148_(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        int amount = state.m_61143_(f_271373_);
        if (amount < 4) level.m_7731_(pos, state.m_61124_(f_271373_, amount + 1), 2);
        else m_49840_(level, pos, new ItemStack(this));
    }
}
