// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.FarmBlock): tilled soil that keeps moisture from nearby water.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class FarmBlock extends Block {
    /** MOISTURE */
    public static final IntegerProperty f_53243_ = IntegerProperty.m_61631_("moisture", 0, 7);

    public FarmBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(f_53243_, 0));
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_53243_); }
    @Override public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return Block.m_49796_(0, 0, 0, 16, 15, 16); }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        BlockState above = level.m_8055_(pos.m_7494_());
        return !above.m_60815_() || !Block.m_49916_(above.m_60812_(level, pos.m_7494_()));
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        if (direction == Direction.UP && !state.m_60710_(level, pos)) level.m_186460_(pos, this, 1);
        return state;
    }

    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Unlike Minecraft, which pushes entities standing here up onto the new dirt and sends a
        // game event, this stub only swaps the block.
        if (!state.m_60710_(level, pos)) level.m_46597_(pos, Blocks.f_50493_.m_49966_());
    }

    @Override
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        int moisture = state.m_61143_(f_53243_);
        // Minecraft also counts rain falling on the block above as water; this stub only checks
        // the fluid tag in the box around it.
        if (nearWater(level, pos)) {
            if (moisture < 7) level.m_7731_(pos, state.m_61124_(f_53243_, 7), 2);
        } else if (moisture > 0) {
            level.m_7731_(pos, state.m_61124_(f_53243_, moisture - 1), 2);
        } else if (!(level.m_8055_(pos.m_7494_()).m_60734_() instanceof CropBlock)) {
            level.m_46597_(pos, Blocks.f_50493_.m_49966_());
        }
    }

    private static boolean nearWater(LevelReader level, BlockPos pos) {
        for (BlockPos at : BlockPos.m_121940_(pos.m_7918_(-4, 0, -4), pos.m_7918_(4, 1, 4))) {
            if (level.m_6425_(at).m_205070_(FluidTags.f_13131_)) return true;
        }
        return false;
    }
}
