package garden.fudu.flora;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** The water garden and shearing, through the mod's registration, items and blocks in a started server. */
class WaterGardenTest {
    static final BlockPos CENTRE = new BlockPos(40, 64, 40);

    static Block block(String id) { return WaterGarden.BLOCKS.get(id).get(); }

    /** A pond of source water one block deep on dirt; returns the surface cell (air) above the water at the centre. */
    static BlockPos pond(TestWorld w, BlockPos centre, int radius) {
        for (int x = -radius; x <= radius; x++) for (int z = -radius; z <= radius; z++) {
            w.set(centre.m_7918_(x, -2, z), Blocks.f_50493_.m_49966_());
            w.set(centre.m_7918_(x, -1, z), Blocks.f_49990_.m_49966_());
        }
        return centre;
    }

    static List<ItemEntity> drops(TestWorld w, BlockPos pos) {
        return w.level.m_6443_(ItemEntity.class, new AABB(pos).m_82400_(1.5), e -> true);
    }

    /** Plants of this block in the pond area, each counted once by its lower half. */
    static int count(TestWorld w, Block b) {
        int n = 0;
        for (int x = -6; x <= 6; x++) for (int z = -6; z <= 6; z++) for (int y = -2; y <= 1; y++) {
            BlockState s = w.state(CENTRE.m_7918_(x, y, z));
            if (s.m_60713_(b) && (!s.m_61138_(DoublePlantBlock.f_52858_) || s.m_61143_(DoublePlantBlock.f_52858_) == DoubleBlockHalf.LOWER)) n++;
        }
        return n;
    }

    /** Bone meal until the plant has spread to a new spot of the seeded grid; returns the uses it took. */
    static int boneMealUntilSpread(TestWorld w, BlockPos plant, Block b) {
        int before = count(w, b);
        for (int i = 1; i <= 60; i++) {
            w.rightClick(new ItemStack(Items.f_42499_), plant, Direction.UP);
            if (count(w, b) > before) return i;
        }
        return -1;
    }

    @Test
    void theWaterGardenIsRegisteredWithTheModAndItsPlantsCompost() throws java.io.IOException {
        new TestWorld();
        assertTrue(WaterGarden.FEATURE.isPresent());
        assertEquals(WaterGarden.FEATURE.get(), ForgeRegistries.FEATURES.getValue(new ResourceLocation(FuduFlora.ID, "water_garden")));
        assertEquals(0.65F, net.minecraft.world.level.block.ComposterBlock.f_51914_.getFloat(block("pink_lotus").m_5456_()));
        assertEquals(0.65F, net.minecraft.world.level.block.ComposterBlock.f_51914_.getFloat(FuduFlora.CUT_FLOWERS.get("white_water_lily").get()));
        // The biome modifier adds the feature exactly where it finds species to place.
        try (var in = new java.io.InputStreamReader(getClass().getResourceAsStream("/data/fudu_flora/forge/biome_modifier/water_garden_in_vanilla_biomes.json"))) {
            java.util.Set<String> biomes = new java.util.HashSet<>();
            com.google.gson.JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("biomes").forEach(b -> biomes.add(b.getAsString().replace("minecraft:", "")));
            assertFalse(biomes.isEmpty());
            biomes.forEach(b -> assertFalse(WaterGardenFeature.species(b).isEmpty(), b));
        }
    }

    @Test
    void floatingPlantsGoOnSourceWaterAndLotusOnSubmergedSoilWithItsStem() {
        TestWorld w = new TestWorld();
        BlockPos surface = pond(w, CENTRE, 3);
        // Aimed at the water from above: the lily sits on the surface.
        w.player.m_6034_(40.5, 66, 40.5);
        w.player.m_146926_(90F);
        ItemStack lily = new ItemStack(block("pink_water_lily"));
        assertTrue(w.rightClickAir(lily).m_19077_());
        assertTrue(w.state(surface).m_60713_(block("pink_water_lily")));
        assertTrue(lily.m_41619_());
        // Used on the top of the soil under the water: a tall lotus on the surface and its stem in the water.
        BlockPos soil = surface.m_7918_(2, -2, 0);
        assertTrue(w.rightClick(new ItemStack(block("pink_lotus")), soil, Direction.UP).m_19077_());
        BlockState lotus = w.state(soil.m_6630_(2)), root = w.state(soil.m_7494_());
        assertTrue(lotus.m_60713_(block("pink_lotus")) && lotus.m_61143_(LotusFlowerBlock.TALL));
        assertEquals(DoubleBlockHalf.UPPER, w.state(soil.m_6630_(3)).m_61143_(DoublePlantBlock.f_52858_));
        assertTrue(root.m_60713_(WaterGarden.LOTUS_ROOT.get()));
        assertEquals(0, root.m_61143_(LotusRootBlock.KIND));
        assertEquals(lotus.m_61143_(LotusFlowerBlock.FACING), root.m_61143_(LotusRootBlock.FACING));
        assertTrue(root.m_60819_().m_76170_());
    }

    @Test
    void cattailAndReedStandTwoBlocksHighWithOnlyTheLowerHalfInWater() {
        TestWorld w = new TestWorld();
        BlockPos surface = pond(w, CENTRE, 2);
        // In the water: clicking the top of the bed puts the plant into the source.
        BlockPos bed = surface.m_6625_(2);
        w.rightClick(new ItemStack(block("reed")), bed, Direction.UP);
        BlockState lower = w.state(bed.m_7494_()), upper = w.state(surface);
        assertTrue(lower.m_60713_(block("reed")) && lower.m_61143_(WatersidePlantBlock.WATERLOGGED));
        assertTrue(upper.m_60713_(block("reed")) && !upper.m_61143_(WatersidePlantBlock.WATERLOGGED));
        assertEquals(DoubleBlockHalf.UPPER, upper.m_61143_(DoublePlantBlock.f_52858_));
        // On the bank beside the water, dry.
        BlockPos bank = surface.m_7918_(3, -1, 0);
        w.set(bank, Blocks.f_50493_.m_49966_());
        w.rightClick(new ItemStack(block("cattail")), bank, Direction.UP);
        assertTrue(w.state(bank.m_7494_()).m_60713_(block("cattail")) && !w.state(bank.m_7494_()).m_61143_(WatersidePlantBlock.WATERLOGGED));
        assertTrue(w.state(bank.m_6630_(2)).m_60713_(block("cattail")));
        // Once the water beside the bank is gone, the dry cattail goes on its next random tick.
        w.set(bank.m_122024_(), Blocks.f_50493_.m_49966_());
        block("cattail").m_213898_(w.state(bank.m_7494_()), w.level, bank.m_7494_(), w.level.f_46441_);
        assertTrue(w.state(bank.m_7494_()).m_60795_() && w.state(bank.m_6630_(2)).m_60795_());
        // Breaking the plant gives its water back.
        w.breakBlock(bed.m_7494_());
        assertTrue(w.state(bed.m_7494_()).m_60713_(Blocks.f_49990_));
        assertTrue(w.state(surface).m_60795_());
    }

    @Test
    void lotusGrowsTallOpensAndSpreadsByRandomTickAndBoneMeal() {
        TestWorld w = new TestWorld();
        BlockPos surface = pond(w, CENTRE, 5);
        LotusFlowerBlock lotus = (LotusFlowerBlock) block("white_lotus");
        // A short, closed lotus in one block of water grows tall on its random tick.
        w.set(surface, lotus.m_49966_().m_61124_(LotusFlowerBlock.BLOOM, false));
        w.state(surface).m_222972_(w.level, surface, net.minecraft.util.RandomSource.m_216335_(1L));
        assertTrue(w.state(surface).m_61143_(LotusFlowerBlock.TALL) && w.state(surface.m_7494_()).m_60713_(lotus));
        assertTrue(w.state(surface.m_7495_()).m_60713_(WaterGarden.LOTUS_ROOT.get()));
        // Random ticks open it (1 in 8).
        net.minecraft.util.RandomSource random = net.minecraft.util.RandomSource.m_216335_(5L);
        for (int i = 0; i < 200 && !w.state(surface).m_61143_(LotusFlowerBlock.BLOOM); i++) w.state(surface).m_222972_(w.level, surface, random);
        assertTrue(w.state(surface).m_61143_(LotusFlowerBlock.BLOOM) && w.state(surface.m_7494_()).m_61143_(LotusFlowerBlock.BLOOM));
        // Bone meal on the open lotus spreads it onto the seeded grid, as an open tall lotus.
        assertTrue(boneMealUntilSpread(w, surface.m_7494_(), lotus) > 0);
        for (int x = -3; x <= 3; x++) for (int z = -3; z <= 3; z++) {
            BlockPos p = surface.m_7918_(x, 0, z);
            if (p.equals(surface) || !w.state(p).m_60713_(lotus)) continue;
            assertTrue(WaterGarden.eligible(w.level.m_7328_(), p));
            assertTrue(w.state(p).m_61143_(LotusFlowerBlock.TALL) && w.state(p).m_61143_(LotusFlowerBlock.BLOOM));
            assertTrue(w.state(p.m_7495_()).m_60713_(WaterGarden.LOTUS_ROOT.get()));
        }
        // Bone meal on a closed lotus only opens it.
        w.set(surface, w.state(surface).m_61124_(LotusFlowerBlock.BLOOM, false));
        int lotuses = count(w, lotus);
        w.rightClick(new ItemStack(Items.f_42499_), surface, Direction.UP);
        assertTrue(w.state(surface).m_61143_(LotusFlowerBlock.BLOOM));
        assertEquals(lotuses, count(w, lotus));
    }

    @Test
    void pondFlowerLeafAndMarginalPlantsSpreadOntoSpacedGridCells() {
        for (String id : List.of("white_water_lily", "lotus_leaf", "cattail")) {
            TestWorld w = new TestWorld();
            BlockPos surface = pond(w, CENTRE, 5);
            Block plant = block(id);
            BlockPos at = id.equals("cattail") ? surface.m_7495_() : surface;
            assertTrue(WaterGarden.growAt(w.level, at, plant, true), id);
            assertTrue(boneMealUntilSpread(w, at, plant) > 0, id);
            for (int x = -3; x <= 3; x++) for (int z = -3; z <= 3; z++) for (int y = -1; y <= 0; y++) {
                BlockPos p = surface.m_7918_(x, y, z);
                if (!p.equals(at) && w.state(p).m_60713_(plant) && !w.state(p.m_7495_()).m_60713_(plant))
                    assertTrue(WaterGarden.eligible(w.level.m_7328_(), p), id + " at " + p);
            }
        }
    }

    @Test
    void sneakingWithAnEmptyHandCyclesTheLeafFormAndTheStemFollows() {
        TestWorld w = new TestWorld();
        BlockPos surface = pond(w, CENTRE, 1);
        w.set(surface, block("lotus_leaf").m_49966_());
        LotusRootBlock.attach(w.level, surface, w.state(surface));
        w.player.m_20260_(true);
        for (int expected : new int[] {1, 2, 3, 0}) {
            assertTrue(w.rightClick(ItemStack.f_41583_, surface, Direction.UP).m_19077_());
            assertEquals(expected, w.state(surface).m_61143_(LotusLeafBlock.FORM));
            assertEquals(expected, w.state(surface.m_7495_()).m_61143_(LotusRootBlock.FORM));
        }
        // Not sneaking, or holding something, leaves the form alone.
        w.player.m_20260_(false);
        w.rightClick(ItemStack.f_41583_, surface, Direction.UP);
        w.player.m_20260_(true);
        w.rightClick(new ItemStack(Items.f_42574_), surface, Direction.UP);
        assertEquals(0, w.state(surface).m_61143_(LotusLeafBlock.FORM));
    }

    @Test
    void breakingThePlantOrItsStemRemovesBothAndLeavesWater() {
        TestWorld w = new TestWorld();
        BlockPos surface = pond(w, CENTRE, 3);
        BlockPos leaf = surface, lotus = surface.m_122029_().m_122029_();
        assertTrue(WaterGarden.growAt(w.level, leaf, block("lotus_leaf"), true));
        assertTrue(WaterGarden.growAt(w.level, lotus, block("pink_lotus"), true));
        // Breaking the tall lotus takes both halves and turns the stem back into water.
        w.breakBlock(lotus);
        assertTrue(w.state(lotus).m_60795_() && w.state(lotus.m_7494_()).m_60795_());
        assertTrue(w.state(lotus.m_7495_()).m_60713_(Blocks.f_49990_));
        // Breaking the stem takes the leaf above with it, and the leaf drops in survival.
        w.breakBlock(leaf.m_7495_());
        assertTrue(w.state(leaf).m_60795_());
        assertTrue(w.state(leaf.m_7495_()).m_60713_(Blocks.f_49990_));
        assertTrue(drops(w, leaf).stream().anyMatch(e -> e.m_32055_().m_150930_(block("lotus_leaf").m_5456_())));
    }

    @Test
    void inCreativeBreakingTheStemDropsNothing() {
        TestWorld w = new TestWorld().creative();
        BlockPos surface = pond(w, CENTRE, 1);
        assertTrue(WaterGarden.growAt(w.level, surface, block("lotus_leaf"), true));
        w.breakBlock(surface.m_7495_());
        assertTrue(w.state(surface).m_60795_() && w.state(surface.m_7495_()).m_60713_(Blocks.f_49990_));
        assertTrue(drops(w, surface).isEmpty());
    }

    static Item item(String id) { return ForgeRegistries.ITEMS.getValue(new ResourceLocation(FuduFlora.ID, id)); }

    /** Shears on the block: returns what dropped there, and checks the right-click was taken. */
    static List<ItemEntity> shear(TestWorld w, BlockPos pos, ItemStack shears) {
        assertTrue(w.rightClick(shears, pos, Direction.UP).m_19077_(), "shears on " + w.state(pos));
        return drops(w, pos);
    }

    @Test
    void shearsCutTheFlowerOfEachBloomingGardenPlantAndCloseIt() {
        TestWorld w = new TestWorld();
        ItemStack shears = new ItemStack(Items.f_42574_);
        BlockState duranta = FuduFlora.PLANTS.get("duranta").plant().get().m_49966_();
        Object[][] cases = {
            {FuduFlora.FLOWERS.get("peace_lily").get().m_49966_(), item("peace_lily"), FuduFlora.NONFLOWERING_FLOWERS.get("peace_lily").get()},
            {FuduFlora.POTTED.get("peace_lily").get().m_49966_(), item("peace_lily"), FuduFlora.POTTED.get("peace_lily_nonflowering").get()},
            {duranta.m_61124_(GardenShrubBlock.MATURE, true), item("duranta_flower"), duranta.m_60734_()},
            {FuduFlora.FLOWERING_LEAVES.get("golden_osmanthus").get().m_49966_(), item("golden_osmanthus_flower"), FuduFlora.PLANTS.get("golden_osmanthus").leaves().get()},
            {ForgeRegistries.BLOCKS.getValue(new ResourceLocation(FuduFlora.ID, "wisteria")).m_49966_().m_61124_(ClimbingGardenBlock.BLOOM, true), item("wisteria_flower"), null},
        };
        int x = 0;
        for (Object[] c : cases) {
            BlockPos pos = CENTRE.m_7918_(x += 4, 0, 0);
            w.set(pos.m_7495_(), Blocks.f_50493_.m_49966_());
            w.set(pos, (BlockState) c[0]);
            List<ItemEntity> dropped = shear(w, pos, shears);
            assertEquals(1, dropped.size(), String.valueOf(c[0]));
            assertTrue(dropped.get(0).m_32055_().m_150930_((Item) c[1]), String.valueOf(c[0]));
            BlockState after = w.state(pos);
            if (c[2] != null) assertTrue(after.m_60713_((Block) c[2]), String.valueOf(after));
            if (after.m_61138_(GardenShrubBlock.MATURE)) assertFalse(after.m_61143_(GardenShrubBlock.MATURE));
            if (after.m_61138_(ClimbingGardenBlock.BLOOM)) assertFalse(after.m_61143_(ClimbingGardenBlock.BLOOM));
        }
        assertEquals(cases.length, shears.m_41773_());
    }

    @Test
    void shearsCutPondBloomsClosingTheWholeLotusAndSpareShearsInCreative() {
        TestWorld w = new TestWorld();
        BlockPos surface = pond(w, CENTRE, 3);
        BlockPos lotus = surface, lily = surface.m_7918_(0, 0, 3);
        assertTrue(WaterGarden.growAt(w.level, lotus, block("white_lotus"), true));
        assertTrue(WaterGarden.growAt(w.level, lily, block("pink_water_lily"), true));
        ItemStack shears = new ItemStack(Items.f_42574_);
        // Clicking the upper half closes both halves.
        assertTrue(shear(w, lotus.m_7494_(), shears).get(0).m_32055_().m_150930_(FuduFlora.CUT_FLOWERS.get("white_lotus").get()));
        assertFalse(w.state(lotus).m_61143_(LotusFlowerBlock.BLOOM) || w.state(lotus.m_7494_()).m_61143_(LotusFlowerBlock.BLOOM));
        assertTrue(w.state(lotus.m_7495_()).m_60713_(WaterGarden.LOTUS_ROOT.get()));
        assertEquals(1, shears.m_41773_());
        // In creative the shears take no damage.
        w.creative();
        assertTrue(shear(w, lily, shears).get(0).m_32055_().m_150930_(FuduFlora.CUT_FLOWERS.get("pink_water_lily").get()));
        assertFalse(w.state(lily).m_61143_(PondFlowerBlock.BLOOM));
        assertEquals(1, shears.m_41773_());
    }

    @Test
    void shearsLeaveClosedBloomsAndOtherItemsAlone() {
        TestWorld w = new TestWorld();
        BlockPos surface = pond(w, CENTRE, 1);
        assertTrue(WaterGarden.growAt(w.level, surface, block("pink_water_lily"), false));
        ItemStack shears = new ItemStack(Items.f_42574_);
        // Nothing to cut: the event goes on to the block and item, which do nothing.
        assertEquals(InteractionResult.PASS, w.rightClick(shears, surface, Direction.UP));
        assertEquals(0, shears.m_41773_());
        // Blooming, but clicked with something else than shears.
        w.set(surface, w.state(surface).m_61124_(PondFlowerBlock.BLOOM, true));
        w.rightClick(new ItemStack(Items.f_42499_), surface, Direction.UP);
        assertTrue(drops(w, surface).stream().noneMatch(e -> e.m_32055_().m_150930_(FuduFlora.CUT_FLOWERS.get("pink_water_lily").get())));
        assertTrue(w.state(surface).m_61143_(PondFlowerBlock.BLOOM));
    }

    @Test
    void plantsRefuseDeepWaterAndDryLandAndGoWhenTheirSoilGoes() {
        TestWorld w = new TestWorld();
        // Water four blocks deep over dirt: too deep for a lotus and a leaf.
        for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) {
            w.set(CENTRE.m_7918_(x, -5, z), Blocks.f_50493_.m_49966_());
            for (int y = -4; y <= -1; y++) w.set(CENTRE.m_7918_(x, y, z), Blocks.f_49990_.m_49966_());
        }
        w.player.m_6034_(40.5, 66, 40.5);
        w.player.m_146926_(90F);
        for (String id : List.of("pink_lotus", "lotus_leaf")) {
            ItemStack stack = new ItemStack(block(id));
            w.rightClickAir(stack);
            assertEquals(1, stack.m_41613_(), id);
            assertTrue(w.state(CENTRE).m_60795_(), id);
            // Used on the soil at the bottom, it is not put under the surface either.
            assertFalse(w.rightClick(stack, CENTRE.m_6625_(5), Direction.UP).m_19077_(), id);
            assertTrue(w.state(CENTRE.m_6625_(3)).m_60713_(Blocks.f_49990_), id);
        }
        // A lotus item used on soil that is not under water does nothing.
        BlockPos dry = CENTRE.m_7918_(6, 0, 0);
        w.set(dry, Blocks.f_50493_.m_49966_());
        assertEquals(InteractionResult.PASS, w.rightClick(new ItemStack(block("pink_lotus")), dry, Direction.UP));
        // A lily item clicked on a block does not place: floating plants go only on water in view.
        assertEquals(InteractionResult.PASS, w.rightClick(new ItemStack(block("pink_water_lily")), dry, Direction.UP));
        assertTrue(w.state(dry.m_7494_()).m_60795_());
        // Without its stem and water a leaf cannot stay: its stem turns back into water and the leaf goes.
        BlockPos surface = pond(w, CENTRE.m_7918_(-6, 0, 0), 1);
        assertTrue(WaterGarden.growAt(w.level, surface, block("lotus_leaf"), true));
        w.set(surface.m_6625_(2), Blocks.f_50069_.m_49966_());
        w.tick(2);
        assertTrue(w.state(surface.m_7495_()).m_60713_(Blocks.f_49990_));
        assertTrue(w.state(surface).m_60795_());
    }
}
