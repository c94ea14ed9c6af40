/*
 * Sapling whose growth goes through GardenTrees rather than a configured tree feature. The
 * overridden growth step first raises the stage property from 0 to 1. At stage 1 it asks
 * GardenTrees.grow to plant the tree of the stored species. Block properties are copied from
 * Blocks.f_50746_.
 */
package garden.fudu.flora;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.grower.AbstractTreeGrower;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

public class GardenSaplingBlock extends SaplingBlock {
    private final String species;

    public GardenSaplingBlock(String species) {
        // The grower never supplies a feature key, so tree placement relies on the growth override
        // below.
        super(new AbstractTreeGrower() {
            @Override
            protected ResourceKey<ConfiguredFeature<?, ?>> m_213888_(RandomSource random, boolean flowers) {
                return null;
            }
        }, BlockBehaviour.Properties.m_60926_(Blocks.f_50746_));
        this.species = species;
    }

    @Override
    public void m_222000_(ServerLevel level, BlockPos pos, BlockState state, RandomSource random) {
        // A sapling at stage 0 only advances one stage, so two growth steps are needed before a
        // tree appears.
        if (state.m_61143_(f_55973_) == 0) {
            level.m_7731_(pos, state.m_61124_(f_55973_, 1), 4);
        } else {
            // The result of grow is ignored; if it returns false, the sapling stays at stage 1 and
            // tries again on the next growth step.
            GardenTrees.grow(level, pos, species, random);
        }
    }
}
