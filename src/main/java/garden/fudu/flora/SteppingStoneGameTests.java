/*
 * Runs Forge game tests on stepping stones, mostly the wide ones. Each test builds a pond fixture
 * with WaterGardenGameTests and places stones through the local place helper, which turns the fake
 * player to a facing first. It then checks block states, stack counts and dropped items, prints a
 * marker line and releases the fixture. Part positions come from WideSteppingStoneBlock.offset
 * with part indices 0 to count()-1, and the anchor is the placement origin. The footprint, atomic
 * placement, harvest, moss and support tests all walk those same indices. Tests that count item
 * entities first wait until entities in the origin chunk are loaded.
 */
package garden.fudu.flora;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/** Game tests for footprints, atomic placement, harvesting, moss growth, recipes and support of stepping stones. */
@GameTestHolder("fudu_flora")
@PrefixGameTestTemplate(false)
public final class SteppingStoneGameTests {

    /**
     * Looks up the registered block named after the size prefix and casts it, so a size whose
     * block is not a WideSteppingStoneBlock throws ClassCastException.
     */
    static WideSteppingStoneBlock stone(String size) {
        return (WideSteppingStoneBlock) WaterGarden.BLOCKS.get(size + "_stepping_stone").get();
    }

    /**
     * Sets the shared fake player's yaw from the facing before placing, so the stone is placed
     * with the requested direction. The boolean is whatever WaterGardenGameTests.place reports.
     */
    static boolean place(ServerLevel level, BlockPos origin, ItemStack stack, Direction facing) {
        FakePlayer player = WaterRootGameTests.player(level);
        player.m_146922_(facing.m_122435_());
        return WaterGardenGameTests.place(level, origin, stack);
    }

    /**
     * Destroys only the anchor block without drops, then passes the stone item to
     * WaterRootGameTests.drops and ignores its count. The footprint test relies on this single
     * break restoring water on every part.
     */
    static void clear(ServerLevel level, BlockPos origin, WideSteppingStoneBlock stone) {
        level.m_46961_(origin, false);
        WaterRootGameTests.drops(level, origin, stone.m_5456_());
    }

    /** Medium and large items cover their exact footprints in every horizontal direction and across chunks. */
    @GameTest(m_177046_ = "empty", m_177042_ = 180)
    public static void mediumAndLargeHaveExactSupportedFootprintsInEveryDirectionAcrossChunkBorders(
            GameTestHelper helper
    ) {
        ServerLevel level = helper.m_177100_();
        // The origin is one block below the position pond returns, shifted seven blocks east. The
        // release at the end goes back seven blocks west to the matching position.
        BlockPos origin = WaterGardenGameTests.pond(level, 30, 12).m_7495_().m_122030_(7);
        int placed = 0;
        // Two sizes times four horizontal facings give eight placements, each cleared before the
        // next one at the same origin.
        for (String size : List.of("medium", "large")) {
            for (Direction facing : Direction.Plane.HORIZONTAL) {
                WideSteppingStoneBlock stone = stone(size);
                // Two items, so a successful placement that leaves a count of 1 shows exactly one
                // stone was used.
                ItemStack stack = new ItemStack(stone, 2);
                helper.m_246336_(
                        place(level, origin, stack, facing) && stack.m_41613_() == 1,
                        "Wide stone placement failed"
                );
                Set<BlockPos> positions = new HashSet<>();
                // Each part index maps to one position. That part must be a member for this
                // facing, waterlogged with a source fluid, and resolve its anchor back to origin.
                for (int i = 0; i < stone.count(); i++) {
                    BlockPos pos = WideSteppingStoneBlock.offset(origin, i, facing);
                    positions.add(pos);
                    BlockState state = level.m_8055_(pos);
                    helper.m_246336_(
                            stone.member(state, i, facing)
                                    && state.m_61143_(WideSteppingStoneBlock.WATERLOGGED)
                                    && state.m_60819_().m_76170_()
                                    && stone.anchor(state, pos).equals(origin),
                            "Footprint, direction or source water incorrect"
                    );
                    // Every part's shape bounds must reach from the block floor (0.0) to a
                    // full-height top (1.0).
                    helper.m_246336_(
                            state.m_60808_(level, pos).m_83215_().f_82289_ == 0.0
                                    && state.m_60808_(level, pos).m_83215_().f_82292_ == 1.0,
                            "Wide stone lacks bed contact or level surface"
                    );
                }
                // A distinct set of positions equal to count() shows that no two indices share a
                // tile. Medium expects 4 and large expects 6.
                helper.m_246336_(
                        positions.size() == stone.count() && stone.count() == (size.equals("medium") ? 4 : 6),
                        "Wrong occupied size"
                );
                clear(level, origin, stone);
                // Only the anchor was broken, so water on every other tile shows the whole stone
                // came down together.
                for (BlockPos pos : positions) {
                    helper.m_246336_(
                            level.m_8055_(pos).m_60713_(Blocks.f_49990_),
                            "Whole-stone cleanup lost water"
                    );
                }
                placed++;
            }
        }
        System.out.println(
                "FUDU_STEPPING_FOOTPRINT_PASS placements=" + placed
                        + " medium=2x2 large=2x3 directions=4 chunk_border=true"
        );
        WaterGardenGameTests.release(level, origin.m_122025_(7));
        helper.m_177412_();
    }

    /** Cancels every wide stepping-stone multi-place event and counts how many it saw. */
    private static class CancelPlacement {
        int seen;

        @SubscribeEvent
        public void placed(BlockEvent.EntityMultiPlaceEvent event) {
            // Events for other blocks pass through untouched.
            if (event.getPlacedBlock().m_60734_() instanceof WideSteppingStoneBlock) {
                seen++;
                event.setCanceled(true);
            }
        }
    }

    /**
     * Placement must be all or nothing. A blocked, unsupported or non-source tile, or a cancelled
     * Forge event, must leave the stack, the blocks and the water unchanged.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 180)
    public static void fullFootprintValidationAndCancelledPlacementNeverLeavePartsOrConsumeItems(
            GameTestHelper helper
    ) {
        ServerLevel level = helper.m_177100_();
        BlockPos origin = WaterGardenGameTests.pond(level, 31, 7).m_7495_();
        for (String size : List.of("medium", "large")) {
            WideSteppingStoneBlock stone = stone(size);
            // The last part index is the farthest tile, which the obstacle, foundation and
            // flowing-water checks each target in turn.
            BlockPos far = WideSteppingStoneBlock.offset(origin, stone.count() - 1, Direction.SOUTH);
            // Three items, so any consumption by a failed attempt shows up as a count below 3.
            ItemStack stack = new ItemStack(stone, 3);
            // A chest holding seven items blocks the far tile. The failed placement must not touch
            // the chest contents or the water at origin.
            level.m_7731_(far, Blocks.f_50087_.m_49966_(), 2);
            ChestBlockEntity chest = (ChestBlockEntity) level.m_7702_(far);
            chest.m_6836_(0, new ItemStack(Items.f_42415_, 7));
            helper.m_246336_(
                    !place(level, origin, stack, Direction.SOUTH)
                            && stack.m_41613_() == 3
                            && chest.m_8020_(0).m_41613_() == 7
                            && level.m_8055_(origin).m_60713_(Blocks.f_49990_),
                    "Obstacle validation changed blocks or inventory"
            );
            // The far tile becomes water again, but the block under it is also water, leaving that
            // part without a foundation.
            level.m_7731_(far, Blocks.f_49990_.m_49966_(), 2);
            level.m_7731_(far.m_7495_(), Blocks.f_49990_.m_49966_(), 2);
            helper.m_246336_(
                    !place(level, origin, stack, Direction.SOUTH) && stack.m_41613_() == 3,
                    "Part of a large stone floats without a foundation"
            );
            level.m_7731_(far.m_7495_(), Blocks.f_50129_.m_49966_(), 2);
            // The foundation comes back, but the far tile now holds water at fluid level 2, which
            // is not a source, so placement must still be refused.
            level.m_7731_(
                    far,
                    Blocks.f_49990_.m_49966_().m_61124_(LiquidBlock.f_54688_, 2),
                    2
            );
            helper.m_246336_(
                    !place(level, origin, stack, Direction.SOUTH) && stack.m_41613_() == 3,
                    "Flowing water became a free source"
            );
            level.m_7731_(far, Blocks.f_49990_.m_49966_(), 2);

            CancelPlacement cancel = new CancelPlacement();
            // With every check passing, the only reason left to fail is the listener cancelling
            // the event. seen == 1 shows the event fired exactly once for the whole stone.
            MinecraftForge.EVENT_BUS.register(cancel);
            try {
                helper.m_246336_(
                        !place(level, origin, stack, Direction.SOUTH)
                                && cancel.seen == 1
                                && stack.m_41613_() == 3,
                        "Cancelled placement consumed the item"
                );
            } finally {
                // Unregistering in finally keeps the listener from cancelling placements in later
                // tests, even when the assertion throws.
                MinecraftForge.EVENT_BUS.unregister(cancel);
            }
            // No tile may keep a fragment of the cancelled stone, and none may lose its water.
            for (int i = 0; i < stone.count(); i++) {
                helper.m_246336_(
                        level.m_8055_(WideSteppingStoneBlock.offset(origin, i, Direction.SOUTH))
                                .m_60713_(Blocks.f_49990_),
                        "Cancelled placement left fragments or lost water"
                );
            }
        }
        System.out.println(
                "FUDU_STEPPING_ATOMIC_PASS obstacles=true supports=true flow_rejected=true forge_cancel_rollback=true"
        );
        WaterGardenGameTests.release(level, origin);
        helper.m_177412_();
    }

    /** Breaking any part in survival drops one stone that keeps its moss; creative drops nothing. */
    @GameTest(m_177046_ = "empty", m_177042_ = 180)
    public static void everyPartHarvestsOneMossyStoneWhileCreativeHarvestsNone(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos origin = WaterGardenGameTests.pond(level, 32, 7).m_7495_();
        // The sequence first waits until entities in the origin chunk are loaded, so the dropped
        // item entities counted below actually exist in the level.
        helper.m_177425_()
                .m_177552_(() -> helper.m_246336_(
                        level.m_143319_(ChunkPos.m_151388_(origin)),
                        "Stepping-stone entities not ready"
                ))
                .m_177562_(() -> {
                    WaterRootGameTests.drops(level, origin, Items.f_41852_);
                    int cases = 0;
                    // Medium has 4 parts and large has 6, each tried in survival and creative
                    // mode, giving 20 cases in total.
                    for (String size : List.of("medium", "large")) {
                        WideSteppingStoneBlock stone = stone(size);
                        for (int part = 0; part < stone.count(); part++) {
                            for (boolean creative : new boolean[] {false, true}) {
                                ItemStack stack = new ItemStack(stone);
                                // Moss is written as the string "2" under BlockStateTag, the form
                                // that SteppingStoneMoss.fromItem parses.
                                stack.m_41698_("BlockStateTag")
                                        .m_128359_("moss", "2");
                                helper.m_246336_(
                                        place(level, origin, stack, Direction.SOUTH),
                                        "Harvest fixture failed"
                                );
                                BlockPos pos = WideSteppingStoneBlock.offset(origin, part, Direction.SOUTH);
                                BlockState state = level.m_8055_(pos);
                                // The placed part must show moss 2, so the stage is carried from
                                // item to block.
                                helper.m_246336_(
                                        state.m_61143_(WideSteppingStoneBlock.MOSS) == 2,
                                        "Item lost preserved moss"
                                );
                                FakePlayer player = WaterRootGameTests.player(level);
                                player.m_143403_(creative ? GameType.CREATIVE : GameType.SURVIVAL);
                                ItemStack tool = new ItemStack(Items.f_42385_);
                                player.m_21008_(InteractionHand.MAIN_HAND, tool);
                                // Simulates a player break: the pre-destroy hook runs, the block
                                // is removed without drops, and only survival also runs the
                                // harvest call. In creative, any drop would have to come from the
                                // pre-destroy hook or from the break itself.
                                stone.m_5707_(level, pos, state, player);
                                level.m_46961_(pos, false);
                                if (!creative) {
                                    stone.m_6240_(level, player, pos, state, null, tool);
                                }
                                int drops = 0;
                                // Sums the stone items found within five blocks of origin and
                                // checks each one for moss stage 2.
                                for (ItemEntity entity : level.m_45976_(
                                        ItemEntity.class,
                                        new AABB(origin).m_82400_(5.0)
                                )) {
                                    if (entity.m_32055_().m_150930_(stone.m_5456_())) {
                                        drops += entity.m_32055_().m_41613_();
                                        helper.m_246336_(
                                                SteppingStoneMoss.fromItem(entity.m_32055_()) == 2,
                                                "Harvest lost moss stage"
                                        );
                                    }
                                    // Every entity in the box is discarded, stone or not, so the
                                    // next case starts with no leftover items.
                                    entity.m_146870_();
                                }
                                // Breaking any single part must yield one whole stone in survival
                                // and none in creative. Breaking part 3 of a large stone in
                                // survival, for example, must give exactly one item, not six.
                                helper.m_246336_(
                                        drops == (creative ? 0 : 1),
                                        "Wrong whole-stone drop count: " + drops
                                );
                                for (int i = 0; i < stone.count(); i++) {
                                    helper.m_246336_(
                                            level.m_8055_(
                                                    WideSteppingStoneBlock.offset(origin, i, Direction.SOUTH)
                                            ).m_60713_(Blocks.f_49990_),
                                            "Harvest left partial stone or drained water"
                                    );
                                }
                                cases++;
                            }
                        }
                    }
                    System.out.println(
                            "FUDU_STEPPING_HARVEST_PASS cases=" + cases
                                    + " survival=1 creative=0 moss_retained=true water_retained=true"
                    );
                    WaterGardenGameTests.release(level, origin);
                })
                .m_177543_();
    }

    /** A small stone grows moss only next to water and keeps its stage when collected and replaced. */
    @GameTest(m_177046_ = "empty", m_177042_ = 180)
    public static void smallStoneMossNeedsWaterAndPreservesItsStageWhenCollected(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos origin = WaterGardenGameTests.pond(level, 33, 7).m_7495_();
        // Sets the 13 by 13 layer around origin to air, clearing any water next to the stone.
        for (BlockPos pos : BlockPos.m_121940_(origin.m_7918_(-6, 0, -6), origin.m_7918_(6, 0, 6))) {
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 18);
        }
        MossySteppingStoneBlock stone =
                (MossySteppingStoneBlock) WaterGarden.BLOCKS.get("pond_stepping_stone").get();
        helper.m_246336_(
                WaterGardenGameTests.place(level, origin, new ItemStack(stone)),
                "Dry small stone failed"
        );
        // A fixed seed makes the random-tick sequence repeatable, so the dry and wet results do
        // not vary between runs.
        RandomSource random = RandomSource.m_216335_(31L);
        // A thousand random ticks with no water beside the stone must leave moss at 0.
        for (int i = 0; i < 1000; i++) {
            stone.m_213898_(level.m_8055_(origin), level, origin, random);
        }
        helper.m_246336_(
                level.m_8055_(origin).m_61143_(MossySteppingStoneBlock.MOSS) == 0,
                "Dry stone grew moss"
        );
        // Putting water east of the stone makes it wet, after which ticking stops early once moss
        // reaches 3, or after 1000 ticks.
        level.m_7731_(origin.m_122029_(), Blocks.f_49990_.m_49966_(), 2);
        for (int i = 0; i < 1000 && level.m_8055_(origin)
                .m_61143_(MossySteppingStoneBlock.MOSS) < 3; i++) {
            stone.m_213898_(level.m_8055_(origin), level, origin, random);
        }
        helper.m_246336_(
                level.m_8055_(origin).m_61143_(MossySteppingStoneBlock.MOSS) == 3,
                "Wet small stone never grew moss"
        );
        // Drops are computed with no entity and a tool item. Exactly one stack with moss 3 shows
        // the stage survives collection.
        List<ItemStack> drops = Block.m_49874_(
                level.m_8055_(origin),
                level,
                origin,
                null,
                null,
                new ItemStack(Items.f_42385_)
        );
        helper.m_246336_(
                drops.size() == 1 && SteppingStoneMoss.fromItem(drops.get(0)) == 3,
                "Small-stone moss is not recoverable"
        );
        // The block is removed without drops, then the collected stack is placed again and must
        // restore moss 3.
        level.m_46961_(origin, false);
        helper.m_246336_(
                WaterGardenGameTests.place(level, origin, drops.get(0))
                        && level.m_8055_(origin).m_61143_(MossySteppingStoneBlock.MOSS) == 3,
                "Small stone lost moss on replant"
        );
        System.out.println(
                "FUDU_STEPPING_SMALL_MOSS_PASS stages=3 dry_pauses=true wet_grows=true item_roundtrip=true"
        );
        WaterGardenGameTests.release(level, origin);
        helper.m_177412_();
    }

    /** Moss belongs to the whole wide stone and only the anchor's tick advances it. */
    @GameTest(m_177046_ = "empty", m_177042_ = 200)
    public static void wideStonesGrowMossAsOneObjectAndDryNonAnchorTilesCannotSpeedItUp(
            GameTestHelper helper
    ) {
        ServerLevel level = helper.m_177100_();
        BlockPos origin = WaterGardenGameTests.pond(level, 34, 8).m_7495_();
        RandomSource random = RandomSource.m_216335_(17L);
        for (String size : List.of("medium", "large")) {
            // Clears the layer around origin again for each size, so the water added for medium
            // does not carry over to large.
            for (BlockPos pos : BlockPos.m_121940_(origin.m_7918_(-6, 0, -6), origin.m_7918_(6, 0, 6))) {
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 18);
            }
            WideSteppingStoneBlock stone = stone(size);
            helper.m_246336_(
                    place(level, origin, new ItemStack(stone), Direction.SOUTH),
                    "Dry wide fixture failed"
            );
            // With no water, 400 anchor ticks must leave the stone at moss 0.
            for (int i = 0; i < 400; i++) {
                stone.m_213898_(level.m_8055_(origin), level, origin, random);
            }
            helper.m_246336_(
                    level.m_8055_(origin).m_61143_(WideSteppingStoneBlock.MOSS) == 0,
                    "Dry wide stone grew moss"
            );

            // The wet block is one tile south of the last part, so only that far part touches
            // water.
            BlockPos wet = WideSteppingStoneBlock.offset(origin, stone.count() - 1, Direction.SOUTH)
                    .m_122019_();
            level.m_7731_(wet, Blocks.f_49990_.m_49966_(), 2);
            // Ticking only the non-anchor parts (indices from 1), a hundred times each, must not
            // advance moss. Growth is rolled on the anchor alone, so more tiles mean no extra
            // rolls.
            for (int n = 0; n < 100; n++) {
                for (int i = 1; i < stone.count(); i++) {
                    BlockPos pos = WideSteppingStoneBlock.offset(origin, i, Direction.SOUTH);
                    stone.m_213898_(level.m_8055_(pos), level, pos, random);
                }
            }
            helper.m_246336_(
                    level.m_8055_(origin).m_61143_(WideSteppingStoneBlock.MOSS) == 0,
                    "Each tile accelerates moss growth"
            );

            Set<Integer> stages = new HashSet<>();
            // Ticks the anchor until stages 0 to 3 have all been seen, or for 1000 ticks. Before
            // each tick, every part must show the anchor's stage.
            for (int n = 0; n < 1000 && stages.size() < 4; n++) {
                // The state is read before the tick, so the stage reached by one tick is recorded
                // on the next pass.
                BlockState state = level.m_8055_(origin);
                stages.add(state.m_61143_(WideSteppingStoneBlock.MOSS));
                for (int i = 0; i < stone.count(); i++) {
                    helper.m_246336_(
                            level.m_8055_(WideSteppingStoneBlock.offset(origin, i, Direction.SOUTH))
                                    .m_61143_(WideSteppingStoneBlock.MOSS)
                                    .equals(state.m_61143_(WideSteppingStoneBlock.MOSS)),
                            "Moss tiles became unsynchronized"
                    );
                }
                stone.m_213898_(state, level, origin, random);
            }
            // Four distinct stages means moss went through 0, 1, 2 and 3.
            helper.m_246336_(stages.size() == 4, "Moss skipped a stage or never matured");

            // Removing the water makes the stone dry again. Forty more ticks must keep moss at 3
            // rather than lower it.
            level.m_7731_(wet, Blocks.f_50016_.m_49966_(), 2);
            for (int n = 0; n < 40; n++) {
                stone.m_213898_(level.m_8055_(origin), level, origin, random);
            }
            helper.m_246336_(
                    level.m_8055_(origin).m_61143_(WideSteppingStoneBlock.MOSS) == 3,
                    "Dry conditions erased existing moss"
            );
            clear(level, origin, stone);
        }
        System.out.println(
                "FUDU_STEPPING_WIDE_MOSS_PASS stages=0..3 group_synchronized=true"
                        + " one_growth_roll_per_stone=true dry_pauses=true"
        );
        WaterGardenGameTests.release(level, origin);
        helper.m_177412_();
    }

    /**
     * Checks that a 2-wide shape of small stones crafts one medium stone (2 rows) or one large
     * stone (3 rows), and that both sizes carry the tag that the assertion message calls the
     * pickaxe tag.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 180)
    public static void survivalRecipesUseExactlyFourOrSixSmallStonesAndTagsIncludeBothSizes(
            GameTestHelper helper
    ) {
        ServerLevel level = helper.m_177100_();
        FakePlayer player = WaterRootGameTests.player(level);
        // The row count starts at 2 for medium and goes up to 3 for large.
        int length = 2;
        for (String size : List.of("medium", "large")) {
            CraftingMenu menu = new CraftingMenu(
                    0,
                    player.m_150109_(),
                    ContainerLevelAccess.m_39289_(level, helper.m_177449_(BlockPos.f_121853_))
            );
            TransientCraftingContainer grid = new TransientCraftingContainer(menu, 3, 3);
            // Slots are filled as z*3+x in the 3x3 grid, in the left two columns. That gives slots
            // 0,1,3,4 for medium and 0,1,3,4,6,7 for large.
            for (int z = 0; z < length; z++) {
                for (int x = 0; x < 2; x++) {
                    grid.m_6836_(
                            z * 3 + x,
                            new ItemStack((ItemLike) WaterGarden.BLOCKS.get("pond_stepping_stone").get())
                    );
                }
            }
            // orElseThrow fails the test when no crafting recipe matches the grid.
            ItemStack result = level.m_7465_()
                    .m_44015_(RecipeType.f_44107_, grid, level)
                    .orElseThrow()
                    .m_5874_(grid, level.m_9598_());
            helper.m_246336_(
                    result.m_150930_(stone(size).m_5456_()) && result.m_41613_() == 1,
                    "Wide-stone survival recipe missing"
            );
            helper.m_246336_(
                    stone(size).m_49966_().m_204336_(BlockTags.f_144282_),
                    "Pickaxe tag missing"
            );
            length++;
        }
        helper.m_177412_();
    }

    /**
     * Removing the foundation under any part must turn the whole stone back into water and drop
     * exactly one item. An orphaned part on its own must clear itself without dropping anything.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 180)
    public static void removingAnyFoundationDismantlesTheWholeStoneOnce(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos origin = WaterGardenGameTests.pond(level, 35, 8).m_7495_();
        WideSteppingStoneBlock stone = stone("large");
        helper.m_177425_()
                .m_177552_(() -> helper.m_246336_(
                        level.m_143319_(ChunkPos.m_151388_(origin)),
                        "Support fixture not ready"
                ))
                .m_177562_(() -> {
                    WaterRootGameTests.drops(level, origin, Items.f_41852_);
                    helper.m_246336_(
                            place(level, origin, new ItemStack(stone), Direction.SOUTH),
                            "Support fixture failed"
                    );
                    // Part index 5 is the last part of the large stone. Water is set under it with
                    // flag 3, so its neighbours are updated as the support disappears.
                    BlockPos far = WideSteppingStoneBlock.offset(origin, 5, Direction.SOUTH);
                    level.m_7731_(far.m_7495_(), Blocks.f_49990_.m_49966_(), 3);
                })
                .m_177544_(10)
                .m_177562_(() -> {
                    for (int i = 0; i < stone.count(); i++) {
                        helper.m_246336_(
                                level.m_8055_(
                                        WideSteppingStoneBlock.offset(origin, i, Direction.SOUTH)
                                ).m_60713_(Blocks.f_49990_),
                                "Unsupported wide stone is floating or lost source"
                        );
                    }
                    // Exactly one item shows the stone was neither duplicated by its six parts nor
                    // lost.
                    helper.m_246336_(
                            WaterRootGameTests.drops(level, origin, stone.m_5456_()) == 1,
                            "Support failure duplicated or lost the stone"
                    );
                    // A lone waterlogged part 1 placed at origin has no anchor or other parts to
                    // belong to.
                    BlockState orphan = stone.m_49966_()
                            .m_61124_(WideSteppingStoneBlock.PART, 1)
                            .m_61124_(WideSteppingStoneBlock.WATERLOGGED, true);
                    level.m_7731_(origin, orphan, 18);
                    // A scheduled tick on the orphan must turn it back into water without adding
                    // any item.
                    stone.m_213897_(orphan, level, origin, level.f_46441_);
                    helper.m_246336_(
                            level.m_8055_(origin).m_60713_(Blocks.f_49990_)
                                    && WaterRootGameTests.drops(level, origin, stone.m_5456_()) == 0,
                            "Orphan cleanup creates extra items"
                    );
                    System.out.println(
                            "FUDU_STEPPING_SUPPORT_PASS whole_stone_cleanup=true one_drop=true orphan_no_duplication=true"
                    );
                    WaterGardenGameTests.release(level, origin);
                })
                .m_177543_();
    }
}
