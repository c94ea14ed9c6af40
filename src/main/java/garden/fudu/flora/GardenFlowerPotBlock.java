/*
 * A flower pot that always accepts bone meal and always succeeds with it. On growth it replaces
 * itself with the default state of the `POTTED` block registered under its species key. It uses
 * the vanilla empty pot as its empty form and copies that pot's block properties.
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

public final class GardenFlowerPotBlock extends FlowerPotBlock implements BonemealableBlock {
    /**
     * Must name a key present in `FuduFlora.POTTED` by the time bone meal is applied, since
     * `m_214148_` looks it up there.
     */
    private final String species;

    public GardenFlowerPotBlock(String species, Supplier<? extends Block> content) {
        super(() -> (FlowerPotBlock) Blocks.f_50276_, content, BlockBehaviour.Properties.m_60926_(Blocks.f_50276_));
        this.species = species;
    }

    @Override
    public boolean m_7370_(LevelReader level, BlockPos pos, BlockState state, boolean client) {
        return true;
    }

    @Override
    public boolean m_214167_(Level level, RandomSource random, BlockPos pos, BlockState state) {
        return true;
    }

    @Override
    public void m_214148_(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        // The default state is placed, so any state of the current pot is discarded.
        level.m_46597_(pos, FuduFlora.POTTED.get(species).get().m_49966_());
    }
}
