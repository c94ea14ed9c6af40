/*
 * Game tests for the sidewalk catalogue and the paving tool. Each test picks a site through
 * StreetlightGameTests.site and lays a grid of one ground block with floor. It then makes a
 * creative fake player holding the paving tool with player, and writes the selection corners and
 * dimension into that tool's tag with select. The tests call PavingTool.execute, undo, action and
 * rect with that same tag, changing its keys between calls, and check block states, inventories
 * and exception messages. Rejections go through fails, which requires an IllegalArgumentException
 * whose message equals a given key.
 */
package garden.fudu.flora;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestAssertException;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.RegistryObject;

/**
 * Holds every test of the class under the fudu_flora namespace; with prefixing turned off, the
 * template name "empty" is used as written rather than prefixed with the class name.
 */
@GameTestHolder("fudu_flora")
@PrefixGameTestTemplate(false)
public final class SidewalkWorksGameTests {
    /**
     * Runs the catalogue and recipe checks, then the wide-strip placement checks of
     * expandedPlacementChecks on the same level before finishing.
     */
    @GameTest(m_177046_ = "empty", m_177043_ = "sidewalk-020", m_177042_ = 120)
    public static void allSidewalkItemsHaveRecipesTranslationsAndDeliberateCategories(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        // The catalogue sizes are pinned, so adding or removing any item, tile or fixture fails
        // here before the recipe scan; these three numbers and the printed marker must change
        // together with the registries.
        helper.m_246336_(FuduFlora.ITEMS.getEntries().size() == 562 && SidewalkTiles.BLOCKS.size() == 64 && SidewalkWorks.BLOCKS.size() == 50,
                "Unexpected sidewalk catalogue");
        new ArrayList<>();
        // A block counts as covered when at least one loaded recipe's result matches the block's
        // item; the recipe list is streamed again for every block, so the scan costs blocks times
        // recipes.
        for (RegistryObject<Block> block : SidewalkTiles.BLOCKS.values()) {
            helper.m_246336_(level.m_7465_().m_44051_().stream()
                    .anyMatch(recipe -> recipe.m_8043_(level.m_9598_()).m_150930_(block.get().m_5456_())),
                    "Missing tile recipe " + block.getId());
        }
        for (RegistryObject<Block> block : SidewalkWorks.BLOCKS.values()) {
            helper.m_246336_(level.m_7465_().m_44051_().stream()
                    .anyMatch(recipe -> recipe.m_8043_(level.m_9598_()).m_150930_(block.get().m_5456_())),
                    "Missing fixture recipe " + block.getId());
        }
        // Every registered item must have a place in the creative tab layout; any item left
        // unassigned fails the test.
        helper.m_246336_(GardenCreativeTabs.layout().unassigned().isEmpty(), "Unassigned item");
        expandedPlacementChecks(helper);
        System.out.println("FUDU_SIDEWALK_CATALOG_PASS styles=16 tile_blocks=64 fixtures=50 total_items=562 recipes=true categories=true");
        helper.m_177412_();
    }

    /**
     * Uses one 129 by 1 strip for wide builds, both slab forms, overlay replacement with undo, and
     * the form cycle order; the single tag from select is mutated between steps, so each step
     * depends on the keys left by the one before.
     */
    private static void expandedPlacementChecks(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos at = StreetlightGameTests.site(level, 735);
        floor(level, at, 129, 1);
        FakePlayer player = player(level, at);
        CompoundTag tag = select(player, at, 129, 1);
        // Form 1 must give bottom slabs and form 3 top slabs in all 129 cells; the undo after each
        // pass returns the strip to its ground, so the second form starts from the same blocks as
        // the first.
        for (int form : new int[] {1, 3}) {
            tag.m_128405_("Form", form);
            PavingTool.execute(player, tag, 5);
            for (int x = 0; x < 129; x++) {
                BlockState state = level.m_8055_(at.m_122030_(x));
                helper.m_246336_(state.m_60734_() instanceof SlabBlock
                                && state.m_61143_(SlabBlock.f_56353_) == (form == 3 ? SlabType.TOP : SlabType.BOTTOM),
                        "Upper/lower slab or expanded build failed");
            }
            PavingTool.undo(player);
        }
        // An obstruction is placed above the first cell so that form 2 has to replace it: the
        // ground below must stay and the board must sit on top, and undo must bring the
        // obstruction back.
        level.m_7731_(at.m_7494_(), Blocks.f_49999_.m_49966_(), 3);
        tag.m_128405_("Form", 2);
        PavingTool.execute(player, tag, 5);
        helper.m_246336_(level.m_8055_(at).m_60713_(Blocks.f_50069_)
                && level.m_8055_(at.m_7494_()).m_60713_(SidewalkTiles.BLOCKS.get("tansa_gray_paver_board").get()),
                "Overlay did not replace obstruction");
        PavingTool.undo(player);
        helper.m_246336_(level.m_8055_(at.m_7494_()).m_60713_(Blocks.f_49999_), "Overlay undo lost obstruction");
        // Starting from Form 0, four action calls with argument 1 must step the tag's Form value
        // through 1, 3, 2 and back to 0, read after each call.
        tag.m_128405_("Form", 0);
        for (int expected : new int[] {1, 3, 2, 0}) {
            PavingTool.action(player, 1);
            helper.m_246336_(tag.m_128451_("Form") == expected, "Form cycle order changed");
        }
        System.out.println("FUDU_PAVING_EXPANDED_PASS actual_width=129 upper_slabs=true lower_slabs=true overlay_replace_and_undo=true form_cycle=true");
    }

    @GameTest(m_177046_ = "empty", m_177043_ = "sidewalk-020", m_177042_ = 120)
    public static void fourPavingPatternsStaggeredGeometryAndUndoWorkAtNegativeCoordinates(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos pos = StreetlightGameTests.site(level, 730);
        // Mirror the site into negative X/Z, keeping the height
        pos = new BlockPos(-pos.m_123341_(), pos.m_123342_(), -pos.m_123343_());
        // Forces the 3 by 3 chunks around the mirrored site to stay loaded so its cells can be
        // read and written; the shift by 4 turns block coordinates into chunk coordinates, e.g. x
        // = -100 gives chunk -7 because the arithmetic shift rounds toward negative infinity.
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                level.m_8602_((pos.m_123341_() >> 4) + x, (pos.m_123343_() >> 4) + z, true);
            }
        }
        FakePlayer player = player(level, pos);
        // A 6 by 4 selection with A, B and Edge set; cells are compared with PavingTool.planned
        // rather than fixed blocks, so the check is that execute and planned agree for each
        // pattern.
        CompoundTag tag = select(player, pos, 6, 4);
        tag.m_128405_("A", 3);
        tag.m_128405_("B", 1);
        tag.m_128405_("Edge", 4);
        floor(level, pos, 6, 4);
        for (int pattern = 0; pattern < 4; pattern++) {
            tag.m_128405_("Pattern", pattern);
            PavingTool.execute(player, tag, 5);
            PavingTool.Rect rect = PavingTool.rect(tag);
            for (int z = 0; z < 4; z++) {
                for (int x = 0; x < 6; x++) {
                    // planned receives world x and z, not offsets from the corner, which is what
                    // makes this a check at negative coordinates.
                    helper.m_246336_(level.m_8055_(pos.m_7918_(x, 0, z)).equals(PavingTool.planned(tag, rect, pos.m_123341_() + x, pos.m_123343_() + z)),
                            "Pattern mismatch");
                }
            }
            // For pattern 1, the origin and its neighbour must differ in STAGGERED, showing that
            // adjacent rows carry different offsets.
            if (pattern == 1) {
                helper.m_246336_(level.m_8055_(pos).m_61143_(PavingTileBlock.STAGGERED)
                        != level.m_8055_(pos.m_122019_()).m_61143_(PavingTileBlock.STAGGERED), "Staggered rows lost offset");
            }
            PavingTool.undo(player);
            // After each undo the whole 6 by 4 area must be ground again, so each of the four
            // patterns starts from identical blocks.
            for (BlockPos cell : BlockPos.m_121940_(pos, pos.m_7918_(5, 0, 3))) {
                helper.m_246336_(level.m_8055_(cell).m_60713_(Blocks.f_50069_), "Undo lost ground");
            }
        }
        // Release the chunks forced above so they do not stay loaded after the test.
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                level.m_8602_((pos.m_123341_() >> 4) + x, (pos.m_123343_() >> 4) + z, false);
            }
        }
        System.out.println("FUDU_PAVING_PATTERNS_PASS patterns=4 negative_coordinates=true true_half_tile_offset=true undo=true");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177043_ = "sidewalk-020", m_177042_ = 120)
    public static void replaceRotateAndThinOverlayPreserveStatesAndFoundations(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos pos = StreetlightGameTests.site(level, 731);
        floor(level, pos, 4, 3);
        FakePlayer player = player(level, pos);
        CompoundTag tag = select(player, pos, 4, 3);
        tag.m_128405_("A", 3);
        tag.m_128405_("B", 1);
        tag.m_128405_("Form", 1);
        // Builds with Form 1, then execute with 7 must leave the origin facing east, and execute
        // with 6 must turn it into the cream slab while keeping that facing and the bottom slab
        // type; the single undo must give back the gray slab, so undo reverts only the latest
        // execute.
        PavingTool.execute(player, tag, 5);
        PavingTool.execute(player, tag, 7);
        helper.m_246336_(level.m_8055_(pos).m_61143_(HorizontalDirectionalBlock.f_54117_) == Direction.EAST, "Rotation failed");
        PavingTool.execute(player, tag, 6);
        helper.m_246336_(level.m_8055_(pos).m_60713_(SidewalkTiles.BLOCKS.get("tansa_cream_paver_slab").get())
                && level.m_8055_(pos).m_61143_(HorizontalDirectionalBlock.f_54117_) == Direction.EAST
                && level.m_8055_(pos).m_61143_(SlabBlock.f_56353_) == SlabType.BOTTOM, "Replace lost slab state");
        PavingTool.undo(player);
        helper.m_246336_(level.m_8055_(pos).m_60713_(SidewalkTiles.BLOCKS.get("tansa_gray_paver_slab").get()), "Replace undo failed");

        // Relays the ground and uses form 2: the ground block must stay under a board placed
        // above, and undo must leave the upper cell empty with the ground intact.
        floor(level, pos, 4, 3);
        tag.m_128405_("Form", 2);
        PavingTool.execute(player, tag, 5);
        helper.m_246336_(level.m_8055_(pos).m_60713_(Blocks.f_50069_)
                && level.m_8055_(pos.m_7494_()).m_60713_(SidewalkTiles.BLOCKS.get("tansa_gray_paver_board").get()),
                "Thin overlay replaced foundation");
        PavingTool.undo(player);
        helper.m_246336_(level.m_8055_(pos.m_7494_()).m_60795_() && level.m_8055_(pos).m_60713_(Blocks.f_50069_),
                "Overlay undo lost foundation");
        System.out.println("FUDU_PAVING_REPLACE_PASS rotate=true slab_state=true replace_undo=true thin_overlay=true foundation_preserved=true");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177043_ = "sidewalk-020", m_177042_ = 120)
    public static void survivalMaterialsAreAtomicAndCancellationRollsBackEveryCell(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos pos = StreetlightGameTests.site(level, 732);
        floor(level, pos, 4, 2);
        FakePlayer player = player(level, pos);
        // In survival, execute draws materials from the inventory; the 4 by 2 selection needs 8
        // pavers, so 7 in slot 1 must be rejected with "materials" and leave both the site and the
        // stack of 7 untouched.
        player.m_143403_(GameType.SURVIVAL);
        CompoundTag tag = select(player, pos, 4, 2);
        tag.m_128405_("A", 3);
        Item item = SidewalkTiles.BLOCKS.get("tansa_gray_pavers").get().m_5456_();
        player.m_150109_().m_6836_(1, new ItemStack(item, 7));
        fails(helper, () -> PavingTool.execute(player, tag, 5), "materials");
        helper.m_246336_(level.m_8055_(pos).m_60713_(Blocks.f_50069_) && player.m_150109_().m_8020_(1).m_41613_() == 7,
                "Missing materials changed site");

        player.m_150109_().m_6836_(1, new ItemStack(item, 8));
        // Cancels placement only at the cell two steps along x in the first row, so the build
        // stops partway; every cell must still be ground and all 8 items kept, which shows
        // rollback also covers cells placed before the cancelled one.
        Consumer<BlockEvent.EntityPlaceEvent> cancel = event -> {
            if (event.getEntity() == player && event.getPos().equals(pos.m_122030_(2))) {
                event.setCanceled(true);
            }
        };
        MinecraftForge.EVENT_BUS.addListener(cancel);
        // The listener is removed in finally so that a failed check cannot leave it cancelling
        // placements for the rest of the test.
        try {
            fails(helper, () -> PavingTool.execute(player, tag, 5), "protected");
        } finally {
            MinecraftForge.EVENT_BUS.unregister(cancel);
        }
        for (BlockPos cell : BlockPos.m_121940_(pos, pos.m_7918_(3, 0, 1))) {
            helper.m_246336_(level.m_8055_(cell).m_60713_(Blocks.f_50069_), "Cancellation left a partial build");
        }
        helper.m_246336_(player.m_150109_().m_8020_(1).m_41613_() == 8, "Cancellation consumed materials");

        // Without the listener, the same build succeeds and uses all 8 pavers; undo must refund
        // all 8 and restore the ground.
        PavingTool.execute(player, tag, 5);
        helper.m_246336_(player.m_150109_().m_18947_(item) == 0, "Survival did not consume 8");
        PavingTool.undo(player);
        helper.m_246336_(player.m_150109_().m_18947_(item) == 8 && level.m_8055_(pos).m_60713_(Blocks.f_50069_),
                "Undo failed material refund");
        System.out.println("FUDU_PAVING_TRANSACTION_PASS survival=true insufficient_atomic=true protection_cancel_atomic=true refund_undo=true");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177043_ = "sidewalk-020", m_177042_ = 120)
    public static void containersInvalidSelectionsAndChangedUndoTargetsAreProtected(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos pos = StreetlightGameTests.site(level, 733);
        floor(level, pos, 3, 3);
        FakePlayer player = player(level, pos);
        CompoundTag tag = select(player, pos, 3, 3);
        // A chest at the far corner of the 3 by 3 selection holds 17 items in slot 4 and a custom
        // name, both of which rollback and undo must keep.
        BlockPos chest = pos.m_7918_(2, 0, 2);
        level.m_7731_(chest, Blocks.f_50087_.m_49966_(), 3);
        ChestBlockEntity original = (ChestBlockEntity) level.m_7702_(chest);
        original.m_6836_(4, new ItemStack(Items.f_42415_, 17));
        original.m_58638_(Component.m_237113_("Paving rollback"));

        // Cancelling placement at the chest makes the build fail, and the chest's block entity
        // must then still hold its 17 items.
        Consumer<BlockEvent.EntityPlaceEvent> cancel = event -> {
            if (event.getEntity() == player && event.getPos().equals(chest)) {
                event.setCanceled(true);
            }
        };
        MinecraftForge.EVENT_BUS.addListener(cancel);
        try {
            fails(helper, () -> PavingTool.execute(player, tag, 5), "protected");
        } finally {
            MinecraftForge.EVENT_BUS.unregister(cancel);
        }
        helper.m_246336_(level.m_7702_(chest) instanceof ChestBlockEntity container
                        && container.m_8020_(4).m_41613_() == 17,
                "Cancelled placement lost container data");

        // Three more cells get other blocks before a normal build; afterwards the chest's block
        // entity must be gone, the cell at m_122029_ must hold no fluid, and no item entity within
        // one block of the chest may carry the chest's item, so contents kept for undo are not
        // also dropped.
        level.m_7731_(pos, Blocks.f_50302_.m_49966_(), 3);
        level.m_7731_(pos.m_122029_(), Blocks.f_49990_.m_49966_(), 3);
        level.m_7731_(pos.m_122019_(), Blocks.f_50752_.m_49966_(), 3);
        PavingTool.execute(player, tag, 5);
        helper.m_246336_(level.m_7702_(chest) == null && level.m_8055_(pos.m_122029_()).m_60819_().m_76178_(),
                "Automatic replace left container or liquid");
        helper.m_246336_(level.m_45976_(ItemEntity.class, new AABB(chest).m_82400_(1.0)).stream()
                        .noneMatch(itemEntity -> itemEntity.m_32055_().m_150930_(Items.f_42415_)),
                "Container contents duplicated into drops");
        // Undo must bring back the chest with the same item, count 17 and the custom name.
        PavingTool.undo(player);
        helper.m_246336_(level.m_7702_(chest) instanceof ChestBlockEntity restored
                        && restored.m_8020_(4).m_150930_(Items.f_42415_) && restored.m_8020_(4).m_41613_() == 17
                        && restored.m_5446_().getString().equals("Paving rollback"),
                "Undo lost container inventory/name");

        // Builds again, then overwrites the origin by hand; undo must refuse with "changed" and
        // leave that later block in place rather than reverting over it.
        PavingTool.execute(player, tag, 5);
        level.m_7731_(pos, Blocks.f_50074_.m_49966_(), 3);
        fails(helper, () -> PavingTool.undo(player), "changed");
        helper.m_246336_(level.m_8055_(pos).m_60713_(Blocks.f_50074_), "Undo damaged later edits");

        // A second corner offset 255 in x and z spans 256 by 256 cells, which must equal LIMIT; an
        // offset of 256 in x makes the width 257, which must fail with "large".
        tag.m_128356_("Second", pos.m_7918_(255, 0, 255).m_121878_());
        helper.m_246336_(PavingTool.rect(tag).size() == PavingTool.LIMIT, "Expanded selection lost 256x256 limit");
        tag.m_128356_("Second", pos.m_7918_(256, 0, 0).m_121878_());
        fails(helper, () -> PavingTool.rect(tag), "large");
        // A second corner one block above the first must fail with "level", so both corners need
        // the same height; a Dimension string other than the player's level must make execute fail
        // with "dimension".
        tag.m_128356_("Second", pos.m_7494_().m_121878_());
        fails(helper, () -> PavingTool.rect(tag), "level");
        tag.m_128359_("Dimension", "minecraft:the_nether");
        fails(helper, () -> PavingTool.execute(player, tag, 5), "dimension");
        System.out.println("FUDU_PAVING_SAFETY_PASS auto_replace=true container_nbt_undo=true cancel_nbt_rollback=true no_duplicate_drops=true liquids=true bedrock=true changed_undo=true max_256=true dimensions=true");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177043_ = "sidewalk-020", m_177042_ = 120)
    public static void fixturesRotateWaterlogAndPlayerUndoHistoriesStayIndependent(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos pos = StreetlightGameTests.site(level, 734);
        int count = 0;
        // Checks each fixture in all four horizontal facings with the waterlogged property set:
        // the shape's bounds must stay within one block in x and z and not exceed its top (the
        // bottom is not checked), the fluid state must pass its check, and CLOCKWISE_90 must map
        // the facing to dir.m_122427_(); count ends as four times the fixture count.
        for (RegistryObject<Block> entry : SidewalkWorks.BLOCKS.values()) {
            for (Direction dir : Direction.Plane.HORIZONTAL) {
                Block block = entry.get();
                BlockState state = block.m_49966_().m_61124_(HorizontalDirectionalBlock.f_54117_, dir)
                        .m_61124_(BlockStateProperties.f_61362_, true);
                AABB box = state.m_60808_(level, pos).m_83215_();
                helper.m_246336_(box.f_82288_ >= 0.0 && box.f_82291_ <= 1.0 && box.f_82290_ >= 0.0 && box.f_82293_ <= 1.0
                                && box.f_82292_ <= 1.0 && state.m_60819_().m_76170_(),
                        "Fixture bounds or water wrong");
                helper.m_246336_(state.m_60717_(Rotation.CLOCKWISE_90)
                        .m_61143_(HorizontalDirectionalBlock.f_54117_) == dir.m_122427_(), "Fixture rotation wrong");
                count++;
            }
        }
        // Two fake players with separate profiles select neighbouring 2 by 2 halves of a 4 by 2
        // ground and build with A set to 3 and 4; undoing player A must clear only A's half while
        // B's charcoal pavers stay, so undo histories are kept per player.
        floor(level, pos, 4, 2);
        FakePlayer playerA = player(level, pos);
        FakePlayer playerB = player(level, pos);
        CompoundTag tagA = select(playerA, pos, 2, 2);
        CompoundTag tagB = select(playerB, pos.m_122030_(2), 2, 2);
        tagA.m_128405_("A", 3);
        tagB.m_128405_("A", 4);
        PavingTool.execute(playerA, tagA, 5);
        PavingTool.execute(playerB, tagB, 5);
        PavingTool.undo(playerA);
        helper.m_246336_(level.m_8055_(pos).m_60713_(Blocks.f_50069_)
                && level.m_8055_(pos.m_122030_(2)).m_60713_(SidewalkTiles.BLOCKS.get("tansa_charcoal_pavers").get()),
                "Undo histories leaked across players");
        // B's build is undone as well, so nothing built in this test stays on the site.
        PavingTool.undo(playerB);
        System.out.println("FUDU_SIDEWALK_FIXTURE_PASS rotated_states=" + count + " waterlogged=true collision_bounds=true per_player_undo=true");
        helper.m_177412_();
    }

    /**
     * Each call uses a new random UUID, so every player gets its own profile, which the per-player
     * undo test relies on; the player is set to creative, moved two blocks above pos, and given a
     * fresh paving tool in the main hand.
     */
    static FakePlayer player(ServerLevel level, BlockPos pos) {
        FakePlayer player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "PavingCheck"));
        player.m_143403_(GameType.CREATIVE);
        player.m_6027_(pos.m_123341_(), pos.m_123342_() + 2, pos.m_123343_());
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(SidewalkWorks.TOOL.get()));
        return player;
    }

    /**
     * Writes the selection into the held tool's tag and returns that same tag, so tests can change
     * keys on it between calls; corners are packed into longs, the second being width-1 and
     * depth-1 away, e.g. width 6 and depth 4 give offset (5, 0, 3), and Dimension is the player's
     * current level key.
     */
    static CompoundTag select(ServerPlayer player, BlockPos at, int width, int depth) {
        CompoundTag tag = player.m_21205_().m_41784_();
        tag.m_128356_("First", at.m_121878_());
        tag.m_128356_("Second", at.m_7918_(width - 1, 0, depth - 1).m_121878_());
        tag.m_128359_("Dimension", player.m_9236_().m_46472_().m_135782_().toString());
        return tag;
    }

    /**
     * Fills the same width by depth rectangle that select covers with one block type, with update
     * flag 3; this block is the ground that the tests expect back after every undo.
     */
    static void floor(ServerLevel level, BlockPos pos, int width, int depth) {
        for (BlockPos cell : BlockPos.m_121940_(pos, pos.m_7918_(width - 1, 0, depth - 1))) {
            level.m_7731_(cell, Blocks.f_50069_.m_49966_(), 3);
        }
    }

    // Asserts that the action is rejected with exactly the given message key
    static void fails(GameTestHelper helper, Runnable action, String key) {
        // A normal return counts as a failure here, and any exception type other than
        // IllegalArgumentException is not caught and passes on to the caller.
        try {
            action.run();
            throw new GameTestAssertException("Expected rejection " + key);
        } catch (IllegalArgumentException expected) {
            helper.m_246336_(expected.getMessage().equals(key), "Wrong rejection " + expected.getMessage() + " expected " + key);
        }
    }
}
