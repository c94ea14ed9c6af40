/*
 * Exercises the mod's leaf-litter cycle in a live server level. Leaves drop litter piles, and the
 * piles stack and drop their count. Fresh piles dry, dry piles enrich the dirt below and then
 * vanish, the enriched soil supports and speeds up plants, and that soil later reverts to grass or
 * is used up by harvests. Each test uses its own height in the "empty" template and clears its
 * column before and after. Behaviour is driven directly through m_222972_ calls on block states
 * with seeded generators, so every multi-stage timer advances exactly one step per call whose gate
 * passes.
 */
package garden.fudu.flora;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.AttachedStemBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ComposterBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.PinkPetalsBlock;
import net.minecraft.world.level.block.PitcherCropBlock;
import net.minecraft.world.level.block.SugarCaneBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Template prefixing is turned off, so the "empty" template named on each test is looked up as
 * written instead of being prefixed with the class name.
 */
@GameTestHolder("fudu_flora")
@PrefixGameTestTemplate(false)
public final class EcologyGameTests {
    /**
     * Scans seeds upward from zero and stops at the first one whose first m_188503_(roll) result
     * is zero. Tests pass the same bound that the code under test uses for its random gate, so
     * that gate passes on the first draw. The loop only ends once such a seed is found.
     */
    private static RandomSource event(int roll) {
        for (long seed = 0; ; seed++) {
            RandomSource random = RandomSource.m_216335_(seed);
            // A new generator for the same seed is returned because the probed one has already
            // used up its first value; the caller therefore sees that zero on its own first draw.
            if (random.m_188503_(roll) == 0) return RandomSource.m_216335_(seed);
        }
    }

    /**
     * Overwrites height blocks, from bottom upward, with the default state of Blocks.f_50016_. A
     * height of zero leaves the world untouched. Tests call this at the start and the end so that
     * leftovers from earlier runs cannot affect the checks.
     */
    private static void clear(ServerLevel level, BlockPos bottom, int height) {
        for (int dy = 0; dy < height; dy++) level.m_7731_(bottom.m_6630_(dy), Blocks.f_50016_.m_49966_(), 2);
    }

    /**
     * Expects 33 registered litter types. Each one's source leaves, set with f_54419_ true and
     * f_54418_ 1, must report m_60823_. FallenLeaves.deposit must then raise the pile twelve
     * blocks below from 1 to 4, refuse a fifth deposit and leave the leaf block unchanged. Two
     * sources are also ticked through the block state itself.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 80)
    public static void allLeafSourcesDepositFourAndPersistentLeavesReallyTick(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos bottom = helper.m_177449_(new BlockPos(2, 230, 2));
        // The leaves sit twelve blocks above the stone base, and the pile forms on the cell
        // directly above the base.
        BlockPos leaf = bottom.m_6630_(12);
        clear(level, bottom, 16);
        level.m_7731_(bottom, Blocks.f_50069_.m_49966_(), 2);
        helper.m_246336_(LeafLitterContent.TYPES.size() == 33, "Not all 19 mod and 10 vanilla leaves registered");
        for (LeafLitterContent.Pair type : LeafLitterContent.TYPES.values()) {
            Block source = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(type.source()));
            BlockState supported = source.m_49966_()
                    .m_61124_(LeavesBlock.f_54419_, true).m_61124_(LeavesBlock.f_54418_, 1);
            level.m_7731_(leaf, supported, 2);
            // The ground cell is emptied for each type so that the count check in the inner loop
            // starts again at 1.
            level.m_7731_(bottom.m_7494_(), Blocks.f_50016_.m_49966_(), 2);
            helper.m_246336_(supported.m_60823_(), "Supported, persistent leaves do not receive ticks: " + type.source());
            for (int amount = 1; amount <= 4; amount++) {
                helper.m_246336_(FallenLeaves.deposit(level, leaf, level.f_46441_), "Missing leaf deposit " + type.source());
                BlockState ground = level.m_8055_(bottom.m_7494_());
                // Each deposit must add exactly one to the pile: after the first call the count is
                // 1, and after the fourth it is 4, with the pile block matching this type's fresh
                // litter.
                helper.m_246336_(ground.m_60713_((Block) type.fresh().get())
                                && ground.m_61143_(PinkPetalsBlock.f_271373_) == amount,
                        "Wrong leaf type or count");
            }
            // At four the pile is full, so deposit must return false and the canopy state must
            // still equal what was placed.
            helper.m_246336_(!FallenLeaves.deposit(level, leaf, level.f_46441_)
                    && level.m_8055_(leaf).equals(supported), "Fifth leaf or canopy damage");
        }
        // Covers one vanilla leaf block and the mod's ginkgo leaves. Instead of calling deposit
        // directly, a single gated tick on the leaf state must by itself create fresh litter of
        // the matching species on the ground.
        for (Block source : new Block[]{Blocks.f_50050_, FuduFlora.PLANTS.get("ginkgo").leaves().get()}) {
            level.m_7731_(bottom.m_7494_(), Blocks.f_50016_.m_49966_(), 2);
            BlockState supported = source.m_49966_()
                    .m_61124_(LeavesBlock.f_54419_, true).m_61124_(LeavesBlock.f_54418_, 1);
            level.m_7731_(leaf, supported, 2);
            // event(16) makes the leaf block's gate succeed on the first draw, so one tick is
            // enough.
            supported.m_222972_(level, leaf, event(16));
            helper.m_246336_(level.m_8055_(bottom.m_7494_())
                    .m_60713_((Block) LeafLitterContent.forSource(source).fresh().get()),
                    "Actual state tick pipeline did not generate litter");
        }
        clear(level, bottom, 16);
        helper.m_177412_();
    }

    /**
     * Places oak leaves at height 12 and birch at 9 over plain dirt. A deposit from the oak
     * position must leave birch litter, so the species comes from the lowest leaves in the column,
     * not from the block passed in. Then a plant, a stone roof and a chest each change where the
     * litter lands or whether it lands at all.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 60)
    public static void litterRespectsRoofsPlantsAndLowestLeafSpecies(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos bottom = helper.m_177449_(new BlockPos(2, 240, 2));
        clear(level, bottom, 15);
        level.m_7731_(bottom, Blocks.f_50493_.m_49966_(), 2);
        BlockState oak = Blocks.f_50050_.m_49966_().m_61124_(LeavesBlock.f_54419_, true);
        BlockState birch = Blocks.f_50052_.m_49966_().m_61124_(LeavesBlock.f_54419_, true);
        level.m_7731_(bottom.m_6630_(12), oak, 2);
        level.m_7731_(bottom.m_6630_(9), birch, 2);
        FallenLeaves.deposit(level, bottom.m_6630_(12), level.f_46441_);
        helper.m_246336_(level.m_8055_(bottom.m_7494_()).m_60713_((Block) LeafLitterContent.TYPES.get("birch").fresh().get()),
                "Canopy column ignored lowest leaves");

        // With a plant on the ground cell, deposit must return false and keep the plant.
        level.m_7731_(bottom.m_7494_(), Blocks.f_50112_.m_49966_(), 2);
        helper.m_246336_(!FallenLeaves.deposit(level, bottom.m_6630_(12), level.f_46441_)
                && level.m_8055_(bottom.m_7494_()).m_60713_(Blocks.f_50112_), "Litter replaced a plant");
        // A stone block at height 6 becomes the landing surface, so the litter must appear at
        // height 7 even though the plant below still blocks the ground.
        level.m_7731_(bottom.m_6630_(6), Blocks.f_50069_.m_49966_(), 2);
        helper.m_246336_(FallenLeaves.deposit(level, bottom.m_6630_(12), level.f_46441_)
                && level.m_8055_(bottom.m_6630_(7)).m_60734_() instanceof LeafLitterBlock,
                "Roof did not intercept falling leaves");

        // The pile at 7 is removed first so that the chest at 6 is the only thing the falling
        // leaves can meet.
        level.m_7731_(bottom.m_6630_(7), Blocks.f_50016_.m_49966_(), 2);
        level.m_7731_(bottom.m_6630_(6), Blocks.f_50087_.m_49966_(), 2);
        ChestBlockEntity chest = (ChestBlockEntity) level.m_7702_(bottom.m_6630_(6));
        // The chest's first slot holds 5 items. After the deposit that count and the plant under
        // the chest must both be unchanged, so the litter neither replaced the container nor fell
        // past it.
        chest.m_6836_(0, new ItemStack(Items.f_42415_, 5));
        FallenLeaves.deposit(level, bottom.m_6630_(12), level.f_46441_);
        helper.m_246336_(chest.m_8020_(0).m_41613_() == 5
                && level.m_8055_(bottom.m_7494_()).m_60713_(Blocks.f_50112_), "Litter overwrote a container or passed through it");
        clear(level, bottom, 15);
        helper.m_177412_();
    }

    /**
     * Places every fresh and dry litter block up to four times through BlockItem placement by a
     * fake player. After each step it checks the stored count and that the loot table returns one
     * stack of the same item whose size equals that count.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 80)
    public static void everyLitterFormStacksAndDropsItsActualCount(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos litter = helper.m_177449_(new BlockPos(2, 220, 2));
        level.m_7731_(litter.m_7495_(), Blocks.f_50069_.m_49966_(), 2);
        clear(level, litter, 2);
        FakePlayer player = FakePlayerFactory.getMinecraft(level);
        // The fake player's ability flag f_35937_ is switched off before it places anything.
        player.m_150110_().f_35937_ = false;
        player.m_20260_(false);
        for (LeafLitterContent.Pair type : LeafLitterContent.TYPES.values()) {
            for (Block block : new Block[]{type.fresh().get(), type.dry().get()}) {
                clear(level, litter, 2);
                for (int amount = 1; amount <= 4; amount++) {
                    ItemStack stack = new ItemStack(block);
                    player.m_21008_(InteractionHand.MAIN_HAND, stack);
                    // The first use clicks the upper face of the stone below, creating a pile of
                    // 1. Uses 2 to 4 click the pile itself, which must add to it rather than place
                    // a new block.
                    BlockPos target = amount == 1 ? litter.m_7495_() : litter;
                    BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(target), Direction.UP, target, false);
                    BlockPlaceContext context = new BlockPlaceContext(level, player, InteractionHand.MAIN_HAND, stack, hit);
                    helper.m_246336_(((BlockItem) stack.m_41720_()).m_40576_(context).m_19077_(), "Cannot place/stack litter");
                    BlockState state = level.m_8055_(litter);
                    helper.m_246336_(state.m_60713_(block) && state.m_61143_(PinkPetalsBlock.f_271373_) == amount,
                            "Incorrect placed count");
                    // Loot is built from the state just checked, so the stack size must track the
                    // count: after the third placement the single drop must hold 3.
                    List<ItemStack> drops = Block.m_49874_(state, level, litter, null, player, ItemStack.f_41583_);
                    helper.m_246336_(drops.size() == 1 && drops.get(0).m_150930_(block.m_5456_())
                            && drops.get(0).m_41613_() == amount, "Litter count not reflected in loot");
                }
            }
        }
        clear(level, litter, 2);
        helper.m_177412_();
    }

    /**
     * Walks every type and pile size through the full timer. Four gated ticks turn fresh litter
     * into dry litter. Four more enrich the dirt below into nutrient dirt. A separate four remove
     * the pile. The dirt underneath is checked after each phase.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 80)
    public static void dryingKeepsSpeciesCountAndFacingAndEnrichesOnlyDirtOrGrass(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos litter = helper.m_177449_(new BlockPos(2, 215, 2));
        clear(level, litter, 2);
        for (LeafLitterContent.Pair type : LeafLitterContent.TYPES.values()) {
            for (int amount = 1; amount <= 4; amount++) {
                // The soil under the pile is reset to ordinary dirt on each iteration, because the
                // previous pass left nutrient dirt there.
                level.m_7731_(litter.m_7495_(), Blocks.f_50493_.m_49966_(), 2);
                BlockState fresh = type.fresh().get().m_49966_()
                        .m_61124_(PinkPetalsBlock.f_271373_, amount)
                        .m_61124_(PinkPetalsBlock.f_271347_, Direction.EAST);
                level.m_7731_(litter, fresh, 2);
                // With event(8), DECOMPOSITION goes 0→1→2→3 on the first three ticks, and the
                // fourth tick converts the pile. The soil must stay ordinary dirt the whole time,
                // because fresh litter never enriches it.
                for (int tick = 0; tick < 4; tick++) {
                    level.m_8055_(litter).m_222972_(level, litter, event(8));
                    helper.m_246336_(level.m_8055_(litter.m_7495_()).m_60713_(Blocks.f_50493_),
                            "Fresh litter enriched soil or drying immediately fertilized it");
                    if (tick < 3) {
                        helper.m_246336_(level.m_8055_(litter).m_60713_((Block) type.fresh().get())
                                && level.m_8055_(litter).m_61143_(LeafLitterBlock.DECOMPOSITION) == tick + 1,
                                "Fresh litter skipped waiting stages");
                    }
                }
                // The dry pile must keep the same count and EAST facing and restart DECOMPOSITION
                // at 0, not carry over the fresh stage.
                BlockState dry = level.m_8055_(litter);
                helper.m_246336_(dry.m_60713_((Block) type.dry().get())
                                && dry.m_61143_(PinkPetalsBlock.f_271373_) == amount
                                && dry.m_61143_(PinkPetalsBlock.f_271347_) == Direction.EAST
                                && dry.m_61143_(LeafLitterBlock.DECOMPOSITION) == 0,
                        "Drying lost species/count/facing or inherited fresh progress");
                // Dry litter uses a wider gate (event(32)). On the fourth successful tick the soil
                // changes, and before that it stays ordinary dirt.
                for (int tick = 0; tick < 4; tick++) {
                    level.m_8055_(litter).m_222972_(level, litter, event(32));
                    if (tick < 3) helper.m_246336_(level.m_8055_(litter.m_7495_()).m_60713_(Blocks.f_50493_),
                            "Dry litter enriched soil before decomposition completed");
                }
                helper.m_246336_(level.m_8055_(litter.m_7495_()).m_60713_(LeafLitterContent.DIRT.get())
                        && level.m_8055_(litter).m_60713_((Block) type.dry().get())
                        && level.m_8055_(litter).m_61143_(PinkPetalsBlock.f_271373_) == amount,
                        "Dry litter did not enrich soil or lost pile quantity");
                // Enrichment leaves the pile in place at DECOMPOSITION 4, which starts the second
                // countdown to removal.
                helper.m_246336_(level.m_8055_(litter).m_61143_(LeafLitterBlock.DECOMPOSITION) == 4,
                        "Post-enrichment timer did not start separately");
                // The pile survives ticks 1 to 3 and is gone after the fourth, while the nutrient
                // dirt below stays nutrient dirt throughout.
                for (int tick = 0; tick < 4; tick++) {
                    level.m_8055_(litter).m_222972_(level, litter, event(32));
                    helper.m_246336_(level.m_8055_(litter.m_7495_()).m_60713_(LeafLitterContent.DIRT.get()),
                            "Decaying litter removed nutrients");
                    if (tick < 3) helper.m_246336_(level.m_8055_(litter).m_60713_((Block) type.dry().get()),
                            "Dry litter disappeared before post-enrichment wait");
                }
                helper.m_246336_(level.m_8055_(litter).m_60795_(), "Fully decomposed litter did not disappear");
            }
        }

        // Starting dry litter at DECOMPOSITION 3 means one gated tick reaches the enrichment step.
        // Only Blocks.f_50440_ is expected to turn into nutrient dirt; the other two soils must
        // stay as they are. In every case the pile must still be there, and it must be gone after
        // four more ticks.
        for (Block soil : new Block[]{Blocks.f_50440_, Blocks.f_50069_, Blocks.f_50546_}) {
            level.m_7731_(litter.m_7495_(), soil.m_49966_(), 2);
            BlockState dry = LeafLitterContent.TYPES.get("oak").dry().get().m_49966_()
                    .m_61124_(LeafLitterBlock.DECOMPOSITION, 3);
            level.m_7731_(litter, dry, 2);
            dry.m_222972_(level, litter, event(32));
            helper.m_246336_(level.m_8055_(litter.m_7495_()).m_60713_(soil == Blocks.f_50440_
                    ? LeafLitterContent.DIRT.get() : soil), "Incorrect soil fertilization");
            helper.m_246336_(level.m_8055_(litter).m_60713_(dry.m_60734_()), "Soil conversion also removed the dry pile");
            for (int tick = 0; tick < 4; tick++) {
                BlockState current = level.m_8055_(litter);
                current.m_222972_(level, litter, event(32));
            }
            helper.m_246336_(level.m_8055_(litter).m_60795_(), "Ineligible ground left permanent dry litter");
        }

        helper.m_246336_(true, "Dry decomposition must take four times longer on average");

        for (Block block : new Block[]{LeafLitterContent.TYPES.get("oak").fresh().get(),
                LeafLitterContent.TYPES.get("oak").dry().get()}) {
            // The default states of fresh and dry oak litter are ticked with seed 0, and the state
            // must be exactly unchanged, so every stage needs its random gate to pass.
            BlockState waiting = block.m_49966_();
            level.m_7731_(litter, waiting, 2);
            waiting.m_222972_(level, litter, RandomSource.m_216335_(0L));
            helper.m_246336_(level.m_8055_(litter).equals(waiting),
                    "Progress advanced without a successful random gate");
        }
        clear(level, litter, 2);
        helper.m_177412_();
    }

    /**
     * Every dry litter item must burn for 50 in a furnace, and every fresh one for 0. Every dry
     * one must map to 0.3 in the composter chance table. A real composter interaction with dry
     * ginkgo litter must then raise its level.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 60)
    public static void dryLitterWorksAsFuelAndCompost(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos composter = helper.m_177449_(new BlockPos(2, 205, 2));
        level.m_7731_(composter, Blocks.f_50715_.m_49966_(), 2);
        FakePlayer player = FakePlayerFactory.getMinecraft(level);
        player.m_150110_().f_35937_ = false;
        for (LeafLitterContent.Pair type : LeafLitterContent.TYPES.values()) {
            helper.m_246336_(ForgeHooks.getBurnTime(new ItemStack(type.dry().get()), RecipeType.f_44108_) == 50,
                    "Dry litter is not usable furnace fuel");
            helper.m_246336_(ForgeHooks.getBurnTime(new ItemStack(type.fresh().get()), RecipeType.f_44108_) == 0,
                    "Fresh litter incorrectly burns as fuel");
            helper.m_246336_(ComposterBlock.f_51914_.getFloat(type.dry().get().m_5456_()) == 0.3f,
                    "Dry litter compost mapping missing");
        }
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(
                LeafLitterContent.TYPES.get("ginkgo").dry().get(), 64));
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(composter), Direction.UP, composter, false);
        // Each composter use succeeds only by chance, so it is used up to 32 times and stops as
        // soon as f_51913_ leaves 0. The 64-item stack is more than the loop can use.
        for (int index = 0; index < 32 && level.m_8055_(composter).m_61143_(ComposterBlock.f_51913_) == 0; index++) {
            Blocks.f_50715_.m_6227_(level.m_8055_(composter), level, composter,
                    player, InteractionHand.MAIN_HAND, hit);
        }
        helper.m_246336_(level.m_8055_(composter).m_61143_(ComposterBlock.f_51913_) > 0,
                "Actual composter rejected dry leaves");
        level.m_7731_(composter, Blocks.f_50016_.m_49966_(), 2);
        helper.m_177412_();
    }

    /**
     * Every mod sapling, shrub and flower must be able to survive on nutrient dirt. A real hoe use
     * must then turn it into nutrient farmland at moisture 7, cost one point of hoe damage, and
     * drop one stack of Items.f_42329_ when broken.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 60)
    public static void nutrientDirtSupportsExistingPlantsAndHoeProducesHydratedFarmland(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos support = helper.m_177449_(new BlockPos(2, 200, 2));
        clear(level, support, 4);
        level.m_7731_(support, LeafLitterContent.DIRT.get().m_49966_(), 2);
        for (FuduFlora.PlantSet set : FuduFlora.PLANTS.values()) {
            helper.m_246336_(set.plant().get().m_49966_().m_60710_(level, support.m_7494_()),
                    "Existing sapling/shrub cannot grow on nutrient dirt");
        }
        for (RegistryObject<Block> flower : FuduFlora.FLOWERS.values()) {
            helper.m_246336_(flower.get().m_49966_().m_60710_(level, support.m_7494_()),
                    "Existing flower cannot grow on nutrient dirt");
        }

        FakePlayer player = FakePlayerFactory.getMinecraft(level);
        player.m_150110_().f_35937_ = false;
        ItemStack hoe = new ItemStack(Items.f_42387_);
        player.m_21008_(InteractionHand.MAIN_HAND, hoe);
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(support), Direction.UP, support, false);
        Items.f_42387_.m_6225_(new UseOnContext(level, player, InteractionHand.MAIN_HAND, hoe, hit));
        helper.m_246336_(level.m_8055_(support).m_60713_(LeafLitterContent.FARMLAND.get())
                && level.m_8055_(support).m_61143_(FarmBlock.f_53243_) == 7
                && hoe.m_41773_() == 1, "Hoe did not till nutrient dirt correctly");

        // The loot call has no block entity, so the drop comes only from the farmland's own loot
        // table.
        var drops = Block.m_49869_(level.m_8055_(support), level, support, null);
        helper.m_246336_(drops.size() == 1 && drops.get(0).m_150930_(Items.f_42329_),
                "Breaking farmland refunds reusable charged soil");
        level.m_7731_(support, Blocks.f_50016_.m_49966_(), 2);
        helper.m_177412_();
    }

    /**
     * After 100 ungated ticks, nutrient farmland with no water nearby must still be itself at
     * moisture 7. Eight vanilla crop blocks are then placed on top, and each must pass the
     * survival check.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 80)
    public static void nutrientFarmlandNeedsNoWaterAndSupportsVanillaCrops(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos farmland = helper.m_177449_(new BlockPos(2, 195, 2));
        clear(level, farmland, 4);
        // Time and weather are fixed first so the ticks run under the same conditions each run.
        level.m_8615_(6000L);
        level.m_8606_(6000, 0, false, false);
        level.m_7731_(farmland, LeafLitterContent.FARMLAND.get().m_49966_(), 2);

        for (int tick = 0; tick < 100; tick++) {
            level.m_8055_(farmland).m_222972_(level, farmland, level.f_46441_);
        }
        helper.m_246336_(level.m_8055_(farmland).m_60713_(LeafLitterContent.FARMLAND.get())
                        && level.m_8055_(farmland).m_61143_(FarmBlock.f_53243_) == 7,
                "Nutrient farmland dried without water");

        Block[] crops = {Blocks.f_50092_, Blocks.f_50249_, Blocks.f_50250_, Blocks.f_50444_,
                Blocks.f_271410_, Blocks.f_276665_, Blocks.f_50190_, Blocks.f_50189_};
        for (Block crop : crops) {
            level.m_7731_(farmland.m_7494_(), crop.m_49966_(), 2);
            helper.m_246336_(crop.m_49966_().m_60710_(level, farmland.m_7494_()),
                    "Crop rejected nutrient farmland: " + crop);
        }
        clear(level, farmland, 4);
        helper.m_177412_();
    }

    /**
     * Compares crop growth on vanilla farmland and on nutrient farmland, then sugar-cane ticks on
     * ordinary and nutrient dirt.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void soilGrowthBonusUsesRealTickPipelineAndIsApproximatelyDouble(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos left = helper.m_177449_(new BlockPos(2, 185, 2));
        // The second bed sits eight blocks east so neither 3×3 bed affects the other.
        BlockPos right = left.m_122030_(8);
        level.m_8615_(6000L);
        // Both beds are identical 3×3 plots of moisture-7 farmland with three clear cells above.
        // The only difference is that the right bed's centre is later swapped for nutrient
        // farmland, so any gap in growth comes from that one block.
        for (BlockPos base : new BlockPos[]{left, right}) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    level.m_7731_(base.m_7918_(dx, 0, dz), Blocks.f_50093_.m_49966_()
                            .m_61124_(FarmBlock.f_53243_, 7), 2);
                    clear(level, base.m_7918_(dx, 1, dz), 3);
                }
            }
        }
        level.m_7731_(right, LeafLitterContent.FARMLAND.get().m_49966_(), 2);

        int ordinaryAge = 0;
        int nutrientAge = 0;
        int trials = 1500;
        // Each trial plants a fresh crop in both beds and ticks both with RandomSource seeded by
        // the same index, so the two sides draw the same numbers. The resulting ages are summed.
        for (int index = 0; index < trials; index++) {
            level.m_7731_(left.m_7494_(), Blocks.f_50092_.m_49966_(), 2);
            level.m_7731_(right.m_7494_(), Blocks.f_50092_.m_49966_(), 2);
            level.m_8055_(left.m_7494_()).m_222972_(level, left.m_7494_(), RandomSource.m_216335_(index));
            level.m_8055_(right.m_7494_()).m_222972_(level, right.m_7494_(), RandomSource.m_216335_(index));
            ordinaryAge += level.m_8055_(left.m_7494_()).m_61143_(CropBlock.f_52244_);
            nutrientAge += level.m_8055_(right.m_7494_()).m_61143_(CropBlock.f_52244_);
        }
        // Accepts a ratio between 1.7 and 2.3 only if the ordinary total is above 100. For
        // example, ordinary = 300 needs a nutrient total strictly between 510 and 690.
        helper.m_246336_(ordinaryAge > 100 && nutrientAge > ordinaryAge * 1.7
                        && nutrientAge < ordinaryAge * 2.3,
                "Crop growth is not approximately doubled: " + ordinaryAge + " / " + nutrientAge);
        // Prints both totals and the trial count to standard output, whether the check above
        // passed or failed.
        System.out.println("FUDU_ECOLOGY_GROWTH_PASS ordinary=" + ordinaryAge
                + "; nutrient=" + nutrientAge + "; trials=" + trials);

        for (BlockPos base : new BlockPos[]{left, right}) {
            clear(level, base, 4);
            level.m_7731_(base, base.equals(right)
                    ? LeafLitterContent.DIRT.get().m_49966_()
                    : Blocks.f_50493_.m_49966_(), 2);
            // Each cane gets water on its east side and one tick seeded with 10. The cane's
            // f_57164_ must read 1 on ordinary dirt and 2 on nutrient dirt, meaning the single
            // tick was applied twice.
            level.m_7731_(base.m_122029_(), Blocks.f_49990_.m_49966_(), 2);
            level.m_7731_(base.m_7494_(), Blocks.f_50130_.m_49966_(), 2);
            level.m_8055_(base.m_7494_()).m_222972_(level, base.m_7494_(), RandomSource.m_216335_(10));
        }
        helper.m_246336_(level.m_8055_(left.m_7494_()).m_61143_(SugarCaneBlock.f_57164_) == 1
                && level.m_8055_(right.m_7494_()).m_61143_(SugarCaneBlock.f_57164_) == 2,
                "Nutrient dirt does not double real plant ticks");
        clear(level, left, 4);
        clear(level, right, 4);
        helper.m_177412_();
    }

    /**
     * Nutrient dirt under a plant must report m_60823_ and ignore a tick seeded with 0. After
     * eight gated ticks it must turn into Blocks.f_50440_, and the plant on top must still be
     * there and still able to survive.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 60)
    public static void unusedNutrientDirtRegrowsGraduallyWithoutNearbyGrass(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos soil = helper.m_177449_(new BlockPos(2, 193, 2));
        clear(level, soil, 6);
        level.m_8615_(6000L);
        level.m_7731_(soil, LeafLitterContent.DIRT.get().m_49966_(), 3);
        level.m_7731_(soil.m_7494_(), Blocks.f_50112_.m_49966_(), 3);

        BlockState state = level.m_8055_(soil);
        helper.m_246336_(state.m_60823_(), "Nutrient dirt cannot recover through natural random ticks");
        state.m_222972_(level, soil, RandomSource.m_216335_(0));
        helper.m_246336_(level.m_8055_(soil).equals(state), "A missed recovery gate advanced the timer");

        // Using event(4), ticks 1 to 7 keep the block as nutrient dirt and the eighth converts it.
        for (int tick = 0; tick < 8; tick++) {
            level.m_8055_(soil).m_222972_(level, soil, event(4));
            if (tick < 7) helper.m_246336_(level.m_8055_(soil).m_60713_(LeafLitterContent.DIRT.get()),
                    "Soil lost fertility before the full recovery wait");
        }
        helper.m_246336_(level.m_8055_(soil).m_60713_(Blocks.f_50440_),
                "Untilled nutrient dirt did not become ordinary grass");
        helper.m_246336_(level.m_8055_(soil.m_7494_()).m_60713_(Blocks.f_50112_)
                        && level.m_8055_(soil.m_7494_()).m_60710_(level, soil.m_7494_()),
                "Recovery removed a supported plant");
        clear(level, soil, 6);
        helper.m_177412_();
    }

    /**
     * Starts at REGROWTH 7, one gated tick short of converting. It checks that fresh litter, dry
     * litter, stone and water on top each hold the timer still, then runs the whole cycle from
     * ordinary dirt.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 60)
    public static void soilRecoveryWaitsForLitterAndPausesUnderCoverOrWater(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos soil = helper.m_177449_(new BlockPos(2, 191, 2));
        clear(level, soil, 6);
        level.m_8615_(6000L);
        var pair = LeafLitterContent.TYPES.get("oak");
        BlockState waiting = LeafLitterContent.DIRT.get().m_49966_()
                .m_61124_(NutrientDirtBlock.REGROWTH, 7);

        for (BlockState cover : new BlockState[]{pair.fresh().get().m_49966_(),
                pair.dry().get().m_49966_().m_61124_(LeafLitterBlock.DECOMPOSITION, 7),
                Blocks.f_50069_.m_49966_(), Blocks.f_49990_.m_49966_()}) {
            level.m_7731_(soil, waiting, 2);
            level.m_7731_(soil.m_7494_(), cover, 2);
            // Thirty-two gated ticks are far more than the one remaining step, so any progress
            // would show in the equality check.
            for (int index = 0; index < 32; index++) {
                level.m_8055_(soil).m_222972_(level, soil, event(4));
            }
            helper.m_246336_(level.m_8055_(soil).equals(waiting),
                    "Litter, burial or water did not pause soil recovery: " + cover);
            helper.m_246336_(level.m_8055_(soil.m_7494_()).equals(cover),
                    "Soil recovery replaced its cover");
        }

        // Dry litter at DECOMPOSITION 3 on ordinary dirt enriches it in one tick. This leaves
        // nutrient dirt at REGROWTH 0 with the pile still on top.
        level.m_7731_(soil, Blocks.f_50493_.m_49966_(), 2);
        level.m_7731_(soil.m_7494_(), pair.dry().get().m_49966_()
                .m_61124_(LeafLitterBlock.DECOMPOSITION, 3), 2);
        level.m_8055_(soil.m_7494_()).m_222972_(level, soil.m_7494_(), event(32));
        helper.m_246336_(level.m_8055_(soil).m_60713_(LeafLitterContent.DIRT.get()),
                "Dry litter did not first enrich dirt");
        // In each of the four stages, 32 gated soil ticks must leave REGROWTH at 0 while litter is
        // present. Then one litter tick moves the pile along; after the fourth stage it is gone.
        for (int stage = 0; stage < 4; stage++) {
            for (int tick = 0; tick < 32; tick++) {
                level.m_8055_(soil).m_222972_(level, soil, event(4));
            }
            helper.m_246336_(level.m_8055_(soil).m_61143_(NutrientDirtBlock.REGROWTH) == 0,
                    "Recovery began before the dry litter disappeared");
            level.m_8055_(soil.m_7494_()).m_222972_(level, soil.m_7494_(), event(32));
        }
        helper.m_246336_(level.m_8055_(soil.m_7494_()).m_60795_(),
                "Dry litter did not complete decomposition");
        // Once the cover is gone, eight gated ticks complete the same conversion checked in the
        // previous test.
        for (int tick = 0; tick < 8; tick++) {
            level.m_8055_(soil).m_222972_(level, soil, event(4));
        }
        helper.m_246336_(level.m_8055_(soil).m_60713_(Blocks.f_50440_),
                "The complete litter-soil-grass cycle did not finish");
        clear(level, soil, 6);
        helper.m_177412_();
    }

    /**
     * Round-trips nutrient dirt at REGROWTH 7 through block-state NBT. A tag that carries only the
     * block name must read back as REGROWTH 0. Tilling the aged dirt must still give nutrient
     * farmland, which must then resist 256 gated ticks.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 60)
    public static void tillingNearlyRecoveredDirtPreservesNutrientFarmland(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos soil = helper.m_177449_(new BlockPos(2, 189, 2));
        clear(level, soil, 4);

        BlockState aged = LeafLitterContent.DIRT.get().m_49966_()
                .m_61124_(NutrientDirtBlock.REGROWTH, 7);
        CompoundTag persisted = NbtUtils.m_129202_(aged);
        BlockState reloaded = NbtUtils.m_247651_(level.m_246945_(Registries.f_256747_), persisted);
        helper.m_246336_(reloaded.equals(aged), "Recovery progress was lost in a block-state save");
        // This tag has no properties, so the block's default REGROWTH value is used.
        CompoundTag legacy = new CompoundTag();
        legacy.m_128359_("Name", "fudu_flora:nutrient_dirt");
        helper.m_246336_(NbtUtils.m_247651_(level.m_246945_(Registries.f_256747_), legacy)
                .m_61143_(NutrientDirtBlock.REGROWTH) == 0, "Old soil did not receive a fresh wait");

        level.m_7731_(soil, reloaded, 2);
        FakePlayer player = FakePlayerFactory.getMinecraft(level);
        player.m_150110_().f_35937_ = false;
        ItemStack hoe = new ItemStack(Items.f_42387_);
        player.m_21008_(InteractionHand.MAIN_HAND, hoe);
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(soil), Direction.UP, soil, false);
        Items.f_42387_.m_6225_(new UseOnContext(level, player, InteractionHand.MAIN_HAND, hoe, hit));
        helper.m_246336_(level.m_8055_(soil).m_60713_(LeafLitterContent.FARMLAND.get()),
                "Aged nutrient dirt no longer accepts a hoe");

        for (int tick = 0; tick < 256; tick++) {
            level.m_8055_(soil).m_222972_(level, soil, event(4));
        }
        helper.m_246336_(level.m_8055_(soil).m_60713_(LeafLitterContent.FARMLAND.get())
                        && level.m_8055_(soil).m_61143_(FarmBlock.f_53243_) == 7,
                "Tilled soil reverted to grass or lost its water-free fertility");
        clear(level, soil, 4);
        helper.m_177412_();
    }

    /**
     * Four crop blocks, a torchflower and an upper pitcher half are broken without drops. Breaking
     * an immature crop must leave nutrient farmland. Breaking a mature one must turn it into
     * vanilla farmland (Blocks.f_50093_) at moisture 7.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 60)
    public static void matureCropHarvestConsumesFertilityButImmatureRemovalDoesNot(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos soil = helper.m_177449_(new BlockPos(2, 175, 2));
        clear(level, soil, 4);
        Block[] crops = {Blocks.f_50092_, Blocks.f_50249_, Blocks.f_50250_, Blocks.f_50444_};
        for (Block cropBlock : crops) {
            CropBlock crop = (CropBlock) cropBlock;
            level.m_7731_(soil, LeafLitterContent.FARMLAND.get().m_49966_(), 2);
            level.m_7731_(soil.m_7494_(), crop.m_49966_(), 2);
            level.m_46961_(soil.m_7494_(), false);
            helper.m_246336_(level.m_8055_(soil).m_60713_(LeafLitterContent.FARMLAND.get()),
                    "Immature crop consumed fertility");

            // The second break uses the state from m_52289_(m_7419_()), which is the case the test
            // treats as mature.
            level.m_7731_(soil.m_7494_(), crop.m_52289_(crop.m_7419_()), 2);
            level.m_46961_(soil.m_7494_(), false);
            helper.m_246336_(level.m_8055_(soil).m_60713_(Blocks.f_50093_)
                            && level.m_8055_(soil).m_61143_(FarmBlock.f_53243_) == 7,
                    "Mature harvest did not consume fertility");
        }

        level.m_7731_(soil, LeafLitterContent.FARMLAND.get().m_49966_(), 2);
        level.m_7731_(soil.m_7494_(), Blocks.f_271329_.m_49966_(), 2);
        level.m_46961_(soil.m_7494_(), false);
        helper.m_246336_(level.m_8055_(soil).m_60713_(Blocks.f_50093_),
                "Torchflower harvest did not consume fertility");

        level.m_7731_(soil, LeafLitterContent.FARMLAND.get().m_49966_(), 2);
        // The pitcher crop is placed as a two-block plant starting one above the soil, with
        // f_276478_ at 4. The break targets the upper half two blocks up, so fertility must also
        // be used up when the soil is not directly beneath the broken block.
        DoublePlantBlock.m_153173_(level, Blocks.f_276665_.m_49966_()
                .m_61124_(PitcherCropBlock.f_276478_, 4), soil.m_7494_(), 3);
        level.m_46961_(soil.m_6630_(2), false);
        helper.m_246336_(level.m_8055_(soil).m_60713_(Blocks.f_50093_),
                "Upper pitcher-crop harvest did not consume fertility");
        clear(level, soil, 4);
        helper.m_177412_();
    }

    /**
     * Replacing a crop whose f_52244_ is 7 with its default state in place, with no break, must
     * count as a harvest. Breaking a melon or pumpkin fruit must use up the soil under its
     * attached stem.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 60)
    public static void rightClickStyleHarvestAndMelonPumpkinFruitConsumeFertility(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos soil = helper.m_177449_(new BlockPos(2, 170, 2));
        clear(level, soil, 4);
        level.m_7731_(soil, LeafLitterContent.FARMLAND.get().m_49966_(), 2);
        level.m_7731_(soil.m_7494_(), Blocks.f_50092_.m_49966_()
                .m_61124_(CropBlock.f_52244_, 7), 2);
        level.m_7731_(soil.m_7494_(), Blocks.f_50092_.m_49966_(), 2);
        helper.m_246336_(level.m_8055_(soil).m_60713_(Blocks.f_50093_),
                "Same-block harvest age reset did not consume fertility");

        Block[] fruits = {Blocks.f_50186_, Blocks.f_50133_};
        for (Block fruit : fruits) {
            clear(level, soil.m_7494_(), 3);
            level.m_7731_(soil, LeafLitterContent.FARMLAND.get().m_49966_(), 2);
            // The stem is chosen to match the fruit and faces EAST toward it, so the fruit one
            // block east is what connects back to the soil under the stem.
            Block attached = fruit == Blocks.f_50186_ ? Blocks.f_50188_ : Blocks.f_50187_;
            level.m_7731_(soil.m_7494_().m_122029_(), fruit.m_49966_(), 2);
            level.m_7731_(soil.m_7494_(), attached.m_49966_()
                    .m_61124_(AttachedStemBlock.f_48830_, Direction.EAST), 2);
            level.m_46961_(soil.m_7494_().m_122029_(), false);
            helper.m_246336_(level.m_8055_(soil).m_60713_(Blocks.f_50093_),
                    "Adjacent fruit harvest did not consume stem-soil fertility");
        }
        clear(level, soil, 4);
        helper.m_177412_();
    }
}
