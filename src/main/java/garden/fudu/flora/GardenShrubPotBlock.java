/*
 * Flower pot holding a shrub, with GardenShrubBlock's MATURE flag stored in its own state. The
 * empty pot and the copied block properties both come from Blocks.f_50276_. Bonemeal is accepted
 * only while MATURE is false, and each application sets it to true. Random ticks are handed to
 * GardenShrubBlock.randomBloom with this pot's state, so blooming follows the same rule as the
 * shrub block itself.
 */
package garden.fudu.flora;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.FlowerPotBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public final class GardenShrubPotBlock extends FlowerPotBlock implements BonemealableBlock {
    public GardenShrubPotBlock(Supplier<? extends Block> content) {
        super(() -> (FlowerPotBlock) Blocks.f_50276_, content,
                BlockBehaviour.Properties.m_60926_(Blocks.f_50276_).m_60977_());
        // New pots start not mature; this works only because m_7926_ has already added MATURE to
        // the state definition.
        m_49959_(f_49792_.m_61090_().m_61124_(GardenShrubBlock.MATURE, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Without this property, every m_61124_ or m_61143_ call on MATURE in this class would
        // fail on the pot's states.
        builder.m_61104_(GardenShrubBlock.MATURE);
    }

    @Override
    public boolean m_7370_(LevelReader level, BlockPos pos, BlockState state, boolean client) {
        // A mature pot reports no bonemeal target, which stops repeated bonemealing.
        return !state.m_61143_(GardenShrubBlock.MATURE);
    }

    @Override
    public boolean m_214167_(Level level, RandomSource random, BlockPos pos, BlockState state) {
        // Every accepted bonemeal application succeeds, with no random chance.
        return true;
    }

    @Override
    public void m_214148_(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        // One application goes straight from not mature to mature; there are no intermediate
        // stages.
        level.m_46597_(pos, state.m_61124_(GardenShrubBlock.MATURE, true));
    }

    @Override
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // The shared bloom logic receives the pot's state, so it can read MATURE just as it does
        // for the shrub block.
        GardenShrubBlock.randomBloom(level, pos, state, random);
    }
}
