/*
 * Leaf litter that keeps the pink-petals placement behaviour but moves through decomposition
 * stages on random ticks. A fresh block climbs from stage 0 to 3 and is then swapped for the dry
 * block of its species. The dry block climbs again, turns dirt or grass below it into
 * LeafLitterContent.DIRT at stage 3, and disappears after stage 7.
 */
package garden.fudu.flora;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.PinkPetalsBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** Leaf litter that dries out and then decomposes into the soil below. */
public final class LeafLitterBlock extends PinkPetalsBlock {

    /**
     * Stage counter shared by fresh and dry blocks; a fresh block only uses 0 to 3.
     */
    public static final IntegerProperty DECOMPOSITION = IntegerProperty.m_61631_("decomposition", 0, 7);
    /**
     * Odds passed to GardenRules.chance: fresh blocks use the drying value and dry blocks the
     * composting value.
     */
    static final int DRYING_CHANCE = 8;
    static final int COMPOSTING_CHANCE = 32;
    /**
     * Key into LeafLitterContent.TYPES, used to find the dry replacement.
     */
    final String species;
    final boolean dry;

    public LeafLitterBlock(String species, boolean dry) {
        // Copies an existing block's properties and turns on random ticking, which drives the
        // stages.
        super(BlockBehaviour.Properties.m_60926_(Blocks.f_271445_).m_60977_());
        this.species = species;
        this.dry = dry;
        m_49959_(m_49966_().m_61124_(DECOMPOSITION, 0));
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        super.m_7926_(builder);
        builder.m_61104_(DECOMPOSITION);
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        BlockState below = level.m_8055_(pos.m_7495_());
        // Needs a sturdy upward face below, and also accepts any FarmBlock underneath.
        return below.m_60783_(level, pos.m_7495_(), Direction.UP)
                || below.m_60734_() instanceof FarmBlock;
    }

    @Override
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // A tick that fails the roll does nothing; each passing roll advances one step, so a fresh
        // block needs 4 passes to dry and a dry one needs 8 to vanish.
        if (!GardenRules.chance(level, GardenRules.WITHER, random, dry ? COMPOSTING_CHANCE : DRYING_CHANCE, false)) return;
        if (state.m_61143_(DECOMPOSITION) < 3) {
            // Stage steps use flag 2, which notifies clients without updating neighbours.
            level.m_7731_(pos, state.m_61122_(DECOMPOSITION), 2);
        } else if (!dry) {
            Block block = LeafLitterContent.TYPES.get(species).dry().get();
            // Copies the shared properties onto the dry block and restarts its count at 0.
            level.m_7731_(pos, block.m_152465_(state).m_61124_(DECOMPOSITION, 0), 3);
        } else if (state.m_61143_(DECOMPOSITION) == 3) {
            // Enrich dirt or grass below; if that placement fails, try again on a later tick.
            BlockState soil = level.m_8055_(pos.m_7495_());
            // If the soil is not dirt or grass, the block still advances to 4; only a failed write
            // on real soil holds it at stage 3.
            if ((soil.m_60713_(Blocks.f_50493_) || soil.m_60713_(Blocks.f_50440_))
                    && !level.m_7731_(pos.m_7495_(), LeafLitterContent.DIRT.get().m_49966_(), 3)) return;
            level.m_7731_(pos, state.m_61124_(DECOMPOSITION, 4), 2);
        } else if (state.m_61143_(DECOMPOSITION) < 7) {
            level.m_7731_(pos, state.m_61122_(DECOMPOSITION), 2);
        } else {
            // Past stage 7 the litter is removed outright.
            level.m_7471_(pos, false);
        }
    }

    /**
     * These three overrides report no bonemeal target, no success and no action, so the inherited
     * petal growth is disabled.
     */
    @Override public boolean m_7370_(LevelReader level, BlockPos pos, BlockState state, boolean client) { return false; }
    @Override public boolean m_214167_(Level level, RandomSource random, BlockPos pos, BlockState state) { return false; }
    @Override public void m_214148_(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {}

    /**
     * Dry litter catches and spreads fire faster: 60 and 60, against 30 and 10 when fresh.
     */
    @Override
    public int getFlammability(BlockState state, BlockGetter level, BlockPos pos, Direction direction) { return dry ? 60 : 30; }

    @Override
    public int getFireSpreadSpeed(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return dry ? 60 : 10;
    }
}
