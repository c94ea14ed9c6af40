/*
 * Defines three wood-family blocks, a rotatable log, planks and leaves, each built from the
 * properties of a vanilla Blocks entry. Each one overrides Forge's fire hooks with fixed values,
 * so planks catch fire more readily than logs while both spread it at the same rate.
 */
package garden.fudu.flora;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public final class GardenWoodBlocks {
    public static class Log extends RotatedPillarBlock {
        public Log() { super(BlockBehaviour.Properties.m_60926_(Blocks.f_49999_)); }
        @Override public int getFlammability(BlockState s, BlockGetter l, BlockPos p, Direction f) { return 5; }
        @Override public int getFireSpreadSpeed(BlockState s, BlockGetter l, BlockPos p, Direction f) { return 5; }
    }

    public static class Planks extends Block {
        public Planks() { super(BlockBehaviour.Properties.m_60926_(Blocks.f_50705_)); }
        @Override public int getFlammability(BlockState s, BlockGetter l, BlockPos p, Direction f) { return 20; }
        @Override public int getFireSpreadSpeed(BlockState s, BlockGetter l, BlockPos p, Direction f) { return 5; }
    }

    public static class Leaves extends LeavesBlock {
        public Leaves() { super(BlockBehaviour.Properties.m_60926_(Blocks.f_50050_)); }
        @Override public int getFlammability(BlockState s, BlockGetter l, BlockPos p, Direction f) {
            // When the inherited boolean state property f_221367_ is set, both fire hooks return
            // 0, so such leaves neither catch nor pass on fire; otherwise they take 60 and spread
            // at 30, the highest values in this file.
            return s.m_61143_(f_221367_) ? 0 : 60;
        }
        @Override public int getFireSpreadSpeed(BlockState s, BlockGetter l, BlockPos p, Direction f) {
            return s.m_61143_(f_221367_) ? 0 : 30;
        }
    }
}
