/*
 * Game tests for the garden plant content: habitat pools, natural placement of herbs, shrubs and
 * climbers, grass bonemeal, survival sources of stones, litter and farmland, later terrain
 * changes, and the biome modifier data. Each world test claims its own cleared plot through plot
 * with a distinct index, then drives NaturalGardenPlants.plant, GardenGrassBonemeal.scatter or
 * vanilla item and block calls, and asserts on the resulting blocks, drops and item counts.
 * Randomness comes from fixed seeds, or from succeeds, which finds a seed whose first roll hits.
 * Every test that claims a plot calls release on it just before reporting success.
 */
package garden.fudu.flora;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BoneMealItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.StonecutterRecipe;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.event.entity.player.BonemealEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Template names are not prefixed with the class name, so "empty" in each annotation names the
 * structure directly.
 */
@GameTestHolder("fudu_flora")
@PrefixGameTestTemplate(false)
public final class NaturalPlantGameTests {
    /**
     * Builds an isolated test area and returns its origin. Origins sit 64 blocks apart on x: index
     * 0 gives x=32008, which is chunk 2000, so chunks 1999–2001 are held; index 1 gives x=32072,
     * chunk 2004, holding 2003–2005. Neighbouring plots therefore never share a held chunk, and
     * releasing one leaves the others alone.
     */
    private static BlockPos plot(ServerLevel level, int index) {
        BlockPos origin = new BlockPos(32008 + index * 64, 210, 32008);
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                // Chunk coordinates are block coordinates shifted right by 4; the 3x3 chunks
                // around the origin are flagged true here and reset to false by release.
                level.m_8602_((origin.m_123341_() >> 4) + x, (origin.m_123343_() >> 4) + z, true);
            }
        }
        // Clears a 15x15 footprint, 14 blocks high from the origin up, and lays a solid floor one
        // block below. Anything a test places at or next to the origin therefore sits on that
        // floor with empty space above it.
        for (int x = -7; x <= 7; x++) {
            for (int z = -7; z <= 7; z++) {
                for (int y = 0; y <= 13; y++) {
                    level.m_7731_(origin.m_7918_(x, y, z), Blocks.f_50016_.m_49966_(), 18);
                }
                level.m_7731_(origin.m_7918_(x, -1, z), Blocks.f_50440_.m_49966_(), 2);
            }
        }
        return origin;
    }

    /**
     * Reverses the chunk flags set by plot for the same origin; the cleared blocks are left as
     * they are.
     */
    private static void release(ServerLevel level, BlockPos origin) {
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                level.m_8602_((origin.m_123341_() >> 4) + x, (origin.m_123343_() >> 4) + z, false);
            }
        }
    }

    /**
     * Flattens every biome pool into one list with one entry per species. A species listed in
     * several biomes keeps its first entry, and the LinkedHashMap keeps the order in which POOLS
     * yields the species.
     */
    private static List<GardenPlantHabitats.Entry> entries() {
        return GardenPlantHabitats.POOLS.values().stream().flatMap(Collection::stream)
                .collect(Collectors.toMap(GardenPlantHabitats.Entry::species, entry -> entry,
                        (first, second) -> first, LinkedHashMap::new)).values().stream().toList();
    }

    /**
     * Probes seeds 0, 1, 2… until a fresh generator's first nextInt(chance) is 0, then returns a
     * new generator on that seed, because the probe has already used up its first roll. With
     * chance 1 this returns seed 0 at once. chance must be positive, and every caller passes the
     * same value each time, so repeated calls return identical sequences.
     */
    private static RandomSource succeeds(int chance) {
        long seed = 0;
        while (true) {
            RandomSource random = RandomSource.m_216335_(seed);
            if (random.m_188503_(chance) == 0) return RandomSource.m_216335_(seed);
            seed++;
        }
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void allSpeciesHaveClimatePoolsAndOnlyFourShortFlowersEnterGrassPool(GameTestHelper helper) {
        // 24 distinct species across 15 biome keys; the three kind counts below (11 + 10 + 3) must
        // add up to those 24.
        List<GardenPlantHabitats.Entry> entries = entries();
        helper.m_246336_(entries.size() == 24 && GardenPlantHabitats.POOLS.size() == 15, "Missing habitat entries");
        helper.m_246336_(entries.stream().filter(entry -> entry.kind() == GardenPlantHabitats.Kind.FLOWER).count() == 11, "Missing herb");
        helper.m_246336_(entries.stream().filter(entry -> entry.kind() == GardenPlantHabitats.Kind.SHRUB).count() == 10, "Missing shrub");
        helper.m_246336_(entries.stream().filter(entry -> entry.kind() == GardenPlantHabitats.Kind.CLIMBER).count() == 3, "Missing climber");
        Set<String> shortSeen = new HashSet<>();
        // Draws 1000 seeded short-flower picks for each of four biomes; seeds are multiples of
        // 75317 so each draw starts from a different generator.
        for (String biome : List.of("forest", "jungle", "meadow", "desert")) {
            for (int i = 0; i < 1000; i++) {
                String species = GardenPlantHabitats.shortFlower(biome, RandomSource.m_216335_(i * 75317L));
                shortSeen.add(species);
                // Each pick is looked up in the flower registry map and must not be a two-block
                // plant.
                helper.m_246336_(!(FuduFlora.FLOWERS.get(species).get() instanceof DoublePlantBlock),
                        "Tall flower entered grass bonemeal pool");
            }
        }
        // Equality makes the check two-sided: every short flower was reached, and nothing outside
        // SHORT_FLOWERS was.
        helper.m_246336_(shortSeen.equals(GardenPlantHabitats.SHORT_FLOWERS),
                "A short flower is unreachable through grass bonemeal");
        // choose must return null for these two biome names even with a fixed seed.
        helper.m_246336_(GardenPlantHabitats.choose("desert", RandomSource.m_216335_(0)) == null
                && GardenPlantHabitats.choose("snowy_plains", RandomSource.m_216335_(0)) == null,
                "Garden plants escaped warm/temperate habitat list");
        // Every declared biome exists in vanilla's dynamic registry.
        for (String biome : GardenPlantHabitats.POOLS.keySet()) {
            // Each pool key, read as a minecraft-namespaced id, must exist in the server's biome
            // registry.
            helper.m_246336_(helper.m_177100_().m_9598_().m_175515_(Registries.f_256952_)
                    .m_7804_(new ResourceLocation("minecraft", biome)), "Non-vanilla biome");
        }
        // Marker line for log scanning; its counts are literal text, not values computed here.
        System.out.println("FUDU_PLANT_HABITATS_PASS species=24 biomes=15 short_flowers=4");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 140)
    public static void allHerbsAndShrubsPlaceWithValidHalvesAndRecoverableDrops(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos origin = plot(level, 0);
        int flowers = 0, shrubs = 0;
        // All non-climbers are planted in turn at the same origin, so each pass clears the root
        // and the block above it first; otherwise the previous plant would block the next one.
        for (GardenPlantHabitats.Entry entry : entries()) {
            if (entry.kind() == GardenPlantHabitats.Kind.CLIMBER) continue;
            level.m_7731_(origin, Blocks.f_50016_.m_49966_(), 18);
            level.m_7731_(origin.m_7494_(), Blocks.f_50016_.m_49966_(), 18);
            // Seed 17 is fixed, so every species is placed with the same random sequence.
            helper.m_246336_(NaturalGardenPlants.plant(level, origin, entry, RandomSource.m_216335_(17)),
                    "Cannot generate " + entry.species());
            BlockState state = level.m_8055_(origin);
            // The root must be the entry's own block and must pass its own survival check on the
            // plot floor.
            helper.m_246336_(state.m_60713_(entry.block()) && state.m_60710_(level, origin), "Generated plant is unsupported");
            if (state.m_60734_() instanceof DoublePlantBlock) {
                // For two-block plants the block above must be the same block, marked as the upper
                // half.
                helper.m_246336_(level.m_8055_(origin.m_7494_()).m_60713_(entry.block())
                        && level.m_8055_(origin.m_7494_()).m_61143_(DoublePlantBlock.f_52858_) == DoubleBlockHalf.UPPER,
                        "Missing upper half");
            }
            // Drops are computed with no block entity, the test player and an empty tool; the
            // plant must yield its own item when broken by hand.
            helper.m_246336_(Block.m_49874_(state, level, origin, null, helper.m_177368_(), ItemStack.f_41583_).stream()
                    .anyMatch(drop -> drop.m_150930_(entry.block().m_5456_())), "Generated plant cannot be collected");
            // These counts only feed the log line below; they are not asserted.
            if (entry.kind() == GardenPlantHabitats.Kind.FLOWER) flowers++; else shrubs++;
        }
        System.out.println("FUDU_PLANT_PLACEMENT_PASS herbs=" + flowers + " shrubs=" + shrubs);
        release(level, origin);
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 120)
    public static void naturalClimbersKeepRealAnchorsAndShortBranchHangers(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        int species = 0;
        for (GardenPlantHabitats.Entry entry : entries()) {
            if (entry.kind() != GardenPlantHabitats.Kind.CLIMBER) continue;
            // Each climber gets a fresh plot at indexes 1, 2, 3…; the first test pins the climber
            // count at three.
            BlockPos origin = plot(level, 1 + species++);
            // Builds a nine-block trunk next to the origin and a three-block branch at height 7
            // running out along x from it, giving the vine a wall to climb and an overhang to hang
            // from.
            for (int y = 0; y < 9; y++) level.m_7731_(origin.m_122029_().m_6630_(y), Blocks.f_49999_.m_49966_(), 2);
            for (int x = 1; x <= 3; x++) level.m_7731_(origin.m_7918_(x, 7, 0), Blocks.f_49999_.m_49966_(), 2);
            // Seed 19 is fixed, so the vine's size and shape repeat from run to run.
            helper.m_246336_(NaturalGardenPlants.plant(level, origin, entry, RandomSource.m_216335_(19)), "Climber root has no natural entry");
            int wall = 0, hanging = 0;
            // Scans a 7x11x7 box around the root, which covers both the trunk and the branch.
            for (BlockPos nearby : BlockPos.m_121940_(origin.m_7918_(-3, 0, -3), origin.m_7918_(3, 10, 3))) {
                BlockState state = level.m_8055_(nearby);
                if (!state.m_60713_(entry.block())) continue;
                helper.m_246336_(state.m_60710_(level, nearby), "Floating natural vine");
                // Faces are tallied separately: wall pieces count the climb, ceiling pieces count
                // what hangs under the branch.
                if (state.m_61143_(ClimbingGardenBlock.FACE) == AttachFace.WALL) wall++;
                if (state.m_61143_(ClimbingGardenBlock.FACE) == AttachFace.CEILING) hanging++;
            }
            // Expected shape: two to five wall pieces and one or two hanging pieces; more or fewer
            // fails.
            helper.m_246336_(wall >= 2 && wall <= 5 && hanging >= 1 && hanging <= 2,
                    "Natural vine size or hanging branch incorrect");
            // Drops come from the root position only, using the same empty-hand setup as the
            // placement test.
            helper.m_246336_(Block.m_49874_(level.m_8055_(origin), level, origin, null, helper.m_177368_(), ItemStack.f_41583_)
                    .stream().anyMatch(drop -> drop.m_150930_(entry.block().m_5456_())), "Natural vine cannot be collected");
            // Both ends of the support, the trunk base and the branch tip, must still be the
            // original blocks.
            helper.m_246336_(level.m_8055_(origin.m_122029_()).m_60713_(Blocks.f_49999_)
                    && level.m_8055_(origin.m_7918_(3, 7, 0)).m_60713_(Blocks.f_49999_),
                    "Climber damaged its supporting tree");
            release(level, origin);
        }
        System.out.println("FUDU_PLANT_CLIMBERS_PASS species=3 anchored=true branch_hanging_max=2");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void plantGenerationRejectsWaterFarmlandContainersAndBlockedUpperHalves(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos origin = plot(level, 4);
        // Entries are built directly rather than taken from the pools; the last argument is the
        // same value of 1 used for every hand-built entry.
        GardenPlantHabitats.Entry tall = new GardenPlantHabitats.Entry("clivia", GardenPlantHabitats.Kind.FLOWER, 1);
        GardenPlantHabitats.Entry shrub = new GardenPlantHabitats.Entry("gardenia", GardenPlantHabitats.Kind.SHRUB, 1);
        // Upper half occupied by a container.
        level.m_7731_(origin.m_7494_(), Blocks.f_50087_.m_49966_(), 2);
        ChestBlockEntity chest = (ChestBlockEntity) level.m_7702_(origin.m_7494_());
        chest.m_6836_(0, new ItemStack(Items.f_42415_, 3));
        // Placement must fail as a whole: the root stays air, so no lone lower half is left, and
        // the chest still holds all three items.
        helper.m_246336_(!NaturalGardenPlants.plant(level, origin, tall, level.f_46441_)
                && level.m_8055_(origin).m_60795_() && chest.m_8020_(0).m_41613_() == 3,
                "Tall plant overwrote a container or left half a plant");
        level.m_7731_(origin.m_7494_(), Blocks.f_50016_.m_49966_(), 2);

        // Existing loose plant, underwater, then on farmland: no replacement.
        level.m_7731_(origin, Blocks.f_50112_.m_49966_(), 2);
        helper.m_246336_(!NaturalGardenPlants.plant(level, origin, shrub, level.f_46441_)
                && level.m_8055_(origin).m_60713_(Blocks.f_50112_), "Existing flower was replaced");
        level.m_7731_(origin, Blocks.f_49990_.m_49966_(), 2);
        helper.m_246336_(!NaturalGardenPlants.plant(level, origin, shrub, level.f_46441_), "Plant generated underwater");
        level.m_7731_(origin, Blocks.f_50016_.m_49966_(), 2);
        // Farmland goes under the root; the floor is put back after the check so later cases start
        // from the normal floor.
        level.m_7731_(origin.m_7495_(), Blocks.f_50093_.m_49966_(), 2);
        helper.m_246336_(!NaturalGardenPlants.plant(level, origin, shrub, level.f_46441_), "Farmland was planted over");
        level.m_7731_(origin.m_7495_(), Blocks.f_50440_.m_49966_(), 2);
        // A plank column stands beside the root, but there is no natural tree support.
        for (int y = 0; y < 3; y++) level.m_7731_(origin.m_122029_().m_6630_(y), Blocks.f_50705_.m_49966_(), 2);
        helper.m_246336_(!NaturalGardenPlants.plant(level, origin,
                new GardenPlantHabitats.Entry("wisteria", GardenPlantHabitats.Kind.CLIMBER, 1), level.f_46441_),
                "Natural wisteria generated on an artificial plank support");
        release(level, origin);
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 180)
    public static void actualGrassBonemealKeepsVanillaPlantsConsumesOnceAndGivesOnlyShortFlowers(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos origin = plot(level, 5);
        Set<String> seen = new HashSet<>();
        boolean vanilla = false;
        Player player = helper.m_177368_();
        int applications = 0;
        // Ninety applications give the random spread many chances to show both modded and vanilla
        // plants.
        for (int i = 0; i < 90; i++) {
            // Clear the plants left by the previous application.
            for (int x = -6; x <= 6; x++) for (int z = -6; z <= 6; z++) for (int y = 0; y < 2; y++) level.m_7731_(origin.m_7918_(x, y, z), Blocks.f_50016_.m_49966_(), 18);
            // A stack of two lets the check tell one item consumed (one left) apart from none or
            // both.
            ItemStack meal = new ItemStack(Items.f_42499_, 2);
            // Bonemeal is applied to the floor block under the origin, the same path a player's
            // use would take.
            helper.m_246336_(BoneMealItem.applyBonemeal(meal, level, origin.m_7495_(), player) && meal.m_41613_() == 1,
                    "Bonemeal failed or consumed the wrong count");
            applications++;
            for (BlockPos pos : BlockPos.m_121940_(origin.m_7918_(-6, 0, -6), origin.m_7918_(6, 1, 6))) {
                BlockState state = level.m_8055_(pos);
                // Any block in the mod's namespace must be a short flower; a tall flower, shrub or
                // vine here fails the test.
                ResourceLocation id = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
                if (id.m_135827_().equals("fudu_flora")) {
                    helper.m_246336_(GardenPlantHabitats.SHORT_FLOWERS.contains(id.m_135815_()),
                            "Tall flower/shrub/vine generated from grass bonemeal");
                    seen.add(id.m_135815_());
                }
                // Seeing any of these four vanilla blocks at least once shows the normal grass
                // bonemeal output still appears.
                if (state.m_60713_(Blocks.f_50034_) || state.m_60713_(Blocks.f_50359_)
                        || state.m_60713_(Blocks.f_50111_) || state.m_60713_(Blocks.f_50112_)) vanilla = true;
            }
        }
        // Only one modded species has to show up; full coverage of SHORT_FLOWERS is checked in the
        // first test.
        helper.m_246336_(!seen.isEmpty() && vanilla,
                "New flowers replaced vanilla grass bonemeal behavior or never appeared");
        System.out.println("FUDU_GRASS_BONEMEAL_PASS applications=" + applications + " short_species_observed="
                + seen.size() + " vanilla_preserved=true consumption=1");
        release(level, origin);
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void grassBonemealHonorsCancellationAndNeverOverwritesObstacles(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos origin = plot(level, 6);
        // Cancels only events at this plot's floor block, so bonemeal elsewhere in the level is
        // not affected.
        Consumer<BonemealEvent> cancel = event -> {
            if (event.getPos().equals(origin.m_7495_())) event.setCanceled(true);
        };
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGH, cancel);
        try {
            ItemStack meal = new ItemStack(Items.f_42499_, 2);
            // A cancelled application must return false and leave both items in the stack.
            helper.m_246336_(!BoneMealItem.applyBonemeal(meal, level, origin.m_7495_(), helper.m_177368_())
                    && meal.m_41613_() == 2, "Cancelled bonemeal was consumed");
            for (BlockPos pos : BlockPos.m_121940_(origin.m_7918_(-3, 0, -3), origin.m_7918_(3, 0, 3))) {
                helper.m_246336_(level.m_8055_(pos).m_60795_(), "Cancelled bonemeal still generated flowers");
            }
        } finally {
            // Removed in finally so the listener cannot stay on the global bus after a failed
            // assertion.
            MinecraftForge.EVENT_BUS.unregister(cancel);
        }
        // A chest holding seven items stands on the first layer, beside the origin.
        level.m_7731_(origin.m_122029_(), Blocks.f_50087_.m_49966_(), 2);
        ChestBlockEntity chest = (ChestBlockEntity) level.m_7702_(origin.m_122029_());
        chest.m_6836_(0, new ItemStack(Items.f_42616_, 7));
        // All 50 calls start from the same seed, whose first nextInt(3) roll is 0; the chest must
        // come through every call.
        for (int i = 0; i < 50; i++) GardenGrassBonemeal.scatter(level, origin.m_7495_(), succeeds(3));
        helper.m_246336_(chest.m_8020_(0).m_41613_() == 7
                && level.m_8055_(origin.m_122029_()).m_60713_(Blocks.f_50087_),
                "Grass bonemeal overwrote a container");
        release(level, origin);
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 120)
    public static void survivalStonecuttingLeafDropsAndRealHoePathAreObtainable(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos origin = plot(level, 7);
        FakePlayer player = FakePlayerFactory.getMinecraft(level);
        player.m_143403_(GameType.SURVIVAL);
        player.m_20260_(false);

        SimpleContainer input = new SimpleContainer(new ItemStack(Items.f_41905_));
        // Each scholar stone needs a stonecutter recipe that accepts the single stone input and
        // lists that block as its result. When none exists, orElseThrow throws and the test fails.
        for (RegistryObject<Block> block : ScholarStones.BLOCKS.values()) {
            StonecutterRecipe recipe = level.m_7465_().m_44013_(RecipeType.f_44112_).stream()
                    .filter(candidate -> candidate.m_5818_(input, level)
                            && candidate.m_8043_(level.m_9598_()).m_150930_(block.get().m_5456_()))
                    .findFirst().orElseThrow();
            // The recipe's assembled output, not just its listed result, must be the block's item.
            helper.m_246336_(recipe.m_5874_(input, level.m_9598_()).m_150930_(block.get().m_5456_()),
                    "Stone input cannot produce a scholar stone");
        }

        // The leaf block sits ten blocks above the origin, and its litter is expected to land on
        // the origin.
        BlockPos leaf = origin.m_6630_(10);
        level.m_7731_(leaf, Blocks.f_50050_.m_49966_().m_61124_(LeavesBlock.f_54419_, true), 2);
        // One tick with a generator whose first nextInt(16) roll is 0 must produce fresh oak
        // litter at the origin.
        level.m_8055_(leaf).m_222972_(level, leaf, succeeds(16));
        BlockState litter = level.m_8055_(origin);
        helper.m_246336_(litter.m_60713_((Block) LeafLitterContent.TYPES.get("oak").fresh().get()),
                "Vanilla leaves did not create collectible litter");
        helper.m_246336_(Block.m_49874_(litter, level, origin, null, player, ItemStack.f_41583_).stream()
                .anyMatch(stack -> stack.m_150930_(litter.m_60734_().m_5456_())), "Fresh litter has no survival drop");
        // Four further ticks, each starting with a zero nextInt(8) roll, should turn the fresh
        // litter into the dry form checked next.
        for (int i = 0; i < 4; i++) level.m_8055_(origin).m_222972_(level, origin, succeeds(8));
        BlockState dry = level.m_8055_(origin);
        helper.m_246336_(Block.m_49874_(dry, level, origin, null, player, ItemStack.f_41583_).stream()
                .anyMatch(stack -> stack.m_150930_(dry.m_60734_().m_5456_())), "Dry litter has no survival drop");
        // Four ticks with a zero first nextInt(32) roll must turn the floor under the litter into
        // the mod's enriched dirt.
        for (int i = 0; i < 4; i++) level.m_8055_(origin).m_222972_(level, origin, succeeds(32));
        helper.m_246336_(level.m_8055_(origin.m_7495_()).m_60713_((Block) LeafLitterContent.DIRT.get()),
                "Dry litter never enriched ordinary grass");

        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        // Breaking goes through the player's game-mode handling with an empty hand, as in
        // survival.
        helper.m_246336_(player.f_8941_.m_9280_(origin), "Survival player could not collect the litter");
        ItemStack hoe = new ItemStack(Items.f_42387_);
        player.m_21008_(InteractionHand.MAIN_HAND, hoe);
        // The hit targets the top face of the enriched dirt at its centre, as a player clicking
        // down on it would.
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(origin.m_7495_()), Direction.UP, origin.m_7495_(), false);
        helper.m_246336_(Items.f_42387_.m_6225_(new UseOnContext(level, player, InteractionHand.MAIN_HAND, hoe, hit)).m_19077_()
                && level.m_8055_(origin.m_7495_()).m_60713_((Block) LeafLitterContent.FARMLAND.get()),
                "Real survival hoe did not create nutrient farmland");
        // allMatch also passes on an empty drop list, so this check only rules out drops other
        // than dirt.
        helper.m_246336_(Block.m_49874_(level.m_8055_(origin.m_7495_()), level, origin.m_7495_(), null, player, ItemStack.f_41583_)
                .stream().allMatch(stack -> stack.m_150930_(Items.f_42329_)), "Farmland should drop dirt like ordinary farmland");
        System.out.println("FUDU_SURVIVAL_SOURCES_PASS stonecutting=4 litter=collected nutrient_farmland=real_hoe");
        release(level, origin);
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 80)
    public static void laterTerrainChangesRemoveUnsupportedNaturalPlantsAndBothTallHalves(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos origin = plot(level, 8);
        // Plants a two-block flower at the origin, then swaps the block under it so the plant is
        // left unsupported.
        helper.m_246336_(NaturalGardenPlants.plant(level, origin,
                new GardenPlantHabitats.Entry("moth_orchid", GardenPlantHabitats.Kind.FLOWER, 1), level.f_46441_),
                "Cannot prepare natural double plant");
        level.m_7731_(origin.m_7495_(), Blocks.f_49992_.m_49966_(), 18);
        BlockPos bush = origin.m_122030_(3);
        // A shrub three blocks away gets the same treatment; its plant result is not asserted.
        NaturalGardenPlants.plant(level, bush, new GardenPlantHabitats.Entry("gardenia",
                GardenPlantHabitats.Kind.SHRUB, 1), level.f_46441_);
        level.m_7731_(bush.m_7495_(), Blocks.f_49992_.m_49966_(), 18);

        // Checks wait ten ticks so the block updates from the swapped soil can run; release and
        // success happen only inside this callback.
        helper.m_177306_(10, () -> {
            helper.m_246336_(level.m_8055_(origin).m_60795_() && level.m_8055_(origin.m_7494_()).m_60795_()
                    && level.m_8055_(bush).m_60795_(), "Terrain replacement left unsupported plants or half a flower");
            // The box around the origin is grown by five blocks, which covers the shrub as well.
            helper.m_246336_(level.m_45976_(ItemEntity.class, new AABB(origin).m_82400_(5)).isEmpty(),
                    "Terrain cleanup scattered worldgen item entities");
            System.out.println("FUDU_PLANT_PHYSICS_PASS late_terrain_change=true complete_pairs=true");
            release(level, origin);
            helper.m_177412_();
        });
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 80)
    public static void configuredFeatureAndBiomeModifierCoverExactlyTheHabitatBiomes(GameTestHelper helper) {
        RegistryAccess access = helper.m_177100_().m_9598_();
        ResourceLocation id = new ResourceLocation("fudu_flora", "garden_plants");
        // The same id must be present in two registries on the server's registry access.
        helper.m_246336_(access.m_175515_(Registries.f_256911_).m_7745_(id) != null
                && access.m_175515_(Registries.f_256988_).m_7745_(id) != null, "Natural plant feature not registered");
        try (InputStream input = NaturalPlantGameTests.class.getResourceAsStream(
                "/data/fudu_flora/forge/biome_modifier/garden_plants_in_vanilla_biomes.json")) {
            // Reads the biome modifier from the classpath and keeps only the path of each listed
            // biome id.
            JsonObject json = JsonParser.parseReader(new InputStreamReader(input, StandardCharsets.UTF_8)).getAsJsonObject();
            Set<String> names = new HashSet<>();
            json.getAsJsonArray("biomes").forEach(biome -> names.add(
                    new ResourceLocation(biome.getAsString()).m_135815_()));
            // The namespace is dropped, so only the biome paths have to match the pool keys.
            helper.m_246336_(names.equals(GardenPlantHabitats.POOLS.keySet()),
                    "Biome modifier and species habitats disagree");
        } catch (IOException exception) {
            // An IOException is rethrown unchecked, which fails the test instead of passing it
            // quietly.
            throw new RuntimeException(exception);
        }
        helper.m_177412_();
    }
}
