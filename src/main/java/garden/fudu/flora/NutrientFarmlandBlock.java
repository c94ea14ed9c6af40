/*
 * Farmland that never dries out. Its default moisture is 7, and a random tick restores 7 whenever
 * the value has changed. Plant support is delegated to a vanilla state with moisture 7, and the
 * block always reports itself fertile.
 */
package garden.fudu.flora;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.IPlantable;

public final class NutrientFarmlandBlock extends FarmBlock {
    public NutrientFarmlandBlock() { super(BlockBehaviour.Properties.m_60926_(Blocks.f_50093_).m_60977_()); m_49959_(m_49966_().m_61124_(f_53243_, 7)); }
    /**
     * Writes only when moisture differs from 7, skipping redundant updates, and uses update flag
     * 2.
     */
    @Override
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) { if (state.m_61143_(f_53243_) != 7) level.m_7731_(pos, state.m_61124_(f_53243_, 7), 2); }
    /**
     * Any plant the moisture-7 vanilla state accepts on that face is accepted here, whatever this
     * block's own moisture is.
     */
    public boolean canSustainPlant(BlockState state, BlockGetter level, BlockPos pos, Direction face, IPlantable plant) { return Blocks.f_50093_.m_49966_().m_61124_(f_53243_, 7).canSustainPlant(level, pos, face, plant); }
    public boolean isFertile(BlockState state, BlockGetter level, BlockPos pos) { return true; }
}
