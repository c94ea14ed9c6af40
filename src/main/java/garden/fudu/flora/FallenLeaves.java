/*
 * Drops leaf litter from a leaves block. tick rolls a weather-aware chance, and on success deposit
 * scans straight down from the source to grow an existing fresh pile or place a new one.
 */
package garden.fudu.flora;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.PinkPetalsBlock;
import net.minecraft.world.level.block.state.BlockState;

public final class FallenLeaves {
    public static void tick(BlockState source, ServerLevel level, BlockPos pos, RandomSource random) {
        // Rain counts only when it is raining and the biome at pos gives rain there rather than
        // snow or nothing.
        boolean rain = level.m_46471_()
                && level.m_204166_(pos).m_203334_().m_264600_(pos)
                == Biome.Precipitation.RAIN;
        if (!GardenRules.chance(level, GardenRules.LEAVES, random, 16, rain)) {
            return;
        }
        deposit(level, pos, random);
    }

    /**
     * Falls through air and leaves below the source; grows a matching fresh pile it hits
     * or places a new one on top of the first other block.
     */
    static boolean deposit(ServerLevel level, BlockPos source, RandomSource random) {
        // A LEAVES game rule of 0 turns deposits off whatever the chance roll was.
        if (level.m_46469_().m_46215_(GardenRules.LEAVES) == 0) {
            return false;
        }
        LeafLitterContent.Pair type = LeafLitterContent.forSource(level.m_8055_(source).m_60734_());
        if (type == null) {
            return false;
        }
        // Scans at most 64 blocks down and gives up below the world's minimum height or at an
        // unloaded position.
        for (int drop = 1; drop <= 64; drop++) {
            BlockPos pos = source.m_6625_(drop);
            if (pos.m_123342_() < level.m_141937_() || !level.m_46805_(pos)) {
                return false;
            }
            BlockState state = level.m_8055_(pos);
            // A lower leaves block switches the litter type to its own, so the pile matches the
            // nearest leaves above where it lands. Leaves with no pair keep the previous type.
            if (state.m_60734_() instanceof LeavesBlock) {
                LeafLitterContent.Pair lower = LeafLitterContent.forSource(state.m_60734_());
                if (lower != null) {
                    type = lower;
                }
                continue;
            }
            if (state.m_60734_() instanceof LeafLitterBlock litter) {
                // Only a fresh pile of the same type with fewer than 4 pieces grows, and cycling
                // the amount then adds one, so 2 becomes 3.
                if (litter.dry || !state.m_60713_(type.fresh().get())
                        || state.<Integer>m_61143_(PinkPetalsBlock.f_271373_) >= 4) {
                    return false;
                }
                level.m_7731_(pos, state.m_61122_(PinkPetalsBlock.f_271373_), 3);
                return true;
            }
            if (state.m_60795_()) {
                continue;
            }
            // The first block that is not air, leaves or litter ends the scan. The pile goes on
            // top only if that spot is air, which fails when leaves sit directly on the block.
            BlockPos landing = pos.m_7494_();
            if (!level.m_8055_(landing).m_60795_()) {
                return false;
            }
            // Picks a random horizontal facing, and canSurvive must accept the landing spot.
            BlockState fresh = type.fresh().get().m_49966_().m_61124_(PinkPetalsBlock.f_271347_,
                    Direction.m_122407_(random.m_188503_(4)));
            if (!fresh.m_60710_(level, landing)) {
                return false;
            }
            level.m_7731_(landing, fresh, 3);
            return true;
        }
        return false;
    }
}
