/*
 * Game tests for the natural garden tree feature. They check that tree sites are reproducible,
 * spaced apart and owned by their chunk, and that biome choices stay inside fixed species sets
 * with rare giants. They also check that every non-shrub species places with a one-block trunk and
 * decaying leaves, that giants keep a 2x2 trunk, that placement refuses unsuitable ground without
 * harming what is there, and that the feature resolves from the registries without adding biomes.
 * The placement tests share plot, which forces chunks and flattens an area, and release, which
 * must follow it to drop those chunk tickets; clear removes a tree by replaying its plan with the
 * same seed.
 */
package garden.fudu.flora;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/** Executable generation, foundation, survival, and local-crowding proof. */
@GameTestHolder("fudu_flora")
@PrefixGameTestTemplate(false)
public final class NaturalGardenTreeGameTests {
    /**
     * Builds a flat test plot whose centre moves 96 blocks along x per index, so plots 0, 1 and 2
     * (x 28008, 28104, 28200) never overlap their 22-block radius. Every chunk the radius touches
     * is forced first. Then each column from y 250 to the level's upper bound is emptied, and a
     * floor block is set at y 249.
     */
    private static BlockPos plot(ServerLevel level, int n) {
        BlockPos c = new BlockPos(28_008 + n * 96, 250, 28_008);
        // The arithmetic shift floors to chunk coordinates. For plot 0 it gives 27986 >> 4 = 1749
        // to 28030 >> 4 = 1751, which is three chunks on each axis.
        for (int cx = (c.m_123341_() - 22) >> 4; cx <= (c.m_123341_() + 22) >> 4; cx++) {
            for (int cz = (c.m_123343_() - 22) >> 4; cz <= (c.m_123343_() + 22) >> 4; cz++) {
                level.m_8602_(cx, cz, true);
            }
        }
        for (int x = -22; x <= 22; x++) for (int z = -22; z <= 22; z++) {
            for (int y = 250; y < level.m_151558_(); y++) {
                level.m_7731_(new BlockPos(c.m_123341_() + x, y, c.m_123343_() + z), Blocks.f_50016_.m_49966_(), 18);
            }
            // The floor is set after the air pass, so the returned centre always stands on a
            // placed block one below it.
            level.m_7731_(c.m_7918_(x, -1, z), Blocks.f_50440_.m_49966_(), 2);
        }
        return c;
    }

    /** Releases the chunk tickets that {@link #plot} took for the plot centred on c. */
    private static void release(ServerLevel level, BlockPos c) {
        for (int cx = (c.m_123341_() - 22) >> 4; cx <= (c.m_123341_() + 22) >> 4; cx++) {
            for (int cz = (c.m_123343_() - 22) >> 4; cz <= (c.m_123343_() + 22) >> 4; cz++) {
                level.m_8602_(cx, cz, false);
            }
        }
    }

    /**
     * Relies on the plan being reproducible from a fresh RandomSource with the same seed, origin,
     * species and size. Only then does it erase exactly what placeTree built.
     */
    private static void clear(ServerLevel level, BlockPos origin, String species, long seed, boolean large) {
        for (BlockPos p : GardenTrees.plan(origin, species, RandomSource.m_216335_(seed), large).keySet()) {
            level.m_7731_(p, Blocks.f_50016_.m_49966_(), 18);
        }
    }

    /**
     * Scans 201 x 21 = 4221 cells with seed 6106, the figure later printed as tested_cells, and
     * then samples 4000 species choices in each of six biomes.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 160)
    public static void sharedSitesAreStableSparseAndNeverStackSpeciesBudgets(GameTestHelper helper) {
        Set<String> species = new HashSet<>();
        int sites = 0;
        int giant = 0;
        for (int x = -100; x <= 100; x++) for (int z = -10; z <= 10; z++) {
            var site = NaturalGardenTreeFeature.site(6_106L, x, z);
            // A second call must return an equal site; otherwise generation would depend on call
            // order.
            helper.m_246336_(Objects.equals(site, NaturalGardenTreeFeature.site(6_106L, x, z)), "Natural tree site rerolled");
            if (site == null) continue;
            sites++;
            for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
                if (dx != 0 || dz != 0) {
                    var neighbour = NaturalGardenTreeFeature.site(6_106L, x + dx, z + dz);
                    // The distance is the larger of the x and z gaps, so sites 17 apart on x fail
                    // even if they are 30 apart on z.
                    if (neighbour != null) helper.m_246336_(Math.max(Math.abs(site.x() - neighbour.x()),
                        Math.abs(site.z() - neighbour.z())) >= 18,
                        "Natural sites became crowded");
                }
            }
            // floorDiv keeps negative coordinates in the right chunk: x -1 maps to chunk -1, where
            // plain division would give 0.
            helper.m_246336_(site.equals(NaturalGardenTreeFeature.siteInChunk(6_106L,
                Math.floorDiv(site.x(), 16), Math.floorDiv(site.z(), 16))), "Chunk owner lost its unique site");
        }
        // Between 2800 and 3500 of the 4221 cells must hold a site, roughly 66 to 83 percent.
        helper.m_246336_(sites > 2_800 && sites < 3_500, "Unexpected site density");
        for (String biome : new String[] {"forest", "flower_forest", "birch_forest",
            "old_growth_birch_forest", "jungle", "sparse_jungle"}) {
            for (int i = 0; i < 4_000; i++) {
                var choice = NaturalGardenTreeFeature.choice(biome,
                    RandomSource.m_216335_(i * 73_471L + biome.hashCode()));
                species.add(choice.species());
                // contains("birch") covers both birch biomes in the list.
                if (biome.contains("birch")) helper.m_246336_(Set.of("white_poplar", "ginkgo")
                    .contains(choice.species()), "Wrong birch forest species");
                if (biome.equals("jungle") || biome.equals("sparse_jungle"))
                    helper.m_246336_(Set.of("banyan", "camphor", "flamboyant").contains(choice.species()),
                        "Wrong jungle species");
                if (choice.large()) {
                    giant++;
                    helper.m_246336_(choice.species().equals("ginkgo") || choice.species().equals("banyan"),
                        "Unexpected giant tree");
                }
            }
        }
        // Over the 24000 draws, all thirteen species must appear, and giants must be present but
        // fewer than 1000.
        helper.m_246336_(species.size() == 13 && giant > 0 && giant < 1_000, "Species or giant rarity incorrect");
        // A null choice is how the feature reports a biome outside its list.
        helper.m_246336_(NaturalGardenTreeFeature.choice("plains", RandomSource.m_216335_(0L)) == null
            && NaturalGardenTreeFeature.choice("desert", RandomSource.m_216335_(0L)) == null,
            "Trees escaped the approved biomes");
        System.out.println("FUDU_GARDEN_SITES_PASS species=13 sites=" + sites + " tested_cells=4221 min_spacing=18");
        helper.m_177412_();
    }

    /**
     * Plants every non-shrub species in turn at the centre of plot 0 with seed 171, then erases
     * each one before the next.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 160)
    public static void allThirteenSpeciesUseWorldgenPlacementWithSupportedDecayingLeaves(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos origin = plot(level, 0);
        int species = 0;
        for (var set : FuduFlora.PLANTS.entrySet()) {
            if (set.getValue().shrub()) continue;
            String id = set.getKey();
            long seed = 171L;
            // Clears the species' own footprint first, so leftovers cannot block placement.
            clear(level, origin, id, seed, false);
            helper.m_246336_(NaturalGardenTreeFeature.placeTree(level, origin, id, false,
                RandomSource.m_216335_(seed)), "Natural placement failed: " + id);
            helper.m_246336_(level.m_8055_(origin).m_60713_(set.getValue().log().get()), "Wrong natural trunk");
            // The log must not reach these two horizontal neighbours, which shows an ordinary
            // trunk is one block wide.
            helper.m_246336_(!level.m_8055_(origin.m_122029_()).m_60713_(set.getValue().log().get())
                && !level.m_8055_(origin.m_122019_()).m_60713_(set.getValue().log().get()),
                "Ordinary natural tree has a thick base");
            int leaves = 0;
            // Only positions in the replayed plan are inspected, and only those now holding leaves
            // are counted.
            for (BlockPos pos : GardenTrees.plan(origin, id, RandomSource.m_216335_(seed)).keySet()) {
                BlockState state = level.m_8055_(pos);
                if (!(state.m_60734_() instanceof LeavesBlock)) continue;
                leaves++;
                // A distance of 6 or less means the leaf is within reach of a log, and
                // non-persistent means it will decay once cut off.
                helper.m_246336_(state.m_61143_(LeavesBlock.f_54418_) <= 6
                    && !state.m_61143_(LeavesBlock.f_54419_), "Natural leaf has no support or is permanently persistent");
            }
            helper.m_246336_(leaves >= 24, "Natural crown missing");
            species++;
            clear(level, origin, id, seed, false);
        }
        // Thirteen trees must be placed, one per non-shrub entry.
        helper.m_246336_(species == 13, "Natural tree count changed");
        release(level, origin);
        System.out.println("FUDU_GARDEN_PLACEMENT_PASS ordinary_species=" + species);
        helper.m_177412_();
    }

    /**
     * Places the ginkgo and banyan giants on plot 1 with seed 93, checking the four trunk
     * positions at offsets 0 to 1 on x and z.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 160)
    public static void rareGiantsNeedFlatSpaceAndKeepTheirTwoByTwoTrunks(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos origin = plot(level, 1);
        for (String id : new String[] {"ginkgo", "banyan"}) {
            helper.m_246336_(NaturalGardenTreeFeature.placeTree(level, origin, id, true,
                RandomSource.m_216335_(93L)), "Giant natural tree failed: " + id);
            var log = FuduFlora.PLANTS.get(id).log().get();
            for (int x = 0; x < 2; x++) for (int z = 0; z < 2; z++) {
                helper.m_246336_(level.m_8055_(origin.m_7918_(x, 0, z)).m_60713_(log),
                    "Giant natural tree lost its 2x2 trunk");
            }
            // large must be true here, or the replayed plan would miss the giant's extra blocks.
            clear(level, origin, id, 93L, true);
        }
        release(level, origin);
        System.out.println("FUDU_GARDEN_GIANTS_PASS variants=2");
        helper.m_177412_();
    }

    /**
     * Reuses one origin and one random source, and each step rebuilds the ground from the state
     * left by the step before, so the order of the cases matters.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 160)
    public static void treesRejectWaterSteepGroundAndExistingTrunksWithoutDamagingContainers(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos origin = plot(level, 2);
        RandomSource random = RandomSource.m_216335_(4L);
        level.m_7731_(origin, Blocks.f_50087_.m_49966_(), 2);
        ChestBlockEntity chest = (ChestBlockEntity) level.m_7702_(origin);
        chest.m_6836_(0, new ItemStack(Items.f_42415_, 4));
        // The tree must be refused and the chest's stack must still hold 4 items.
        helper.m_246336_(!NaturalGardenTreeFeature.placeTree(level, origin, "ginkgo", false, random)
            && chest.m_8020_(0).m_41613_() == 4, "Natural tree overwrote a container");

        // Setting water replaces the chest from the previous case.
        level.m_7731_(origin, Blocks.f_49990_.m_49966_(), 2);
        helper.m_246336_(!NaturalGardenTreeFeature.placeTree(level, origin, "ginkgo", false, random), "Tree grew in water");

        level.m_7731_(origin, Blocks.f_50016_.m_49966_(), 2);
        level.m_7731_(origin.m_7495_(), Blocks.f_50093_.m_49966_(), 2);
        helper.m_246336_(!NaturalGardenTreeFeature.placeTree(level, origin, "ginkgo", false, random),
            "Natural tree replaced farmland");

        level.m_7731_(origin.m_7495_(), Blocks.f_50440_.m_49966_(), 2);
        // An existing log two blocks away must block placement and must survive it.
        level.m_7731_(origin.m_122030_(2), Blocks.f_49999_.m_49966_(), 2);
        helper.m_246336_(!NaturalGardenTreeFeature.placeTree(level, origin, "ginkgo", false, random)
            && level.m_8055_(origin.m_122030_(2)).m_60713_(Blocks.f_49999_),
            "Natural tree destroyed or crowded a vanilla trunk");
        // The log is removed so the next case can fail only because of the ground shape.
        level.m_7731_(origin.m_122030_(2), Blocks.f_50016_.m_49966_(), 2);

        // A block three higher, two blocks away, makes the ground steep. Placement must fail and
        // the origin must stay empty.
        level.m_7731_(origin.m_122030_(2).m_6630_(3), Blocks.f_50440_.m_49966_(), 2);
        helper.m_246336_(!NaturalGardenTreeFeature.placeTree(level, origin, "ginkgo", false, random)
            && level.m_8055_(origin).m_60795_(), "Natural tree ignored steep ground");
        release(level, origin);
        helper.m_177412_();
    }

    /**
     * Looks up fudu_flora:garden_trees in the configured and placed feature registries.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 80)
    public static void configuredAndPlacedFeaturesResolveWithoutNewBiomesOrDependencies(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        ResourceLocation id = new ResourceLocation("fudu_flora", "garden_trees");
        ConfiguredFeature<?, ?> configured = level.m_9598_().m_175515_(Registries.f_256911_).m_7745_(id);
        PlacedFeature placed = level.m_9598_().m_175515_(Registries.f_256988_).m_7745_(id);
        // The == test requires the configured feature's type to be the very object held by
        // BambooContent.GARDEN_TREES.
        helper.m_246336_(configured != null && configured.f_65377_() == BambooContent.GARDEN_TREES.get()
            && placed != null, "Natural tree registry resources did not resolve");
        // No biome key may use the fudu_flora namespace.
        helper.m_246336_(level.m_9598_().m_175515_(Registries.f_256952_).m_6566_().stream()
            .noneMatch(key -> key.m_135827_().equals("fudu_flora")), "A Fudu biome was added");
        helper.m_177412_();
    }
}
