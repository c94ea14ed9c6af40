/*
 * Shrub block whose mature flag random ticks toggle. Bone meal first sets the flag and then, for
 * species built with grows, hands off to GardenTrees.grow. The other tick override runs
 * GardenPlantPhysics.check.
 */
package garden.fudu.flora;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.AzaleaBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/** Azalea-like shrub that matures with bone meal and toggles its mature state on random ticks. */
public class GardenShrubBlock extends AzaleaBlock {
    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        GardenPlantPhysics.check(state, level, pos);
    }

    public static final BooleanProperty MATURE = BooleanProperty.m_61465_("mature");
    private final String species;
    private final boolean grows;

    public GardenShrubBlock(String species, boolean grows) {
        super(BlockBehaviour.Properties.m_60926_(Blocks.f_152541_).m_60977_());
        this.species = species;
        this.grows = grows;
        // Setting MATURE here relies on the builder override below adding it to the state
        // definition; new blocks start immature.
        m_49959_(f_49792_.m_61090_().m_61124_(MATURE, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(MATURE);
    }

    public static void randomBloom(ServerLevel level, BlockPos pos, BlockState state, RandomSource random) {
        boolean mature = state.m_61143_(MATURE);
        // An immature shrub advances only when the value from level.m_45524_ at the block above
        // reaches 9, and then on a 1-in-12 roll. A mature one reverts on a 1-in-24 roll with no
        // such check.
        if (mature || level.m_45524_(pos.m_7494_(), 0) >= 9)
            if (random.m_188503_(mature ? 24 : 12) == 0) level.m_46597_(pos, state.m_61124_(MATURE, !mature));
    }

    @Override
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        randomBloom(level, pos, state, random);
    }

    @Override
    public boolean m_7370_(LevelReader level, BlockPos pos, BlockState state, boolean remote) {
        // Non-growing species stop accepting bone meal once mature, so the tree branch below runs
        // only when grows is true.
        return grows || !state.m_61143_(MATURE);
    }

    @Override
    public boolean m_214167_(Level level, RandomSource random, BlockPos pos, BlockState state) { return true; }

    @Override
    public void m_214148_(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        // Bone meal always succeeds here: the first use matures the shrub, and a later one on a
        // growing species replaces it via GardenTrees.grow.
        if (!state.m_61143_(MATURE)) level.m_46597_(pos, state.m_61124_(MATURE, true));
        else if (grows) GardenTrees.grow(level, pos, species, random);
    }
}
