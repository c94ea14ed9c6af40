// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.SugarCaneBlock): sugar cane, a column plant that grows a block when its age passes 15.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraftforge.common.IPlantable;

/**
 * Unlike Minecraft's sugar cane, this stub has no survival check, so it needs no water or ground
 * and never breaks itself, and it fires no Forge crop-growth events.
 */
public class SugarCaneBlock extends Block implements IPlantable {
    /** AGE */
    public static final IntegerProperty f_57164_ = IntegerProperty.m_61631_("age", 0, 15);

    public SugarCaneBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(f_57164_, 0));
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_57164_); }

    @Override public BlockState getPlant(BlockGetter level, BlockPos pos) { return m_49966_(); }

    /** randomTick: under three canes it ages, and at 15 it grows one above */
    @Override
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (!level.m_8055_(pos.m_7494_()).m_60795_()) return;
        int height = 1;
        while (level.m_8055_(pos.m_6625_(height)).m_60713_(this)) height++;
        if (height >= 3) return;
        int age = state.m_61143_(f_57164_);
        if (age == 15) {
            level.m_46597_(pos.m_7494_(), m_49966_());
            level.m_7731_(pos, state.m_61124_(f_57164_, 0), 4);
        } else {
            level.m_7731_(pos, state.m_61124_(f_57164_, age + 1), 4);
        }
    }
}
