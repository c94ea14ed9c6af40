/*
 * A world-generation feature that scatters at most three plants of one species in the chunk
 * containing the feature's origin. Each call goes ahead one time in three. It then tries up to 48
 * random surface columns. The first column in a supported vanilla biome chooses the species, and
 * each later candidate must have that species listed for its own biome and pass WaterGarden's
 * eligibility, spacing and growth checks. During the natural test, placements in the test
 * dimension are also queued in SAMPLES.
 */
package garden.fudu.flora;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

public final class WaterGardenFeature extends Feature<NoneFeatureConfiguration> {
    /**
     * One placement, stored with the dimension id, species and position.
     */
    public record Sample(String dimension, String species, BlockPos pos) {}
    /**
     * A concurrent queue, so adds from any thread need no extra locking.
     */
    static final Queue<Sample> SAMPLES = new ConcurrentLinkedQueue<>();

    public WaterGardenFeature() { super(NoneFeatureConfiguration.f_67815_); }

    /**
     * Matched on the biome path only; the caller checks the namespace. Any other biome gives an
     * empty list, and the caller then skips that column.
     */
    public static List<String> species(String biome) {
        return switch (biome) {
            case "swamp" -> WaterGarden.PLANTS;
            case "mangrove_swamp" -> List.of("white_water_lily", "cattail", "reed");
            case "river" -> List.of("pink_water_lily", "white_water_lily", "cattail", "reed");
            case "flower_forest", "forest", "birch_forest", "plains" -> List.of("pink_lotus", "white_lotus", "lotus_leaf", "cattail", "reed");
            case "jungle", "sparse_jungle" -> List.of("pink_lotus", "white_lotus", "lotus_leaf", "pink_water_lily", "reed");
            default -> List.of();
        };
    }

    static boolean writable(WorldGenLevel level, BlockPos pos) {
        // Rejects positions the level flags at once, and requires the level to accept writes at
        // pos, one block above and six blocks below.
        return !level.m_151570_(pos) && level.m_180807_(pos) && level.m_180807_(pos.m_7494_()) && level.m_180807_(pos.m_6625_(6));
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> featureContext) {
        WorldGenLevel level = featureContext.m_159774_();
        RandomSource random = featureContext.m_225041_();
        // Two calls in three return false before any work.
        if (random.m_188503_(3) != 0) return false;
        // floorDiv keeps negative coordinates in the right chunk: x -5 gives -1 * 16 = -16, not 0.
        int x0 = Math.floorDiv(featureContext.m_159777_().m_123341_(), 16) * 16;
        int z0 = Math.floorDiv(featureContext.m_159777_().m_123343_(), 16) * 16;
        String targetSpecies = null;
        int placed = 0;
        for (int attempt = 0; attempt < 48 && placed < 3; attempt++) {
            int x = x0 + random.m_188503_(16), z = z0 + random.m_188503_(16);
            BlockPos pos = new BlockPos(x, level.m_6924_(Heightmap.Types.WORLD_SURFACE_WG, x, z), z);
            if (!writable(level, pos)) continue;
            ResourceLocation biome = level.m_204166_(pos).m_203543_().map(ResourceKey::m_135782_).orElse(null);
            if (biome == null || !biome.m_135827_().equals("minecraft")) continue;
            List<String> options = species(biome.m_135815_());
            if (options.isEmpty()) continue;
            // The first suitable biome fixes the species for the whole chunk.
            if (targetSpecies == null) targetSpecies = options.get(random.m_188503_(options.size()));
            // Columns whose biome does not list the chosen species are skipped without counting as
            // placements.
            if (!options.contains(targetSpecies)) continue;
            Block block = WaterGarden.BLOCKS.get(targetSpecies).get();
            // Waterside plants drop one block when WaterGarden.source accepts the block below.
            if (block instanceof WatersidePlantBlock && WaterGarden.source(level.m_8055_(pos.m_7495_()))) pos = pos.m_7495_();
            if (!WaterGarden.eligible(level.m_7328_(), pos) || !WaterGarden.spaced(level, pos) || !WaterGarden.growAt(level, pos, block, true)) continue;
            placed++;
            if (Boolean.getBoolean("fudu.waterNaturalTest") && level instanceof WorldGenRegion && level.m_6018_().m_46472_().m_135782_().m_135827_().equals("fudu_water_natural"))
                SAMPLES.add(new Sample(level.m_6018_().m_46472_().m_135782_().toString(), targetSpecies, pos.m_7949_()));
        }
        return placed > 0;
    }
}
