// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.BushBlock): a small plant that needs soil below.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.IPlantable;

public class BushBlock extends Block implements IPlantable {
    public BushBlock(BlockBehaviour.Properties properties) { super(properties); }

    /** mayPlaceOn */
    protected boolean mayPlaceOn(BlockState ground, BlockGetter level, BlockPos pos) {
        return ground.m_204336_(BlockTags.f_144274_) || ground.m_60713_(Blocks.f_50093_);
    }

    /** mayPlaceOn, open to the soil's check */
    public boolean canGrowOn(BlockState ground, BlockGetter level, BlockPos pos) { return mayPlaceOn(ground, level, pos); }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos below = pos.m_7495_();
        // Forge: the soil is asked whether it sustains this plant.
        if (state.m_60734_() == this) return level.m_8055_(below).canSustainPlant(level, below, Direction.UP, this);
        return mayPlaceOn(level.m_8055_(below), level, below);
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        return !state.m_60710_(level, pos) ? Blocks.f_50016_.m_49966_() : super.m_7417_(state, direction, neighbor, level, pos, neighborPos);
    }

    /**
     * Unlike Forge, which returns this plant's default state when the block at that position is
     * something else, this stub returns whatever state is there.
     */
    @Override public BlockState getPlant(BlockGetter level, BlockPos pos) { return level.m_8055_(pos); }
}
