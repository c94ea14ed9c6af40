// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.AzaleaBlock): a bush that bone meal grows into an azalea tree.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.data.worldgen.features.TreeFeatures;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.grower.AbstractTreeGrower;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class AzaleaBlock extends BushBlock implements BonemealableBlock {
    private static final AbstractTreeGrower TREE_GROWER = new AbstractTreeGrower() {
        @Override protected ResourceKey<ConfiguredFeature<?, ?>> m_213888_(RandomSource random, boolean flowers) { return TreeFeatures.AZALEA_TREE; }
    };
    private static final VoxelShape SHAPE = Shapes.m_83110_(Block.m_49796_(0, 8, 0, 16, 16, 16), Block.m_49796_(6, 0, 6, 10, 8, 10));

    public AzaleaBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return SHAPE; }
    @Override protected boolean mayPlaceOn(BlockState ground, BlockGetter level, BlockPos pos) { return ground.m_60713_(Blocks.f_50129_) || super.mayPlaceOn(ground, level, pos); }
    @Override public boolean m_7370_(LevelReader level, BlockPos pos, BlockState state, boolean client) { return level.m_6425_(pos.m_7494_()).m_76178_(); }
    @Override public boolean m_214167_(Level level, RandomSource random, BlockPos pos, BlockState state) { return level.f_46441_.m_188503_(100) < 45; }
    /** Bone meal grows the azalea tree. */
    @Override public void m_214148_(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) { TREE_GROWER.m_222000_(level, level.m_7726_().m_8481_(), pos, state, random); }
}
