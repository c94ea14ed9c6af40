package garden.fudu.flora;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Places ruozhu clumps. Ten positions around the origin are tried; each searches down from the
 * surface for soil and places a clump of one to four stems there.
 */
public final class RuozhuFeature extends Feature<NoneFeatureConfiguration> {

    public RuozhuFeature() {
        super(NoneFeatureConfiguration.f_67815_);
    }

    /**
     * Soil tag minus two excluded blocks and this plant; RuozhuBlock.spread applies the same
     * exclusions.
     */
    static boolean soil(WorldGenLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        return state.m_204336_(BlockTags.f_13065_)
                && !state.m_60713_(Blocks.f_50571_)
                && !state.m_60713_(Blocks.f_50570_)
                && !state.m_60713_(BambooContent.RUOZHU.get());
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.m_159774_();
        RandomSource random = context.m_225041_();
        boolean placed = false;
        for (int attempt = 0; attempt < 10; attempt++) {
            // Offsets of -4 to 4 around the origin on each axis.
            int x = context.m_159777_().m_123341_() + random.m_188503_(9) - 4;
            int z = context.m_159777_().m_123343_() + random.m_188503_(9) - 4;
            // Capped one below the build height so base starts inside the world.
            int top = Math.min(level.m_151558_() - 1, level.m_6924_(
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z));
            // Search up to 48 blocks down for the first soil; only that spot is tried.
            for (int depth = 0; depth < 48 && top - depth > level.m_141937_(); depth++) {
                BlockPos base = new BlockPos(x, top - depth, z);
                if (!soil(level, base.m_7495_()))
                    continue;
                // Only this one biome is accepted, and the habitat must allow the spot.
                if (level.m_204166_(base).m_203565_(Biomes.f_48197_)
                        && RuozhuHabitat.allows(level, base))
                    placed |= placeClump(level, base, random);
                // Breaks even when the spot is rejected, so a lower soil block in the same column
                // is never tried.
                break;
            }
        }
        return placed;
    }

    /** Places a whole clump at {@code base}, with its stems grown up to the root's height limits. */
    static boolean placeClump(WorldGenLevel level, BlockPos base, RandomSource random) {
        // Needs six blocks of headroom: base y + 6 may equal the build height but not exceed it.
        if (!soil(level, base.m_7495_()) || base.m_123342_() + 6 > level.m_151558_())
            return false;
        // The six blocks from the base up must be air.
        for (int y = 0; y < 6; y++)
            if (!level.m_8055_(base.m_6630_(y)).m_60795_())
                return false;
        // Choose 1..4 distinct stem slots.
        int count = 1 + random.m_188503_(4);
        int mask = 0;
        int[] slots = {0, 1, 2, 3};
        for (int i = 0; i < count; i++) {
            // Partial Fisher–Yates shuffle: position i takes a random one of slots i..3, so chosen
            // slots are distinct. With count 2 and picks 2 then 3, slots 2 and 3 are set, mask
            // 0b1100.
            int pick = i + random.m_188503_(4 - i);
            int slot = slots[pick];
            slots[pick] = slots[i];
            slots[i] = slot;
            mask |= 1 << slot;
        }
        Block bamboo = BambooContent.RUOZHU.get();
        // The base is always leafy. SPROUTS stays at its default, so it holds only grown stems.
        level.m_7731_(base, bamboo.m_49966_()
                .m_61124_(RuozhuBlock.STEMS, mask).m_61124_(RuozhuBlock.LEAFY, true), 2);
        if (level.m_7702_(base) instanceof RuozhuRoot root) {
            root.initialize(mask, random);
            // Stack layers until every stem reached its limit or the space above is blocked.
            for (int y = 1; y < 12 && base.m_123342_() + y < level.m_151558_(); y++) {
                int layer = 0;
                boolean leafy = y <= 2 || y % 3 == 2;
                for (int slot = 0; slot < 4; slot++) {
                    // A slot fills layer y only while y is below its limit; leaves follow the rule
                    // in RuozhuBlock.growStem.
                    if ((mask & 1 << slot) == 0 || y >= root.limits[slot])
                        continue;
                    layer |= 1 << slot;
                    if (y + 1 == root.limits[slot])
                        leafy = true;
                }
                // Stops at the first layer with no stem or a non-air block, so stems never skip a
                // gap.
                if (layer == 0 || !level.m_8055_(base.m_6630_(y)).m_60795_())
                    break;
                level.m_7731_(base.m_6630_(y), bamboo.m_49966_()
                        .m_61124_(RuozhuBlock.STEMS, layer).m_61124_(RuozhuBlock.LEAFY, leafy), 2);
            }
            return true;
        }
        // Without a root the base is removed again and the attempt counts as failed.
        level.m_7731_(base, Blocks.f_50016_.m_49966_(), 2);
        return false;
    }
}
