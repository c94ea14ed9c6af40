package garden.fudu.flora;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.AttachedStemBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration;
import org.junit.jupiter.api.Test;

/** The hooks the vanilla mixins call, called as each mixin calls them on the stand-in level. */
class VanillaHooksTest {
    private final TestWorld world = new TestWorld();

    /** What the random-tick mixins do: the state's own random tick, then afterRandomTick on the same state. */
    private void randomTick(BlockPos pos, RandomSource random) {
        BlockState state = world.state(pos);
        state.m_222972_(world.level, pos, random);
        GardenEcology.afterRandomTick(state, world.level, pos, random);
    }

    /** What the block-change mixin does after a change made by the player. */
    private void breakAndNotify(BlockPos pos) {
        BlockState before = world.state(pos);
        world.breakBlock(pos);
        GardenEcology.onBlockChanged(world.level, pos, before, world.state(pos));
    }

    private int litterFalls(BlockPos ground, int speed, int ticks) {
        world.level.m_46469_().m_46170_(GardenRules.LEAVES).m_151489_(speed, world.server);
        BlockPos leaf = ground.m_6630_(6), landing = ground.m_7494_();
        RandomSource random = RandomSource.m_216335_(speed);
        int fallen = 0;
        for (int i = 0; i < ticks; i++) {
            randomTick(leaf, random);
            if (world.state(landing).m_60713_(LeafLitterContent.TYPES.get("oak").fresh().get())) { fallen++; world.set(landing, Blocks.f_50016_.m_49966_()); }
        }
        return fallen;
    }

    @Test
    void leavesTickAndDropLitterBelowAtTheLeafFallRate() {
        BlockPos ground = new BlockPos(300, 63, 0);
        world.set(ground, Blocks.f_50440_.m_49966_());
        BlockState leaves = Blocks.f_50050_.m_49966_().m_61124_(LeavesBlock.f_54419_, true);
        world.set(ground.m_6630_(6), leaves);
        assertTrue(GardenEcology.shouldTick(leaves, leaves.m_60823_()), "persistent vanilla leaves tick");
        assertFalse(GardenEcology.shouldTick(Blocks.f_50069_.m_49966_(), false));
        int atDefault = litterFalls(ground, 80, 1600), atHalf = litterFalls(ground, 40, 1600);
        assertTrue(atDefault >= 65 && atDefault <= 135, "about one in 16 ticks at 80: " + atDefault);
        assertTrue(atHalf >= 25 && atHalf <= 75, "about one in 32 ticks at 40: " + atHalf);
        assertEquals(0, litterFalls(ground, 0, 400), "speed 0 stops leaf fall");
        assertTrue(world.state(ground.m_6630_(6)).m_60713_(Blocks.f_50050_), "the leaves stay");
    }

    private int growthSteps(BlockState soil, BlockPos pos, int ticks) {
        world.set(pos.m_7495_(), soil);
        CropBlock wheat = (CropBlock) Blocks.f_50092_;
        world.set(pos, wheat.m_52289_(0));
        RandomSource random = RandomSource.m_216335_(4);
        int steps = 0;
        for (int i = 0; i < ticks; i++) {
            int before = world.state(pos).m_61143_(CropBlock.f_52244_);
            randomTick(pos, random);
            int after = world.state(pos).m_61143_(CropBlock.f_52244_);
            steps += after - before;
            if (after == 7) world.set(pos, wheat.m_52289_(0));
        }
        return steps;
    }

    @Test
    void cropsOnNutrientFarmlandGetAnExtraRandomTick() {
        int plain = growthSteps(Blocks.f_50093_.m_49966_().m_61124_(FarmBlock.f_53243_, 7), new BlockPos(320, 64, 0), 400);
        int nutrient = growthSteps(LeafLitterContent.FARMLAND.get().m_49966_(), new BlockPos(330, 64, 0), 400);
        assertTrue(plain > 50 && nutrient > plain * 3 / 2, "plain " + plain + ", nutrient " + nutrient);
    }

    @Test
    void harvestingAMatureCropTurnsNutrientFarmlandBack() {
        BlockPos pos = new BlockPos(340, 64, 0);
        world.set(pos.m_7495_(), LeafLitterContent.FARMLAND.get().m_49966_());
        world.set(pos, ((CropBlock) Blocks.f_50092_).m_52289_(7));
        breakAndNotify(pos);
        BlockState soil = world.state(pos.m_7495_());
        assertTrue(soil.m_60713_(Blocks.f_50093_) && soil.m_61143_(FarmBlock.f_53243_) == 7, "plain wet farmland: " + soil);
    }

    @Test
    void onlyMatureHarvestsAndPickedFruitUseUpTheSoil() {
        BlockPos young = new BlockPos(350, 64, 0);
        world.set(young.m_7495_(), LeafLitterContent.FARMLAND.get().m_49966_());
        world.set(young, ((CropBlock) Blocks.f_50092_).m_52289_(5));
        breakAndNotify(young);
        assertTrue(world.state(young.m_7495_()).m_60713_(LeafLitterContent.FARMLAND.get()), "a young crop leaves the soil fertile");
        // A melon is picked: the stem bent toward it uses up its own soil.
        BlockPos melon = new BlockPos(360, 64, 0), stem = melon.m_122024_();
        world.set(stem.m_7495_(), LeafLitterContent.FARMLAND.get().m_49966_());
        world.set(stem, Blocks.f_50188_.m_49966_().m_61124_(AttachedStemBlock.f_48830_, Direction.EAST));
        world.set(melon.m_7495_(), Blocks.f_50493_.m_49966_());
        world.set(melon, Blocks.f_50186_.m_49966_());
        breakAndNotify(melon);
        assertTrue(world.state(stem.m_7495_()).m_60713_(Blocks.f_50093_), "the melon's stem soil reverts");
    }

    @Test
    void pandasTakeBambooNodesShootsAndRuozhuAsBamboo() {
        ItemStack node = new ItemStack(BambooContent.NODE.get()), shoot = new ItemStack(BambooContent.SHOOT.get());
        // Panda.isFood and the tempt goal ask for bamboo; the breed goal looks for bamboo blocks.
        assertTrue(BambooPandaCompat.matchesItem(node, Items.f_41911_) && BambooPandaCompat.matchesItem(shoot, Items.f_41911_)
                && BambooPandaCompat.matchesItem(new ItemStack(Items.f_41911_), Items.f_41911_));
        Ingredient tempt = BambooPandaCompat.food(new ItemLike[] {Items.f_41911_});
        assertTrue(tempt.test(node) && tempt.test(shoot) && tempt.test(new ItemStack(Items.f_41911_)));
        BlockState ruozhu = BambooContent.RUOZHU.get().m_49966_();
        assertTrue(BambooPandaCompat.matchesBlock(ruozhu, Blocks.f_50571_) && BambooPandaCompat.matchesBlock(ruozhu, Blocks.f_50570_));
        // Other checks stay exact.
        assertFalse(BambooPandaCompat.matchesItem(node, Items.f_42526_));
        assertFalse(BambooPandaCompat.food(new ItemLike[] {Items.f_42526_}).test(node));
        assertFalse(BambooPandaCompat.matchesBlock(ruozhu, Blocks.f_50069_));
    }

    private ConfiguredFeature<?, ?> oak() {
        return world.level.m_9598_().m_175515_(Registries.f_256911_).m_7745_(new ResourceLocation("minecraft", "oak"));
    }

    private BlockPos plot(int x) {
        BlockPos base = new BlockPos(x, 64, 0);
        for (int dx = -8; dx <= 8; dx++) for (int dz = -8; dz <= 8; dz++) world.set(base.m_7918_(dx, -1, dz), Blocks.f_50440_.m_49966_());
        return base;
    }

    /** What the tree mixin does at the head of TreeFeature.place. */
    private int place(ConfiguredFeature<?, ?> feature, TreeConfiguration config, BlockPos base, long seed) {
        return VanillaTrees.place(new FeaturePlaceContext<>(Optional.of(feature), world.level, world.level.m_7726_().m_8481_(), RandomSource.m_216335_(seed), base, config));
    }

    @Test
    void aVanillaOakIsDrawnInItsGardenShapeWhileTheRuleIsOn() {
        ConfiguredFeature<?, ?> oak = oak();
        TreeConfiguration config = (TreeConfiguration) oak.f_65378_();
        BlockPos base = plot(400);
        assertEquals(1, place(oak, config, base, 11L));
        RandomSource random = RandomSource.m_216335_(11L);
        int leaves = 0;
        for (VanillaTreeShape.Cell cell : VanillaTreeShape.create("oak", config.f_68190_.m_226153_(random), false, random.m_188505_())) {
            BlockState state = world.state(base.m_7918_(cell.x(), cell.y(), cell.z()));
            if (cell.wood()) assertTrue(state.m_60713_(Blocks.f_49999_) && state.m_61143_(RotatedPillarBlock.f_55923_).name().equals(cell.axis()), "log at " + cell);
            else if (state.m_60713_(Blocks.f_50050_) && !state.m_61143_(LeavesBlock.f_54419_)) leaves++;
        }
        assertTrue(leaves > 20, "the garden crown: " + leaves);

        world.level.m_46469_().m_46170_(GardenRules.TREES).m_46246_(false, world.server);
        BlockPos off = plot(440);
        assertEquals(-1, place(oak, config, off, 11L), "left to the vanilla feature");
        assertTrue(world.state(off).m_60795_());
    }

    @Test
    void unknownConfigurationsFallBackAndBlockedTreesPlaceNothing() {
        ConfiguredFeature<?, ?> oak = oak();
        TreeConfiguration config = (TreeConfiguration) oak.f_65378_();
        TreeConfiguration copy = new TreeConfiguration.TreeConfigurationBuilder(config.f_68185_, config.f_68190_, config.f_161213_, config.f_68189_, config.f_68191_).m_68251_();
        assertEquals(-1, place(oak, copy, plot(480), 5L), "an unregistered configuration is another mod's");
        BlockPos blocked = plot(520);
        world.set(blocked.m_6630_(2), Blocks.f_50069_.m_49966_());
        assertEquals(0, place(oak, config, blocked, 5L));
        BlockPos stony = plot(560);
        world.set(stony.m_7495_(), Blocks.f_50069_.m_49966_());
        assertEquals(0, place(oak, config, stony, 5L));
        assertTrue(world.state(blocked).m_60795_() && world.state(blocked.m_7494_()).m_60795_() && world.state(stony).m_60795_(), "nothing is placed");
    }
}
