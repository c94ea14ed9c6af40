// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.AttachedStemBlock): a stem bent toward its fruit.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public class AttachedStemBlock extends BushBlock {
    /** FACING */
    public static final DirectionProperty f_48830_ = HorizontalDirectionalBlock.f_54117_;

    /**
     * This stub takes no fruit or seed item, which vanilla's constructor does.
     */
    public AttachedStemBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_48830_); }
    @Override protected boolean mayPlaceOn(BlockState ground, net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos) { return ground.m_60734_() instanceof FarmBlock; }
}
