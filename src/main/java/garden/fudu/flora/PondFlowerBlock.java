/*
 * Defines a water-surface flower block with a bloom flag and a facing, which survives only above a
 * WaterGarden source. Random ticks and bonemeal share one growth step: a closed flower opens, and
 * an open one calls WaterGarden.spread to propagate this block. Placement, rotation and mirroring
 * change only FACING.
 */
package garden.fudu.flora;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Common base for one-tile floating water flowers with bloom and spread timers. */
public class PondFlowerBlock extends BushBlock implements BonemealableBlock {
    /**
     * Stored under the state name "flowering"; the constructor defaults it to true, so newly
     * placed flowers start open.
     */
    public static final BooleanProperty BLOOM = BooleanProperty.m_61465_("flowering");
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;
    /**
     * Holds the id given to the constructor; nothing in this class reads it.
     */
    public final String species;

    public PondFlowerBlock(String id) {
        super(BlockBehaviour.Properties.m_60926_(Blocks.f_50196_)
                .m_60910_().m_60977_().m_222979_(BlockBehaviour.OffsetType.NONE));
        species = id;
        m_49959_(f_49792_.m_61090_()
                .m_61124_(BLOOM, true).m_61124_(FACING, Direction.NORTH));
    }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(BLOOM, FACING);
    }

    public BlockState m_5573_(BlockPlaceContext context) {
        return m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }

    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state.m_61124_(FACING, mirror.m_54848_(state.m_61143_(FACING)));
    }

    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        // Survival needs a WaterGarden source directly below; the second test is on the fluid
        // state at the flower's own position.
        if (!WaterGarden.source(level.m_8055_(pos.m_7495_()))) {
            return false;
        }
        return level.m_6425_(pos).m_76178_();
    }

    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos,
                              CollisionContext context) {
        // Full width, reaching 1.6 below the block's floor up to 3.1 above it, so the shape dips
        // into the water block underneath.
        return Block.m_49796_(0, -1.6D, 0, 16, 3.1D, 16);
    }

    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // A scheduled tick removes an unsupported flower with m_7471_, while a random tick breaks
        // it with m_46961_ passing true.
        if (!state.m_60710_(level, pos)) {
            level.m_7471_(pos, false);
        }
    }

    @Override
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // The support check comes before the light check, so an unsupported flower still breaks in
        // darkness.
        if (!state.m_60710_(level, pos)) {
            level.m_46961_(pos, true);
            return;
        }
        // Below light level 8 the flower neither opens nor spreads.
        if (level.m_46803_(pos) < 8) {
            return;
        }
        // A closed flower opens with a 1 in 8 chance per random tick; an open one spreads with a 1
        // in 16 chance.
        if (!state.m_61143_(BLOOM)) {
            if (random.m_188503_(8) == 0) {
                level.m_46597_(pos, state.m_61124_(BLOOM, true));
            }
        } else if (random.m_188503_(16) == 0) {
            WaterGarden.spread(level, pos, this, random);
        }
    }

    /**
     * Bonemeal is always accepted and always succeeds, and each use opens or spreads at once,
     * whatever the light level.
     */
    public boolean m_7370_(LevelReader level, BlockPos pos, BlockState state, boolean client) {
        return true;
    }

    public boolean m_214167_(Level level, RandomSource random, BlockPos pos,
                             BlockState state) {
        return true;
    }

    @Override
    public void m_214148_(ServerLevel level, RandomSource random, BlockPos pos,
                          BlockState state) {
        if (!state.m_61143_(BLOOM)) {
            level.m_46597_(pos, state.m_61124_(BLOOM, true));
        } else {
            WaterGarden.spread(level, pos, this, random);
        }
    }
}
