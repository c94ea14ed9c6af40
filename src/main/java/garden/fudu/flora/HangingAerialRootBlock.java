/*
 * Hanging root that survives only beneath an unbroken column of its own kind topped by a block
 * with the BlockTags.f_13106_ tag. On an update from Direction.UP, the same survival check decides
 * whether the root is replaced by the default state of Blocks.f_50016_. canExtend reuses it too,
 * and both bonemeal and a one-in-twelve random tick go through canExtend before placing a root in
 * the m_7495_ neighbour.
 */
package garden.fudu.flora;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class HangingAerialRootBlock extends Block implements BonemealableBlock {
    private static final VoxelShape SHAPE = Block.m_49796_(5, 0, 5, 11, 16, 11);

    public HangingAerialRootBlock() {
        super(BlockBehaviour.Properties.m_60926_(Blocks.f_50702_).m_60910_().m_60977_());
    }

    @Override public VoxelShape m_5940_(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) { return SHAPE; }

    @Override
    public boolean m_7898_(BlockState s, LevelReader level, BlockPos pos) {
        BlockPos cursor = pos.m_7494_();
        // Checks at most 32 cells: three roots followed by a tagged block returns true at distance
        // 3, while any unloaded cell, any other block, or 32 roots in a row gives false.
        for (int distance = 0; distance < 32; distance++) {
            if (!level.m_46805_(cursor)) return false;
            BlockState above = level.m_8055_(cursor);
            if (above.m_204336_(BlockTags.f_13106_)) return true;
            if (!above.m_60713_(this)) return false;
            cursor = cursor.m_7494_();
        }
        return false;
    }

    @Override
    public BlockState m_7417_(BlockState s, Direction d, BlockState n, LevelAccessor level, BlockPos pos, BlockPos nPos) {
        if (d == Direction.UP && !m_7898_(s, level, pos)) return Blocks.f_50016_.m_49966_();
        return super.m_7417_(s, d, n, level, pos, nPos);
    }

    private boolean canExtend(LevelReader level, BlockPos pos) {
        if (!m_7898_(m_49966_(), level, pos) || pos.m_123342_() <= level.m_141937_()) return false;
        if (!level.m_46805_(pos.m_7495_()) || !level.m_8055_(pos.m_7495_()).m_60795_()) return false;
        // length counts pos itself plus the unbroken roots from m_7494_ onward, capped at 16, so a
        // chain already 16 long stops growing; pos with 14 roots beyond it gives 15 and may extend
        // once more.
        int length = 1; BlockPos cursor = pos.m_7494_();
        while (length < 16 && level.m_8055_(cursor).m_60713_(this)) {
            length++; cursor = cursor.m_7494_();
        }
        return length < 16;
    }

    @Override public boolean m_7370_(LevelReader level, BlockPos pos, BlockState state, boolean client) { return canExtend(level, pos); }
    @Override public boolean m_214167_(Level level, RandomSource random, BlockPos pos, BlockState state) { return true; }
    @Override public void m_214148_(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        if (canExtend(level, pos)) level.m_46597_(pos.m_7495_(), m_49966_());
    }

    @Override
    public void m_213898_(BlockState s, ServerLevel l, BlockPos p, RandomSource r) {
        // m_188503_(12) is 0 for one value in twelve, so about one random tick in twelve attempts
        // growth, still subject to canExtend.
        if (r.m_188503_(12) == 0) m_214148_(l, r, p, s);
    }

    @Override public int getFlammability(BlockState s, BlockGetter l, BlockPos p, Direction f) { return 60; }
    @Override public int getFireSpreadSpeed(BlockState s, BlockGetter l, BlockPos p, Direction f) { return 30; }
}
