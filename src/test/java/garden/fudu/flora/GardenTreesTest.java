/*
 * Grows garden trees and shrubs in a TestWorld from saplings, bone meal and random ticks. It
 * checks that GardenTrees.grow and GrowthPaths.clip keep new wood and leaves out of solid blocks.
 * It then checks wood flammability, fuel and compost values, and that the generation features
 * place only on fitting ground and are registered and added to their biomes. The world field
 * belongs to the test instance, and JUnit 5 by default makes a new instance for each test method.
 * Each test also builds at its own distant coordinates.
 */
package garden.fudu.flora;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ComposterBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** Garden trees, shrubs, the wood sets and the garden features, played through the stand-in level. */
class GardenTreesTest {
    private final TestWorld world = new TestWorld();

    private BlockPos plot(int x, int z) {
        BlockPos ground = new BlockPos(x, 63, z);
        // Lays a 7 by 7 pad at y 63 centred on x, z and returns the position above its centre, at
        // y 64.
        for (int dx = -3; dx <= 3; dx++) for (int dz = -3; dz <= 3; dz++) world.set(ground.m_7918_(dx, 0, dz), Blocks.f_50440_.m_49966_());
        return ground.m_7494_();
    }

    /**
     * Counts matching blocks in an inclusive box reaching radius blocks out on x and z and height
     * blocks up. With radius 6 and height 16, that is 13 × 13 × 17 positions.
     */
    private int count(BlockPos around, Block block, int radius, int height) {
        int n = 0;
        for (BlockPos pos : BlockPos.m_121940_(around.m_7918_(-radius, 0, -radius), around.m_7918_(radius, height, radius)))
            if (world.state(pos).m_60713_(block)) n++;
        return n;
    }

    @Test
    void saplingGrowsByRandomTickAndBoneMealIntoItsSpecies() {
        FuduFlora.PlantSet plane = FuduFlora.PLANTS.get("plane");
        BlockPos pos = plot(0, 0);
        world.set(pos, plane.plant().get().m_49966_());
        RandomSource random = RandomSource.m_216335_(7);
        // Random ticks run until the state leaves stage 0, for at most 500 ticks, with a fixed
        // seed so the outcome repeats.
        for (int i = 0; i < 500 && world.state(pos).m_60713_(plane.plant().get()) && world.state(pos).m_61143_(SaplingBlock.f_55973_) == 0; i++)
            world.state(pos).m_222972_(world.level, pos, random);
        assertEquals(1, world.state(pos).m_61143_(SaplingBlock.f_55973_), "the first step only raises the stage");
        // Bone meal is applied up to 50 times, until a log stands where the sapling was.
        for (int i = 0; i < 50 && !world.state(pos).m_60713_(plane.log().get()); i++) world.rightClick(new ItemStack(Items.f_42499_), pos, Direction.UP);
        assertTrue(world.state(pos).m_60713_(plane.log().get()), "bone meal grows the plane tree");
        assertTrue(count(pos, plane.log().get(), 6, 16) >= 8 && count(pos, plane.leaves().get(), 8, 16) > 20);
        BlockState leaf = null;
        // Keeps the last leaf found in scan order. If no leaf exists, leaf stays null and the next
        // line throws.
        for (BlockPos p : BlockPos.m_121940_(pos.m_7918_(-8, 0, -8), pos.m_7918_(8, 16, 8))) if (world.state(p).m_60713_(plane.leaves().get())) leaf = world.state(p);
        assertTrue(leaf.m_61143_(LeavesBlock.f_54418_) < 7 && !leaf.m_61143_(LeavesBlock.f_54419_), "leaves keep their distance to the logs");
    }

    @Test
    void growthIsClippedByWallsAndRefusedWhenTheTrunkIsBlocked() {
        FuduFlora.PlantSet ginkgo = FuduFlora.PLANTS.get("ginkgo");
        BlockPos pos = plot(40, 0);
        // A stone wall 2 blocks east of the sapling, 20 high and 13 wide on z.
        for (int y = 0; y < 20; y++) for (int z = -6; z <= 6; z++) world.set(pos.m_7918_(2, y, z), Blocks.f_50069_.m_49966_());
        world.set(pos, ginkgo.plant().get().m_49966_());
        assertTrue(GardenTrees.grow(world.level, pos, "ginkgo", RandomSource.m_216335_(3)));
        // The counted box is the 5 by 21 by 5 area centred 5 blocks east, on the far side of the
        // wall.
        assertEquals(0, count(pos.m_7918_(5, 0, 0), ginkgo.leaves().get(), 2, 20), "nothing grows through the wall");
        BlockPos blocked = plot(80, 0);
        world.set(blocked, ginkgo.plant().get().m_49966_());
        world.set(blocked.m_7494_(), Blocks.f_50069_.m_49966_());
        // The sapling is overwritten, so both the base and the cell above are stone when grow is
        // called.
        world.set(blocked, Blocks.f_50069_.m_49966_());
        assertFalse(GardenTrees.grow(world.level, blocked, "ginkgo", RandomSource.m_216335_(3)), "a blocked trunk base grows nothing");
        // Wood beside a blocked cell is kept when it links to the root around that cell.
        Block log = ginkgo.log().get();
        // walled is next to root. corner lies next to walled and also next to the third log, so
        // corner can be reached from root without passing walled.
        BlockPos root = new BlockPos(0, 100, 0), walled = root.m_122012_(), corner = walled.m_122029_();
        Map<BlockPos, BlockState> plan = Map.of(root, log.m_49966_(), walled, log.m_49966_(),
                root.m_122029_(), log.m_49966_(), corner, log.m_49966_());
        // The last predicate refuses walled, and corner is still kept because of the link through
        // the third log.
        assertTrue(GrowthPaths.clip(plan, root, s -> s.m_60713_(log), s -> false, p -> !p.equals(walled)).containsKey(corner));
    }

    @Test
    void fourGinkgoSaplingsGrowOneGiantTree() {
        FuduFlora.PlantSet ginkgo = FuduFlora.PLANTS.get("ginkgo");
        BlockPos pos = plot(0, 60);
        for (int x = 0; x < 2; x++) for (int z = 0; z < 2; z++) world.set(pos.m_7918_(x, 0, z), ginkgo.plant().get().m_49966_());
        // grow is called on the 1,1 corner of the 2 by 2 group, and all four saplings turn to
        // logs.
        assertTrue(GardenTrees.grow(world.level, pos.m_7918_(1, 0, 1), "ginkgo", RandomSource.m_216335_(5)));
        for (int x = 0; x < 2; x++) for (int z = 0; z < 2; z++) assertTrue(world.state(pos.m_7918_(x, 0, z)).m_60713_(ginkgo.log().get()));
        assertTrue(count(pos, ginkgo.log().get(), 4, 30) > 20, "the giant tree stands on a 2x2 trunk");
    }

    @Test
    void banyanAerialRootsHangFromBranchesAndExtend() {
        // The branch sits at y 100, away from any plot, so nothing else touches the hanging chain.
        BlockPos branch = new BlockPos(0, 100, 120);
        world.set(branch, FuduFlora.PLANTS.get("banyan").log().get().m_49966_());
        BlockPos root = branch.m_7495_();
        world.set(root, FuduFlora.BANYAN_ROOTS.get().m_49966_());
        int length = 1;
        for (int i = 0; i < 20; i++) {
            // Each bone meal goes to the lowest root so far. The inner loop then counts how far
            // the chain now reaches.
            world.rightClick(new ItemStack(Items.f_42499_), root.m_6625_(length - 1), Direction.NORTH);
            while (world.state(root.m_6625_(length)).m_60713_(FuduFlora.BANYAN_ROOTS.get())) length++;
        }
        // Twenty bone meals leave the chain at 16, because growth stops at that length.
        assertEquals(16, length, "roots extend one block per bone meal up to 16");
        world.set(branch, Blocks.f_50016_.m_49966_());
        // After the branch cell is replaced, the top root and the root 15 steps down both report
        // m_60795_.
        assertTrue(world.state(root).m_60795_() && world.state(root.m_6625_(15)).m_60795_(), "without the branch the whole chain falls");
    }

    @Test
    void shrubMaturesThenGrowsAndBloomsByItself() {
        FuduFlora.PlantSet privet = FuduFlora.PLANTS.get("privet");
        BlockPos pos = plot(0, 180);
        world.set(pos, privet.plant().get().m_49966_());
        // One bone meal matures the shrub, and a second turns its cell into a log.
        world.rightClick(new ItemStack(Items.f_42499_), pos, Direction.UP);
        assertTrue(world.state(pos).m_61143_(GardenShrubBlock.MATURE), "the first bone meal matures the shrub");
        world.rightClick(new ItemStack(Items.f_42499_), pos, Direction.UP);
        assertTrue(world.state(pos).m_60713_(privet.log().get()), "later bone meal grows a small tree");
        BlockPos potted = plot(40, 180);
        world.set(potted, FuduFlora.POTTED.get("privet_shrub").get().m_49966_());
        RandomSource random = RandomSource.m_216335_(1);
        // The potted shrub gets random ticks until it matures, for at most 500 ticks.
        for (int i = 0; i < 500 && !world.state(potted).m_61143_(GardenShrubBlock.MATURE); i++) world.state(potted).m_222972_(world.level, potted, random);
        assertTrue(world.state(potted).m_61143_(GardenShrubBlock.MATURE), "a potted shrub blooms by random ticks");
        world.set(pos.m_7918_(0, 0, 3), privet.plant().get().m_49966_());
        // Stone directly above the third shrub keeps it from maturing through 500 random ticks.
        world.set(pos.m_7918_(0, 1, 3), Blocks.f_50069_.m_49966_());
        for (int i = 0; i < 500; i++) world.state(pos.m_7918_(0, 0, 3)).m_222972_(world.level, pos.m_7918_(0, 0, 3), random);
        assertFalse(world.state(pos.m_7918_(0, 0, 3)).m_61143_(GardenShrubBlock.MATURE), "no bloom without light above");
    }

    @Test
    void woodSetsBurnFuelAndCompostAsDeclared() {
        // Every wood in GardenWoodSets.ALL must match the same values: flammability 20, no fire
        // spread when waterlogged, and 200 burn time for its door.
        for (String wood : GardenWoodSets.ALL) {
            Block planks = ForgeRegistries.BLOCKS.getValue(new net.minecraft.resources.ResourceLocation(FuduFlora.ID, wood + "_planks"));
            BlockState stairs = BambooContent.WOODWORK.get(wood + "_stairs").get().m_49966_();
            assertEquals(20, planks.getFlammability(planks.m_49966_(), world.level, BlockPos.f_121853_, Direction.UP), wood);
            assertEquals(20, stairs.m_60734_().getFlammability(stairs, world.level, BlockPos.f_121853_, Direction.UP));
            BlockState wet = stairs.m_61124_(net.minecraft.world.level.block.state.properties.BlockStateProperties.f_61362_, true);
            assertEquals(0, wet.m_60734_().getFireSpreadSpeed(wet, world.level, BlockPos.f_121853_, Direction.UP), "waterlogged woodwork does not burn");
            assertEquals(200, GardenDoors.DOORS.get(wood).get().m_5456_().getBurnTime(new ItemStack(GardenDoors.DOORS.get(wood).get()), RecipeType.simple("smelting")));
        }
        Block log = FuduFlora.PLANTS.get("camphor").log().get();
        assertEquals(5, log.getFlammability(log.m_49966_(), world.level, BlockPos.f_121853_, Direction.UP));
        // The bamboo node burns for 50 even with a null recipe type.
        assertEquals(50, BambooContent.NODE.get().getBurnTime(new ItemStack(BambooContent.NODE.get()), null));
        assertEquals(0.3F, ComposterBlock.f_51914_.getFloat(FuduFlora.PLANTS.get("privet").plant().get().m_5456_()));
        assertEquals(0.65F, ComposterBlock.f_51914_.getFloat(FuduFlora.CUT_FLOWERS.get("magnolia").get()));
    }

    @Test
    void gardenFeaturesPlaceOnSuitableGroundOnly() {
        var level = world.level;
        var trees = BambooContent.GARDEN_TREES.get();
        int chunkX = 20;
        while (NaturalGardenTreeFeature.siteInChunk(level.m_7328_(), chunkX, 0) == null && chunkX < 60) chunkX++;
        BlockPos corner = new BlockPos(chunkX * 16, 63, 0);
        Holder<Biome> forest = level.m_9598_().m_175515_(Registries.f_256952_).m_246971_(Biomes.FOREST);
        for (int dx = -16; dx < 32; dx += 16) for (int dz = -16; dz < 32; dz += 16)
            level.m_46745_(corner.m_7918_(dx, 0, dz)).m_183442_((x, y, z, sampler) -> forest, null);
        // A 48 by 48 layer of stone at y 63 gives the tree no soil, so placement fails.
        for (BlockPos p : BlockPos.m_121940_(corner.m_7918_(-16, 0, -16), corner.m_7918_(31, 0, 31))) world.set(p, Blocks.f_50069_.m_49966_());
        FeaturePlaceContext<NoneFeatureConfiguration> context = new FeaturePlaceContext<>(Optional.empty(), level, null, RandomSource.m_216335_(9), corner, NoneFeatureConfiguration.INSTANCE);
        assertFalse(trees.m_142674_(context), "no tree on bare stone");
        // The same layer turned to grass lets a tree place, and more than three logs stand above
        // it.
        for (BlockPos p : BlockPos.m_121940_(corner.m_7918_(-16, 0, -16), corner.m_7918_(31, 0, 31))) world.set(p, Blocks.f_50440_.m_49966_());
        assertTrue(trees.m_142674_(context), "a forest tree on grass");
        assertTrue(count(corner.m_7918_(8, 1, 8), Blocks.f_50016_, 0, 0) >= 0 && countLogs(corner) > 3);
        BlockPos jungle = new BlockPos(0, 63, 300);
        Holder<Biome> bamboo = level.m_9598_().m_175515_(Registries.f_256952_).m_246971_(Biomes.f_48197_);
        level.m_46745_(jungle).m_183442_((x, y, z, sampler) -> bamboo, null);
        // On stone the ruozhu clump fails. On the second block it places and stands directly
        // above.
        world.set(jungle, Blocks.f_50069_.m_49966_());
        assertFalse(RuozhuFeature.placeClump(level, jungle.m_7494_(), RandomSource.m_216335_(2)), "ruozhu needs its soil");
        world.set(jungle, Blocks.f_50493_.m_49966_());
        assertTrue(RuozhuFeature.placeClump(level, jungle.m_7494_(), RandomSource.m_216335_(2)));
        assertTrue(world.state(jungle.m_7494_()).m_60713_(BambooContent.RUOZHU.get()));
    }

    @Test
    void dataPackFeaturesArePlacedAndAddedToTheirVanillaBiomesAtTheStart() {
        var level = world.level;
        var configured = level.m_9598_().m_175515_(Registries.f_256911_);
        var placed = level.m_9598_().m_175515_(Registries.f_256988_);
        var biomes = level.m_9598_().m_175515_(Registries.f_256952_);
        int chunkX = 200;
        // Each feature id is paired with the vanilla biome its modifier must add it to.
        for (var habitat : List.of(Map.entry("garden_trees", Biomes.FOREST), Map.entry("garden_plants", Biomes.PLAINS), Map.entry("ruozhu_patch", Biomes.f_48197_), Map.entry("water_garden", Biomes.f_48207_))) {
            ResourceLocation id = new ResourceLocation(FuduFlora.ID, habitat.getKey());
            ConfiguredFeature<?, ?> feature = placed.m_7745_(id).feature().m_203334_();
            // The placed feature wraps the very configured feature registered under the same id,
            // and its feature type is the one Forge registered under that id.
            assertTrue(feature == configured.m_7745_(id) && feature.f_65377_() == ForgeRegistries.FEATURES.getValue(id), id.toString());
            Holder<Biome> biome = biomes.m_246971_(habitat.getValue());
            // The biome's VEGETAL_DECORATION step must hold the placed feature's holder.
            assertTrue(biome.m_203334_().m_47536_().m_47818_().get(GenerationStep.Decoration.VEGETAL_DECORATION.ordinal())
                .m_203333_(placed.m_246971_(ResourceKey.m_135785_(Registries.f_256988_, id))), "the biome modifier adds " + id);
            // A flat bank of grass and water over three by three chunks of the biome its modifier names.
            for (chunkX += 4; NaturalGardenTreeFeature.siteInChunk(level.m_7328_(), chunkX, 0) == null; chunkX++);
            BlockPos corner = new BlockPos(chunkX * 16, 63, 0);
            for (int dx = -16; dx < 32; dx += 16) for (int dz = -16; dz < 32; dz += 16) level.m_46745_(corner.m_7918_(dx, 0, dz)).m_183442_((x, y, z, sampler) -> biome, null);
            for (BlockPos p : BlockPos.m_121940_(corner.m_7918_(-16, -1, -16), corner.m_7918_(31, 0, 31)))
                world.set(p, (p.m_123342_() < 63 ? Blocks.f_50493_ : biome.m_203565_(Biomes.f_48207_) && p.m_123341_() % 4 == 0 ? Blocks.f_49990_ : Blocks.f_50440_).m_49966_());
            // Placed at that spot as the game's /place feature command places it, until it succeeds.
            boolean success = false;
            // Up to 20 tries, because a single placement can fail on its random roll.
            for (int i = 0; i < 20 && !success; i++) success = feature.m_224953_(level, level.m_7726_().m_8481_(), level.f_46441_, corner.m_7494_());
            boolean grown = false;
            // Counts as grown if any block in the 48 by 31 by 48 box is registered under the mod's
            // namespace.
            for (BlockPos p : BlockPos.m_121940_(corner.m_7918_(-16, 0, -16), corner.m_7918_(31, 30, 31))) grown |= ForgeRegistries.BLOCKS.getKey(world.state(p).m_60734_()).m_135827_().equals(FuduFlora.ID);
            assertTrue(success && grown, id.toString());
        }
        // The goldfish spawn modifier names its biomes by a tag of the mod's.
        assertTrue(biomes.m_123013_(ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation("mangrove_swamp"))).m_47518_()
            .m_151798_(MobCategory.WATER_AMBIENT).m_146338_().stream().anyMatch(spawn -> spawn.f_48404_ == GardenAnimals.GOLDFISH.get()));
    }

    private int countLogs(BlockPos corner) {
        int n = 0;
        // Counts blocks in the f_13106_ tag from one to thirty blocks above the 48 by 48 area
        // around the corner.
        for (BlockPos p : BlockPos.m_121940_(corner.m_7918_(-16, 1, -16), corner.m_7918_(31, 30, 31))) if (world.state(p).m_204336_(net.minecraft.tags.BlockTags.f_13106_)) n++;
        return n;
    }
}
