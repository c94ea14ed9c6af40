// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.StemBlock): a melon or pumpkin stem.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Unlike Minecraft's stem, this stub never ages, takes no bone meal and never places its fruit.
 */
public class StemBlock extends BushBlock {
    /** AGE */
    public static final IntegerProperty f_57013_ = IntegerProperty.m_61631_("age", 0, 7);

    private final Block fruit;

    public StemBlock(Block fruit, BlockBehaviour.Properties properties) {
        super(properties);
        this.fruit = fruit;
        m_49959_(f_49792_.m_61090_().m_61124_(f_57013_, 0));
    }

    /** getFruit */
    public Block m_57056_() { return fruit; }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_57013_); }
    @Override protected boolean mayPlaceOn(BlockState ground, net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos) { return ground.m_60734_() instanceof FarmBlock; }
}
