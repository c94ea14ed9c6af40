/*
 * A hanging wisteria block without collision that stays only beneath a TrellisVines hanging source
 * or a ceiling-attached, blooming wisteria vine. Placement schedules a one-tick check that removes
 * it once support is gone, and neighbour updates turn it into air at once.
 */
package garden.fudu.flora;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class WisteriaHangingBlock extends Block {
    public WisteriaHangingBlock() {
        super(BlockBehaviour.Properties.m_60926_(Blocks.f_50191_).m_60910_());
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        BlockState above = level.m_8055_(pos.m_7494_());
        // && binds tighter than ||: a hanging source is enough by itself, or else the vine must
        // meet all three conditions.
        return TrellisVines.hangingSource(above) || above.m_60713_(GardenExpansion.VINES.get("wisteria").get())
                && above.m_61143_(ClimbingGardenBlock.FACE) == AttachFace.CEILING
                && above.m_61143_(ClimbingGardenBlock.BLOOM);
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moving) {
        // The check is deferred one tick on the server instead of running during placement.
        if (!level.f_46443_) level.m_186460_(pos, this, 1);
    }

    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (!state.m_60710_(level, pos)) level.m_7471_(pos, false);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The same box for every state: 3–13 on x and z, 2–16 on y, hanging from the block's top.
        return Block.m_49796_(3, 2, 3, 13, 16, 13);
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        return state.m_60710_(level, pos) ? state : Blocks.f_50016_.m_49966_();
    }
}
