/*
 * Game tests for water lilies, lotuses and lotus leaves that grow in pond water and, for the three
 * ROOTED species, stand on a LOTUS_ROOT stem above pond soil. Each test builds its own pond
 * through WaterGardenGameTests.pond, at x-offsets 20 to 25. It then plants by real item use, soil
 * clicks, natural growth or state setting, and checks placement, stems, drops and water through
 * helper assertions. The shared helpers reset a survival fake player, count and clear nearby item
 * drops, and simulate a click on the soil cell. Passing tests print a marker line and then
 * succeed.
 */
package garden.fudu.flora;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("fudu_flora")
@PrefixGameTestTemplate(false)
public final class WaterRootGameTests {
    /**
     * Species that get a LOTUS_ROOT stem under the plant. The rooted-plant tests loop over these
     * three, and lilies are tested on their own.
     */
    private static final List<String> ROOTED = List.of("pink_lotus", "white_lotus", "lotus_leaf");

    /**
     * Returns the fake player from FakePlayerFactory, forced back to survival with the m_20260_
     * flag cleared on every call. Callers that change the mode, such as the creative harvest
     * cases, get a reset player from the next call.
     */
    static FakePlayer player(ServerLevel level) {
        FakePlayer player = FakePlayerFactory.getMinecraft(level);
        player.m_143403_(GameType.SURVIVAL);
        player.m_20260_(false);
        return player;
    }

    /**
     * Adds up the stack counts of item entities matching item inside the block box around pos
     * grown by 4. It removes every entity in that box, matching or not, so the next count starts
     * from nothing. An item that matches nothing turns the call into a plain clear.
     */
    static int drops(ServerLevel level, BlockPos pos, Item item) {
        int total = 0;
        for (ItemEntity entity : level.m_45976_(ItemEntity.class, new AABB(pos).m_82400_(4.0))) {
            if (entity.m_32055_().m_150930_(item)) total += entity.m_32055_().m_41613_();
            entity.m_146870_();
        }
        return total;
    }

    /**
     * Puts stack in the fake player's main hand and uses it on the upward face of the soil cell,
     * which sits under the stem cell below surface. It returns the item's own use-on result, so
     * callers read success and the stack count directly.
     */
    static InteractionResult soilClick(ServerLevel level, BlockPos surface, ItemStack stack) {
        FakePlayer player = player(level);
        player.m_21008_(InteractionHand.MAIN_HAND, stack);
        BlockPos soil = surface.m_6625_(2);
        // The hit point is raised half a block, so the click lands on the face named by
        // Direction.UP rather than inside the soil.
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(soil).m_82520_(0.0, 0.5, 0.0), Direction.UP, soil, false);
        return stack.m_41661_(new UseOnContext(player, InteractionHand.MAIN_HAND, hit));
    }

    /**
     * Two lily species at two water depths give four cases of ray-based item use from above. Each
     * case must place the lily, use exactly one of two items and face away from the player. A
     * final case over flowing water must be refused without using an item.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 160)
    public static void actualLilyItemUseHitsSourceWaterOverStoneOrDeepWater(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos pos = WaterGardenGameTests.pond(level, 20, 5);
        FakePlayer player = player(level);
        int count = 0;
        for (String id : List.of("pink_water_lily", "white_water_lily")) {
            for (int depth : new int[]{1, 8}) {
                // Fills depth cells under the lily position with the water block, either a single
                // cell or a column of 8.
                for (int y = 1; y <= depth; y++) level.m_7731_(pos.m_6625_(y), Blocks.f_49990_.m_49966_(), 18);
                // Caps the column with the floor block, so the ray passes through water only and
                // rests on stone.
                level.m_7731_(pos.m_6625_(depth + 1), Blocks.f_50222_.m_49966_(), 18);
                Block block = WaterGarden.BLOCKS.get(id).get();
                ItemStack stack = new ItemStack(block, 2);
                player.m_21008_(InteractionHand.MAIN_HAND, stack);
                player.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5);
                // Yaw is count times 90, so the four cases use 0, 90, 180 and 270. Each horizontal
                // facing is checked once against the player's direction.
                player.m_146922_(count * 90);
                player.m_146926_(90.0F);
                InteractionResultHolder<ItemStack> result = stack.m_41720_().m_7203_(level, player, InteractionHand.MAIN_HAND);
                helper.m_246336_(result.m_19089_().m_19077_() && level.m_8055_(pos).m_60713_(block)
                        && stack.m_41613_() == 1, "Actual water ray placement failed over stone/deep water");
                // The lily must still pass its survival check and face opposite to the player's
                // direction.
                helper.m_246336_(level.m_8055_(pos).m_60710_(level, pos)
                        && level.m_8055_(pos).m_61143_(PondFlowerBlock.FACING)
                        == player.m_6350_().m_122424_(), "Actual lily placement lost direction or support");
                // Clears the lily so the next case places into the same empty cell.
                level.m_46961_(pos, false);
                count++;
            }
        }
        // Water with liquid level 3 under the cell is not a source. The use must fail, keep both
        // items and leave the cell empty.
        level.m_7731_(pos.m_7495_(), Blocks.f_49990_.m_49966_().m_61124_(LiquidBlock.f_54688_, 3), 18);
        ItemStack stack = new ItemStack(WaterGarden.BLOCKS.get("pink_water_lily").get(), 2);
        player.m_21008_(InteractionHand.MAIN_HAND, stack);
        helper.m_246336_(!stack.m_41720_().m_7203_(level, player, InteractionHand.MAIN_HAND)
                .m_19089_().m_19077_() && stack.m_41613_() == 2
                && level.m_8055_(pos).m_60795_(), "Flowing-water ray consumed an item");
        System.out.println("FUDU_WATER_ROOT_LILY_USE_PASS real_ray_placements=" + count
                + " stone_bottom=true depth=8 flow_rejected=true");
        helper.m_177412_();
    }

    /**
     * Each rooted species is planted by a soil click. The test checks the plant, the waterlogged
     * LOTUS_ROOT stem of the matching kind, the untouched soil, an empty collision shape, zero
     * render offsets and clean removal. Five substrates are then checked to still accept a lotus.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 160)
    public static void soilClicksPlantLotusesAndLeavesWithRealSubmergedStems(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos pos = WaterGardenGameTests.pond(level, 21, 5);
        for (String id : ROOTED) {
            Block block = WaterGarden.BLOCKS.get(id).get();
            ItemStack stack = new ItemStack(block, 2);
            helper.m_246336_(soilClick(level, pos, stack).m_19077_() && stack.m_41613_() == 1
                    && level.m_8055_(pos).m_60713_(block), "Clicking submerged soil did not plant " + id);
            BlockState root = level.m_8055_(pos.m_7495_());
            helper.m_246336_(root.m_60713_(WaterGarden.LOTUS_ROOT.get())
                    && root.m_61143_(LotusRootBlock.KIND) == LotusRootBlock.kind(block)
                    && root.m_60710_(level, pos.m_7495_()) && root.m_60819_().m_76170_(),
                    "Missing rooted, water-preserving stem");
            // The soil cell must still hold the block that was clicked, and the stem's collision
            // shape must be empty so players can swim through it.
            helper.m_246336_(level.m_8055_(pos.m_6625_(2)).m_60713_(Blocks.f_50129_)
                    && root.m_60812_(level, pos.m_7495_()).m_83281_(),
                    "Plant replaced soil or blocked swimming");
            // Covers a 17 by 17 square, 289 positions, and requires the zero offset for both stem
            // and plant everywhere. The parts then line up wherever the plant stands.
            for (int x = -8; x <= 8; x++) for (int z = -8; z <= 8; z++) {
                BlockPos offsetPos = pos.m_7918_(x, 0, z);
                helper.m_246336_(root.m_60824_(level, offsetPos.m_7495_()).equals(Vec3.f_82478_)
                        && level.m_8055_(pos).m_60824_(level, offsetPos).equals(Vec3.f_82478_),
                        "Random plant offsets disconnected the lotus at " + offsetPos);
            }
            // Flower blocks also fill the cell above the plant. Leaves have no upper part.
            if (block instanceof LotusFlowerBlock) helper.m_246336_(
                    level.m_8055_(pos.m_7494_()).m_60713_(block), "Lotus lost its two above-water blocks");
            level.m_46961_(pos, false);
            // Removing the plant must turn the stem cell back into water and leave nothing above.
            helper.m_246336_(level.m_8055_(pos.m_7495_()).m_60713_(Blocks.f_49990_)
                    && level.m_8055_(pos.m_7494_()).m_60795_(), "Removing rooted plant left a stem or drained water");
        }
        // Each substrate in turn is placed in the soil cell and must take a single pink lotus. The
        // plant is removed before the next one.
        for (Block soil : List.of(Blocks.f_50493_, Blocks.f_50129_, Blocks.f_220864_, Blocks.f_49992_, Blocks.f_49994_)) {
            level.m_7731_(pos.m_6625_(2), soil.m_49966_(), 18);
            helper.m_246336_(soilClick(level, pos, new ItemStack(WaterGarden.BLOCKS.get("pink_lotus").get())).m_19077_(),
                    "A previously valid pond substrate was lost");
            level.m_46961_(pos, false);
        }
        System.out.println("FUDU_WATER_ROOT_SOIL_USE_PASS plants=3 substrates=5 real_soil_click=true roots_touch_soil=true water_preserved=true");
        helper.m_177412_();
    }

    /**
     * The test first waits, through the helper sequence, until the pond chunk's entities are
     * loaded. For each rooted species, each part (stem at dy -1, plant at 0 and, for flowers, the
     * upper block at 1) and each game mode, it plants and then breaks that part as the player. The
     * whole plant must vanish and the water must stay. Survival must drop exactly one item and
     * creative none, giving 14 cases.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 180)
    public static void breakingAnyPlantPartReturnsOnePlantAndCreativeReturnsNone(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos pos = WaterGardenGameTests.pond(level, 22, 5);
        FakePlayer player = player(level);
        helper.m_177425_()
                .m_177552_(() -> helper.m_246336_(level.m_143319_(ChunkPos.m_151388_(pos)),
                "Harvest fixture entities are not loaded yet")).m_177562_(() -> {
            drops(level, pos, Items.f_41852_); // Clears any item entities left near the pond.
            int checks = 0;
            for (String id : ROOTED) {
                Block block = WaterGarden.BLOCKS.get(id).get();
                // Flowers have three parts and leaves two, so the flower loop runs three times and
                // the leaf loop twice.
                for (int dy : block instanceof LotusFlowerBlock ? new int[]{-1, 0, 1} : new int[]{-1, 0}) {
                    for (boolean creative : new boolean[]{false, true}) {
                        helper.m_246336_(soilClick(level, pos, new ItemStack(block)).m_19077_(),
                                "Harvest fixture cannot be planted");
                        player.m_143403_(creative ? GameType.CREATIVE : GameType.SURVIVAL);
                        BlockPos partPos = pos.m_6630_(dy);
                        BlockState state = level.m_8055_(partPos);
                        // Follows the order of a player break: the block's pre-break hook, then
                        // removal without drops, then the survival-only harvest call. The harvest
                        // call gets no block entity and an empty tool, so only the block's own
                        // logic decides the drop.
                        state.m_60734_().m_5707_(level, partPos, state, player);
                        level.m_46961_(partPos, false);
                        if (!creative) state.m_60734_().m_6240_(level, player, partPos, state, null, ItemStack.f_41583_);
                        helper.m_246336_(level.m_8055_(pos).m_60795_() && level.m_8055_(pos.m_7494_()).m_60795_()
                                && level.m_8055_(pos.m_7495_()).m_60713_(Blocks.f_49990_), "Part removal left floating remains or lost source water");
                        // The local drops hides the helper of the same name from here on. The call
                        // also clears the area for the next case.
                        int drops = drops(level, pos, block.m_5456_());
                        helper.m_246336_(drops == (creative ? 0 : 1), "Part harvest duplicated/lost plant: "
                                + id + " dy=" + dy + " creative=" + creative + " drops=" + drops);
                        checks++;
                    }
                }
            }
            System.out.println("FUDU_WATER_ROOT_HARVEST_PASS cases=" + checks
                    + " entity_chunk_ready=true survival_drop=1 creative_drop=0 water_preserved=true");
        }).m_177543_();
    }

    /**
     * A rooted plant must be refused on three grounds: a stone bottom, water two cells deep, and a
     * chest filling the needed space. Each refusal must keep both items, and the last case must
     * also keep the chest's 7 items and the water in the stem cell.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 160)
    public static void rootedPlantFailurePreservesItemsWaterAndHeadroomContainers(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos pos = WaterGardenGameTests.pond(level, 23, 5);
        for (String id : ROOTED) {
            Block block = WaterGarden.BLOCKS.get(id).get();
            ItemStack stack = new ItemStack(block, 2);
            level.m_7731_(pos.m_6625_(2), Blocks.f_50069_.m_49966_(), 18);
            helper.m_246336_(!WaterGardenGameTests.place(level, pos, stack) && stack.m_41613_() == 2, "Lotus rooted into stone");
            // Turns the soil cell into water and lays dirt one cell lower. The pond is now too
            // deep for a stem to reach soil.
            level.m_7731_(pos.m_6625_(2), Blocks.f_49990_.m_49966_(), 18);
            level.m_7731_(pos.m_6625_(3), Blocks.f_50493_.m_49966_(), 18);
            helper.m_246336_(!WaterGardenGameTests.place(level, pos, stack) && stack.m_41613_() == 2, "Lotus accepted deep water");
            level.m_7731_(pos.m_6625_(2), Blocks.f_50493_.m_49966_(), 18);
            // Flowers need the cell above free, while leaves need the plant cell itself. The chest
            // blocks whichever cell the species needs.
            BlockPos blocked = block instanceof LotusFlowerBlock ? pos.m_7494_() : pos;
            level.m_7731_(blocked, Blocks.f_50087_.m_49966_(), 18);
            ChestBlockEntity chest = (ChestBlockEntity) level.m_7702_(blocked);
            // A count of 7 marks the chest, so any loss or spill shows in the later check.
            chest.m_6836_(0, new ItemStack(Items.f_42415_, 7));
            helper.m_246336_(!soilClick(level, pos, stack).m_19077_() && stack.m_41613_() == 2
                    && chest.m_8020_(0).m_41613_() == 7 && level.m_8055_(pos.m_7495_()).m_60713_(Blocks.f_49990_),
                    "Rejected soil click changed water, container or inventory");
            // Empties the blocked cell again before the next species.
            level.m_7731_(blocked, Blocks.f_50016_.m_49966_(), 18);
        }
        helper.m_177412_();
    }

    /**
     * Plants placed straight into the world without a stem, flowers as TALL with an upper half
     * above, must gain a LOTUS_ROOT stem on a scheduled tick without any change to their own
     * state. For lotus leaves, four empty-handed uses with the m_20260_ flag set must keep the
     * stem's FORM equal to the leaf's FORM after every use.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 160)
    public static void oldShallowPlantsGainStemsWithoutMovingAndLeafFormsStayConnected(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos pos = WaterGardenGameTests.pond(level, 24, 5);
        for (String id : ROOTED) {
            Block block = WaterGarden.BLOCKS.get(id).get();
            BlockState state = block.m_49966_();
            if (block instanceof LotusFlowerBlock) {
                state = state.m_61124_(LotusFlowerBlock.TALL, true);
                level.m_7731_(pos.m_7494_(), state.m_61124_(DoublePlantBlock.f_52858_, DoubleBlockHalf.UPPER), 18);
            }
            level.m_7731_(pos, state, 18);
            // Calls the tick hook directly with the level's random source, the same path a
            // scheduled tick would take.
            block.m_213897_(state, level, pos, level.f_46441_);
            helper.m_246336_(level.m_8055_(pos).equals(state) && level.m_8055_(pos.m_7495_())
                    .m_60713_(WaterGarden.LOTUS_ROOT.get()), "Old shallow plant moved or failed to gain rooted stem");
            if (block instanceof LotusLeafBlock) {
                FakePlayer leafPlayer = player(level);
                leafPlayer.m_20260_(true);
                leafPlayer.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
                for (int i = 0; i < 4; i++) {
                    BlockState leaf = level.m_8055_(pos);
                    // Each use goes through the current leaf state, read fresh, so each use starts
                    // from the form left by the last one.
                    leaf.m_60664_(level, leafPlayer, InteractionHand.MAIN_HAND,
                            new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
                    helper.m_246336_(level.m_8055_(pos.m_7495_()).m_61143_(LotusRootBlock.FORM)
                            .equals(level.m_8055_(pos).m_61143_(LotusLeafBlock.FORM)),
                            "Changing leaf form disconnected root model");
                }
            }
            level.m_46961_(pos, false);
        }
        helper.m_177412_();
    }

    /**
     * Each rooted species is grown through WaterGarden.growAt and must come with a stem. Replacing
     * its soil with stone must then remove the whole plant and restore the water in the stem cell.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 160)
    public static void naturalPlantingCreatesRootsAndRemovingSoilRemovesTheWholePlant(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos pos = WaterGardenGameTests.pond(level, 25, 5);
        for (String id : ROOTED) {
            Block block = WaterGarden.BLOCKS.get(id).get();
            helper.m_246336_(WaterGarden.growAt(level, pos, block, true)
                    && level.m_8055_(pos.m_7495_()).m_60713_(WaterGarden.LOTUS_ROOT.get()), "Natural planting omitted root " + id);
            // Uses the same stone block that the failure test rejects as soil. Setting it with a
            // neighbour update makes the stem and plant react.
            level.m_7731_(pos.m_6625_(2), Blocks.f_50069_.m_49966_(), 3);
            helper.m_246336_(level.m_8055_(pos).m_60795_() && level.m_8055_(pos.m_7494_()).m_60795_()
                    && level.m_8055_(pos.m_7495_()).m_60713_(Blocks.f_49990_), "Invalid soil left an unrooted plant");
            // Clears the drops from the collapsed plant so they do not carry into the next
            // species.
            drops(level, pos, block.m_5456_());
            // Puts back a valid soil block before the next species is grown.
            level.m_7731_(pos.m_6625_(2), Blocks.f_50129_.m_49966_(), 3);
        }
        helper.m_177412_();
    }
}
