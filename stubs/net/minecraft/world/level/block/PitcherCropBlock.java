// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.PitcherCropBlock): the pitcher plant crop, a two-block crop.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Unlike Minecraft's pitcher crop, this stub never ages and ignores bone meal.
 */
public class PitcherCropBlock extends DoublePlantBlock {
    /** AGE */
    public static final IntegerProperty f_276478_ = IntegerProperty.m_61631_("age", 0, 4);

    public PitcherCropBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(f_52858_, net.minecraft.world.level.block.state.properties.DoubleBlockHalf.LOWER).m_61124_(f_276478_, 0));
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_52858_, f_276478_); }
}
