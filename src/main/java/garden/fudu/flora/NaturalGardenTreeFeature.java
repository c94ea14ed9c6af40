/*
 * Places at most one tree per grid cell during world generation, and the world seed fixes where
 * each tree goes. The world seed and a 24-block grid give each cell a jittered site or none. The
 * feature entry finds the site inside the current chunk, walks down to soil, and lets the vanilla
 * biome pick a species and whether to try the large form first. placeTree checks the ground, takes
 * a block plan from GardenTrees, clips it with GrowthPaths to a writable three-by-three chunk
 * window, and rejects trees that lose too much trunk or foliage. It then writes logs, then leaves
 * graded by their step count from those logs, then banyan roots from the top down; an opt-in test
 * mode records one leaf per tree in SAMPLES.
 */
package garden.fudu.flora;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

public final class NaturalGardenTreeFeature extends Feature<NoneFeatureConfiguration> {
    /**
     * Grid spacing in blocks; each cell yields one site or none, centred at cell*24+12 before the
     * jitter is added.
     */
    public static final int CELL = 24;
    /**
     * Half-width of the offset m_188503_(7) - 3 added separately to each centre coordinate.
     */
    public static final int JITTER = 3;

    public NaturalGardenTreeFeature() {
        super(NoneFeatureConfiguration.f_67815_);
    }

    /**
     * Scrambles a 64-bit value with xor-shifts and multiplies by odd constants, so neighbouring
     * cell coordinates give unrelated seeds; it is pure, so the same inputs always give the same
     * site.
     */
    static long mix(long value) {
        value = (value ^ (value >>> 30)) * -4658895280553007687L;
        value = (value ^ (value >>> 27)) * -7723592293110705685L;
        return value ^ (value >>> 31);
    }

    /**
     * Seeds a source from the world seed and cell coordinates, then draws the x offset, the z
     * offset and the skip test in that fixed order, so reordering the draws would move every site.
     * The returned seed is the cell seed, which is reused later for species choice. Example: cellX
     * 2 gives a centre x of 2*24+12 = 60 before the offset.
     */
    public static Site site(long worldSeed, int cellX, int cellZ) {
        long cellSeed = mix(worldSeed ^ (cellX * 7146057691288625177L) ^ (cellZ * -7046029254386353131L) ^ 0x4781F0BBL);
        RandomSource random = RandomSource.m_216335_(cellSeed);
        int x = cellX * CELL + CELL / 2 + random.m_188503_(JITTER * 2 + 1) - JITTER;
        int z = cellZ * CELL + CELL / 2 + random.m_188503_(JITTER * 2 + 1) - JITTER;
        return random.m_188503_(4) == 0 ? null : new Site(x, z, cellSeed);
    }

    /**
     * Scans every cell the chunk overlaps, widened by one cell each way, and returns the first
     * site whose column lies inside the chunk. Example: chunkX 1 spans x 16..31, so cx runs from
     * floorDiv(16,24)-1 = -1 to floorDiv(31,24)+1 = 2. floorDiv keeps negative coordinates in the
     * correct cell.
     */
    public static Site siteInChunk(long seed, int chunkX, int chunkZ) {
        int minX = chunkX * 16;
        int minZ = chunkZ * 16;
        for (int cx = Math.floorDiv(minX, CELL) - 1; cx <= Math.floorDiv(minX + 15, CELL) + 1; cx++) {
            for (int cz = Math.floorDiv(minZ, CELL) - 1; cz <= Math.floorDiv(minZ + 15, CELL) + 1; cz++) {
                Site value = site(seed, cx, cz);
                if (value != null && value.x() >= minX && value.x() < minX + 16 && value.z() >= minZ && value.z() < minZ + 16) return value;
            }
        }
        return null;
    }

    private static final String[] FOREST = {
        "ginkgo", "plane", "scholar", "zelkova", "golden_rain",
        "crape_myrtle", "magnolia", "golden_osmanthus", "silver_osmanthus"
    };
    /**
     * Weights pair with FOREST by index and both arrays sum to 100; they must stay the same length
     * as FOREST.
     */
    private static final int[] FOREST_WEIGHT = {16, 14, 15, 12, 12, 10, 10, 6, 5};
    private static final int[] FLOWER_WEIGHT = {10, 8, 8, 8, 12, 16, 18, 12, 8};

    /**
     * Draws pick from m_188503_(total) and subtracts the weights in order until pick goes
     * negative. Example with FOREST_WEIGHT: pick 20 leaves 4 after ginkgo and -10 after plane, so
     * plane is returned. The AssertionError is reached only if pick is at least the total.
     */
    static String weighted(String[] names, int[] weights, RandomSource random) {
        int total = Arrays.stream(weights).sum();
        int pick = random.m_188503_(total);
        for (int i = 0; i < names.length; i++) {
            pick -= weights[i];
            if (pick < 0) return names[i];
        }
        throw new AssertionError();
    }

    /**
     * Maps a vanilla biome path to a species, and unlisted biomes return null, so no tree is
     * placed. Only ginkgo and banyan can be large, through one extra draw after the species draw.
     * These draws shape the random state that placeTree receives.
     */
    public static Choice choice(String biome, RandomSource random) {
        String species = switch (biome) {
            case "forest" -> weighted(FOREST, FOREST_WEIGHT, random);
            case "flower_forest" -> weighted(FOREST, FLOWER_WEIGHT, random);
            case "birch_forest", "old_growth_birch_forest" -> random.m_188503_(100) < 85 ? "white_poplar" : "ginkgo";
            case "jungle", "sparse_jungle" -> weighted(
                new String[] {"banyan", "camphor", "flamboyant"}, new int[] {45, 35, 20}, random
            );
            default -> null;
        };
        return species == null ? null : new Choice(species, (species.equals("ginkgo") || species.equals("banyan")) && random.m_188503_(24) == 0);
    }

    /**
     * Ground a tree may stand on: blocks in tag BlockTags.f_144274_, except Blocks.f_152549_.
     */
    static boolean soil(BlockState state) {
        return state.m_204336_(BlockTags.f_144274_) && !state.m_60713_(Blocks.f_152549_);
    }

    /**
     * Starts at the lower of the heightmap top (which ignores leaves) and the build limit minus
     * two. It walks down at most 48 blocks, never below the floor plus one, and returns the first
     * position whose block below is soil. Example: a heightmap of 70 scans y 70 down to 22. Null
     * means no soil was found, and callers then place no tree.
     */
    static BlockPos surface(WorldGenLevel level, int x, int z) {
        int top = Math.min(level.m_151558_() - 2, level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z));
        int bottom = Math.max(level.m_141937_() + 1, top - 48);
        for (int y = top; y >= bottom; y--) {
            BlockPos base = new BlockPos(x, y, z);
            if (soil(level.m_8055_(base.m_7495_()))) return base;
        }
        return null;
    }

    /**
     * Blocks a plan may overwrite: anything passing m_60795_, in tag f_13035_, one of six listed
     * blocks, or any LeafLitterBlock.
     */
    static boolean free(BlockState state) {
        return state.m_60795_() || state.m_204336_(BlockTags.f_13035_) || state.m_60713_(Blocks.f_50034_) || state.m_60713_(Blocks.f_50359_) || state.m_60713_(Blocks.f_50035_) || state.m_60713_(Blocks.f_50360_) || state.m_60713_(Blocks.f_50125_) || state.m_60713_(Blocks.f_50191_) || state.m_60734_() instanceof LeafLitterBlock;
    }

    /**
     * Looks for a block in tag f_13106_ in a square of side 2*distance+1 around base, over four
     * layers from base upward. Example: distance 7 checks 15*15*4 = 900 positions.
     */
    static boolean nearbyTrunk(WorldGenLevel level, BlockPos base, int distance) {
        for (int dx = -distance; dx <= distance; dx++)
            for (int dz = -distance; dz <= distance; dz++)
                for (int y = 0; y < 4; y++)
                    if (level.m_8055_(base.m_7918_(dx, y, dz)).m_204336_(BlockTags.f_13106_)) return true;
        return false;
    }

    /**
     * Needs soil under base, the m_6425_ test passing and base free. It then samples a 3x3 grid at
     * two-block spacing, base included, and each sample needs a surface within 1 block of base's
     * height for large trees or 2 for small ones. Large trees also need soil under the 2x2
     * footprint and no existing trunk within 7 columns, instead of 2.
     */
    static boolean suitable(WorldGenLevel level, BlockPos base, boolean large) {
        if (!soil(level.m_8055_(base.m_7495_())) || !level.m_6425_(base).m_76178_() || !free(level.m_8055_(base))) return false;
        for (int dx = -2; dx <= 2; dx += 2)
            for (int dz = -2; dz <= 2; dz += 2) {
                BlockPos ground = surface(level, base.m_123341_() + dx, base.m_123343_() + dz);
                if (ground == null || Math.abs(ground.m_123342_() - base.m_123342_()) > (large ? 1 : 2) || !level.m_6425_(ground).m_76178_()) return false;
            }
        if (large)
            for (int dx = 0; dx < 2; dx++)
                for (int dz = 0; dz < 2; dz++)
                    if (!soil(level.m_8055_(base.m_7918_(dx, -1, dz)))) return false;
        return !nearbyTrunk(level, base, large ? 7 : 2);
    }

    /**
     * Returns true only when the tree was written. The checks reject, in order: unsuitable ground,
     * an unknown or shrub species, a large plan touching any unwritable block, a broken lower
     * trunk, or too few surviving logs or leaves.
     */
    public static boolean placeTree(WorldGenLevel level, BlockPos base, String species, boolean large, RandomSource random) {
        if (!suitable(level, base, large)) return false;
        FuduFlora.PlantSet plant = FuduFlora.PLANTS.get(species);
        if (plant == null || plant.shrub()) return false;
        Block log = plant.log().get();
        Map<BlockPos, BlockState> tree = GardenTrees.plan(base, species, random, large);
        int minX = Math.floorDiv(base.m_123341_(), 16) * 16;
        int minZ = Math.floorDiv(base.m_123343_(), 16) * 16;
        // Allows the base chunk plus one chunk on each side (minX-16 to minX+31), minus positions
        // failing m_151570_ or m_180807_ and anything not free.
        Predicate<BlockPos> writable = position -> position.m_123341_() >= minX - 16 && position.m_123341_() <= minX + 31
            && position.m_123343_() >= minZ - 16 && position.m_123343_() <= minZ + 31 && !level.m_151570_(position) && level.m_180807_(position)
            && free(level.m_8055_(position));
        // Large trees are all-or-nothing here, while small ones may be clipped.
        if (large && tree.keySet().stream().anyMatch(position -> !writable.test(position))) return false;
        Map<BlockPos, BlockState> placed = GrowthPaths.clip(tree, base, state -> state.m_60713_(log),
            state -> state.m_60734_() instanceof LeavesBlock, writable);
        // The trunk from base upward must survive clipping for max(4, height/2) blocks: height 14
        // needs 7, height 6 needs 4.
        for (int y = 0; y < Math.max(4, plant.height() / 2); y++) if (!placed.containsKey(base.m_6630_(y))) return false;
        // For large trees, the three footprint positions derived from base must also survive.
        if (large && (!placed.containsKey(base.m_122029_()) || !placed.containsKey(base.m_122019_()) || !placed.containsKey(base.m_122029_().m_122019_()))) return false;
        long expected = tree.values().stream().filter(state -> state.m_60713_(log)).count();
        long actual = placed.values().stream().filter(state -> state.m_60713_(log)).count();
        long expectedLeaves = tree.values().stream().filter(state -> state.m_60734_() instanceof LeavesBlock).count();
        // Leaves over a position that already holds an f_13035_ block are not counted, matching
        // the leaf write below, which skips them.
        long actualLeaves = placed.entrySet().stream().filter(entry -> entry.getValue().m_60734_() instanceof LeavesBlock
            && !level.m_8055_(entry.getKey()).m_204336_(BlockTags.f_13035_)).count();
        // Needs 80% of the planned logs and max(24, 30% of the planned leaves). Example: 50 logs
        // and 200 leaves need 40 and 60; with only 60 planned leaves, the floor of 24 applies.
        if (actual < expected * 0.8 || actualLeaves < Math.max(24.0, expectedLeaves * 0.3)) return false;
        Set<BlockPos> trunk = new LinkedHashSet<>();
        placed.forEach((position, state) -> {
            // writable is checked again at write time, and the logs written here seed the leaf
            // distance search.
            if (state.m_60713_(log) && writable.test(position)) {
                level.m_7731_(position, state, 19);
                trunk.add(position);
            }
        });
        // Breadth-first leaf distance from the placed logs, up to 6 steps
        Map<BlockPos, Integer> distance = new HashMap<>();
        ArrayDeque<BlockPos> frontier = new ArrayDeque<>();
        trunk.forEach(position -> { distance.put(position, 0); frontier.add(position); });
        while (!frontier.isEmpty()) {
            BlockPos position = frontier.remove();
            int next = distance.get(position) + 1;
            // Leaves more than six steps from a written log never enter distance and are never
            // written.
            if (next > 6) continue;
            for (Direction direction : Direction.values()) {
                BlockPos neighbor = position.m_121945_(direction);
                BlockState state = placed.get(neighbor);
                // Only planned leaves are walked, so a gap in the clipped plan cuts off the leaves
                // beyond it.
                if (state != null && state.m_60734_() instanceof LeavesBlock && !distance.containsKey(neighbor)) {
                    distance.put(neighbor, next);
                    frontier.add(neighbor);
                }
            }
        }
        // Each reachable leaf is written after all logs, with f_54418_ set to its step count and
        // f_54419_ false.
        placed.forEach((position, state) -> {
            if (state.m_60734_() instanceof LeavesBlock && distance.containsKey(position) && writable.test(position)
                && !level.m_8055_(position).m_204336_(BlockTags.f_13035_))
                level.m_7731_(position, state.m_61124_(LeavesBlock.f_54418_, distance.get(position))
                    .m_61124_(LeavesBlock.f_54419_, false), 19);
        });
        // Banyan roots go last, highest first, so each one faces its m_60795_ and m_60710_ tests
        // after any root above it is already in the level; roots that fail are dropped.
        placed.entrySet().stream().filter(entry -> entry.getValue().m_60713_(FuduFlora.BANYAN_ROOTS.get()))
            .sorted((left, right) -> Integer.compare(right.getKey().m_123342_(), left.getKey().m_123342_()))
            .forEach(entry -> { if (level.m_8055_(entry.getKey()).m_60795_() && entry.getValue().m_60710_(level, entry.getKey())) level.m_7731_(entry.getKey(), entry.getValue(), 19); });
        // Capture runs only with the system property set, in a WorldGenRegion whose dimension
        // namespace is fudu_garden_natural.
        if (Boolean.getBoolean("fudu.gardenNaturalTest") && level instanceof WorldGenRegion
            && level.m_6018_().m_46472_().m_135782_().m_135827_().equals("fudu_garden_natural")) {
            // Chooses the leaf actually present in the level in base's own chunk that is nearest
            // the point height-2 above base.
            BlockPos leaf = placed.entrySet().stream().filter(entry -> entry.getValue().m_60734_() instanceof LeavesBlock
                && level.m_8055_(entry.getKey()).m_60713_(entry.getValue().m_60734_())
                && Math.floorDiv(entry.getKey().m_123341_(), 16) == Math.floorDiv(base.m_123341_(), 16)
                && Math.floorDiv(entry.getKey().m_123343_(), 16) == Math.floorDiv(base.m_123343_(), 16)).map(Map.Entry::getKey)
                .min(Comparator.comparingDouble(position -> position.m_123331_(base.m_6630_(plant.height() - 2)))).orElse(null);
            if (leaf != null) SAMPLES.add(new Sample(level.m_6018_().m_46472_().m_135782_().toString(), base.m_7949_(), species, large, leaf.m_7949_()));
        }
        return true;
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.m_159774_();
        Site site = siteInChunk(level.m_7328_(), Math.floorDiv(context.m_159777_().m_123341_(), 16), Math.floorDiv(context.m_159777_().m_123343_(), 16));
        if (site == null) return false;
        BlockPos base = surface(level, site.x(), site.z());
        if (base == null) return false;
        ResourceLocation biome = level.m_204166_(base).m_203543_().map(key -> key.m_135782_()).orElse(null);
        if (biome == null || !biome.m_135827_().equals("minecraft")) return false;
        RandomSource random = RandomSource.m_216335_(site.seed() ^ biome.hashCode());
        Choice choice = choice(biome.m_135815_(), random);
        if (choice == null) return false;
        if (choice.large() && placeTree(level, base, choice.species(), true, random)) return true;
        return placeTree(level, base, choice.species(), false, random);
    }

    /**
     * Site: the tree's block column and the cell seed that produced it.
     */
    public record Site(int x, int z, long seed) {}
    /**
     * Choice: the species name and whether to try the large form first.
     */
    public record Choice(String species, boolean large) {}

    /**
     * One test observation: dimension id, base, species, size and the chosen leaf position.
     */
    record Sample(String dimension, BlockPos base, String species, boolean large, BlockPos leaf) {}
    /**
     * A concurrent queue, so samples can be added from several threads without locking; it is
     * filled only in test mode.
     */
    static final Queue<Sample> SAMPLES = new ConcurrentLinkedQueue<>();
}
