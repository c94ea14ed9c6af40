// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.CropBlock): a crop on farmland that ages up to its maximum.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class CropBlock extends BushBlock implements BonemealableBlock {
    /** AGE */
    public static final IntegerProperty f_52244_ = IntegerProperty.m_61631_("age", 0, 7);

    public CropBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(getAgeProperty(), 0));
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_52244_); }
    /**
     * Unlike Minecraft's crop, survival here needs no light level.
     */
    @Override protected boolean mayPlaceOn(BlockState ground, BlockGetter level, BlockPos pos) { return ground.m_60734_() instanceof FarmBlock; }

    /** getAgeProperty */
    protected IntegerProperty getAgeProperty() { return f_52244_; }
    /** getMaxAge */
    public int m_7419_() { return 7; }
    /** getAge */
    protected int getAge(BlockState state) { return state.m_61143_(getAgeProperty()); }
    /** getStateForAge */
    public BlockState m_52289_(int age) { return m_49966_().m_61124_(getAgeProperty(), age); }
    /** isMaxAge */
    public boolean m_52307_(BlockState state) { return getAge(state) >= m_7419_(); }

    @Override public boolean m_6724_(BlockState state) { return !m_52307_(state); }

    @Override
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Unlike Minecraft, whose chance depends on farmland moisture and nearby crops and goes
        // through Forge's crop-growth hooks, this stub uses a fixed one-in-five chance.
        if (level.m_46803_(pos) >= 9 && getAge(state) < m_7419_() && random.m_188503_(5) == 0) level.m_7731_(pos, m_52289_(getAge(state) + 1), 2);
    }

    @Override public boolean m_7370_(LevelReader level, BlockPos pos, BlockState state, boolean client) { return !m_52307_(state); }
    @Override public boolean m_214167_(Level level, RandomSource random, BlockPos pos, BlockState state) { return true; }
    @Override
    public void m_214148_(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        level.m_7731_(pos, m_52289_(Math.min(m_7419_(), getAge(state) + 2 + random.m_188503_(4))), 2);
    }
}
