/*
 * Game tests for the water-garden blocks: two-block lotuses, upgrading old single-block lotuses,
 * water lily facing, lotus-leaf forms and recipes, cattail and reed offsets, and pond stepping
 * stones. Each test gets the level from its helper, builds a pond with WaterGardenGameTests.pond,
 * places items through WaterGardenGameTests.place, and checks the resulting block states by
 * passing a condition and a failure message to the helper. Loops reuse one pond position, so each
 * pass puts back whatever blocks it changed before the next pass. Each test ends by calling
 * WaterGardenGameTests.release on the pond and then m_177412_ on the helper.
 */
package garden.fudu.flora;

import java.util.HashSet;
import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("fudu_flora")
@PrefixGameTestTemplate(false)
public final class WaterRevisionGameTests {
    // Exactly one water block plus the lower and upper lotus halves.
    @GameTest(m_177046_ = "empty", m_177042_ = 140)
    public static void lotusesOccupyTwoAirBlocksOnlyOverOneWaterBlockAndNeverOverwriteHeadroom(GameTestHelper helper) {
        var level = helper.m_177100_();
        // Each test passes a different first argument to pond (8 to 13), and all later placements
        // in this test target this one position.
        var pond = WaterGardenGameTests.pond(level, 8, 5);
        for (String id : List.of("pink_lotus", "white_lotus")) {
            var lotus = (LotusFlowerBlock) WaterGarden.BLOCKS.get(id).get();
            var stack = new ItemStack(lotus, 2);
            // The stack starts at two, so a successful placement must leave exactly one; later
            // failed placements check that the count is still one.
            helper.m_246336_(WaterGardenGameTests.place(level, pond, stack) && stack.m_41613_() == 1,
                "Two-block lotus cannot be planted");
            var lower = level.m_8055_(pond);
            var upper = level.m_8055_(pond.m_7494_());
            helper.m_246336_(lower.m_61143_(LotusFlowerBlock.TALL) && upper.m_60713_(lotus)
                    && upper.m_61143_(DoublePlantBlock.f_52858_) == DoubleBlockHalf.UPPER
                    && upper.m_61143_(LotusFlowerBlock.FACING) == lower.m_61143_(LotusFlowerBlock.FACING),
                "Lotus has incomplete or mismatched halves");

            // Harvesting the upper half yields one cut flower and clears the bloom
            // on both halves.
            helper.m_246336_(GardenHarvest.harvest(level, pond.m_7494_())
                    .m_150930_((Item) FuduFlora.CUT_FLOWERS.get(id).get())
                    && !level.m_8055_(pond).m_61143_(LotusFlowerBlock.BLOOM)
                    && !level.m_8055_(pond.m_7494_()).m_61143_(LotusFlowerBlock.BLOOM),
                "Upper lotus flower duplicated or did not synchronize");

            // Bone meal on the upper half restores the bloom on both halves.
            lotus.m_214148_(level, level.f_46441_, pond.m_7494_(), level.m_8055_(pond.m_7494_()));
            helper.m_246336_(level.m_8055_(pond).m_61143_(LotusFlowerBlock.BLOOM)
                    && level.m_8055_(pond.m_7494_()).m_61143_(LotusFlowerBlock.BLOOM),
                "Upper bone meal did not restore paired bloom");

            // Removing only the upper position must also clear the lower one; the check after it
            // needs m_60795_ true at pond.
            level.m_46961_(pond.m_7494_(), false);
            helper.m_246336_(level.m_8055_(pond).m_60795_(), "Lotus left orphan lower half");

            // Two-deep water is rejected without consuming the item.
            level.m_7731_(pond.m_6625_(2), Blocks.f_49990_.m_49966_(), 2);
            level.m_7731_(pond.m_6625_(3), Blocks.f_50129_.m_49966_(), 2);
            // Both paths must refuse: the item placement, which must also leave the stack at one,
            // and WaterGarden.growAt on the same spot with true as its last argument.
            helper.m_246336_(!WaterGardenGameTests.place(level, pond, stack) && stack.m_41613_() == 1
                    && !WaterGarden.growAt(level, pond, lotus, true), "Lotus accepted two-deep water or consumed rejected item");
            level.m_7731_(pond.m_6625_(2), Blocks.f_50129_.m_49966_(), 2);

            // A chest filled with five items in slot 0 sits in the upper position; placement must
            // fail, the chest must still hold five, and nothing may appear at pond.
            level.m_7731_(pond.m_7494_(), Blocks.f_50087_.m_49966_(), 2);
            var chest = (ChestBlockEntity) level.m_7702_(pond.m_7494_());
            chest.m_6836_(0, new ItemStack(Items.f_42415_, 5));
            helper.m_246336_(!WaterGardenGameTests.place(level, pond, stack) && stack.m_41613_() == 1
                    && chest.m_8020_(0).m_41613_() == 5 && level.m_8055_(pond).m_60795_(),
                "Lotus overwrote blocked headroom");
            // Clearing the upper position lets the next species start with the same pond as this
            // one did.
            level.m_7731_(pond.m_7494_(), Blocks.f_50016_.m_49966_(), 2);
        }
        System.out.println("FUDU_WATER_REVISION_LOTUS_PASS air_height=2 water_depth=1 upper_harvest_sync=true obstacles_preserved=true");
        WaterGardenGameTests.release(level, pond);
        helper.m_177412_();
    }

    // Old single-block lotuses upgrade only where the new planting rules allow it.
    @GameTest(m_177046_ = "empty", m_177042_ = 140)
    public static void oldSingleLotusesUpgradeOnlyWithSafeShallowWaterAndEmptyHeadroom(GameTestHelper helper) {
        var level = helper.m_177100_();
        var pond = WaterGardenGameTests.pond(level, 9, 4);
        var lotus = (LotusFlowerBlock) WaterGarden.BLOCKS.get("pink_lotus").get();
        var old = lotus.m_49966_();
        level.m_7731_(pond, old, 2);
        // The default state must not be TALL, and m_60710_ must accept it at pond, so a saved
        // single-block lotus stays valid before any upgrade.
        helper.m_246336_(!old.m_61143_(LotusFlowerBlock.TALL) && old.m_60710_(level, pond),
            "Old saved lotus defaults are incompatible");
        // Calling m_213898_ with the old state is the upgrade path; afterwards the lower state
        // must be TALL and the upper position must hold the lotus.
        lotus.m_213898_(old, level, pond, level.f_46441_);
        helper.m_246336_(level.m_8055_(pond).m_61143_(LotusFlowerBlock.TALL)
                && level.m_8055_(pond.m_7494_()).m_60713_(lotus),
            "Old shallow lotus failed safe upgrade");

        // Occupied headroom is inert and must not be altered.
        level.m_7731_(pond, Blocks.f_50016_.m_49966_(), 18);
        level.m_7731_(pond.m_7494_(), Blocks.f_50069_.m_49966_(), 18);
        // A block is placed above first, then the old state is set, so the upgrade sees occupied
        // headroom; the state must stay equal to old and the upper block unchanged.
        level.m_7731_(pond, old, 18);
        lotus.m_213898_(old, level, pond, level.f_46441_);
        helper.m_246336_(level.m_8055_(pond).equals(old)
                && level.m_8055_(pond.m_7494_()).m_60713_(Blocks.f_50069_),
            "Old lotus upgrade damaged ceiling");

        // Deeper old lotuses are inert too: they do not upgrade and cannot be
        // replaced to bypass the new single-water planting rule.
        level.m_7731_(pond.m_7494_(), Blocks.f_50016_.m_49966_(), 18);
        // Changing the two positions below the pond makes the water column deeper, so the old
        // lotus sits over more than one water block.
        level.m_7731_(pond.m_6625_(2), Blocks.f_49990_.m_49966_(), 18);
        level.m_7731_(pond.m_6625_(3), Blocks.f_50129_.m_49966_(), 18);
        level.m_7731_(pond, old, 18);
        lotus.m_213898_(old, level, pond, level.f_46441_);
        // Three checks: the old state is unchanged, the space above is still empty, and m_7370_
        // returns false for the old state.
        helper.m_246336_(level.m_8055_(pond).equals(old)
                && level.m_8055_(pond.m_7494_()).m_60795_()
                && !lotus.m_7370_(level, pond, old, false),
            "Old deeper lotus was destroyed or used to bypass new planting rule");
        WaterGardenGameTests.release(level, pond);
        helper.m_177412_();
    }

    // Facing follows the player, turns with block rotation and does not reroll.
    @GameTest(m_177046_ = "empty", m_177042_ = 120)
    public static void waterLilyFacingFollowsAllFourPlayerDirectionsAndIsStable(GameTestHelper helper) {
        var level = helper.m_177100_();
        var pond = WaterGardenGameTests.pond(level, 10, 4);
        var player = FakePlayerFactory.getMinecraft(level);
        var facings = new HashSet<Direction>();
        for (String id : List.of("pink_water_lily", "white_water_lily")) {
            for (int quarter = 0; quarter < 4; quarter++) {
                // Quarter values 0 to 3 give 0, 90, 180 and 270, one per pass, set before each
                // placement.
                player.m_146922_(quarter * 90.0F);
                var lily = (Block) WaterGarden.BLOCKS.get(id).get();
                helper.m_246336_(WaterGardenGameTests.place(level, pond, new ItemStack(lily)),
                    "Directional lily placement failed");
                var state = level.m_8055_(pond);
                var facing = state.m_61143_(PondFlowerBlock.FACING);
                facings.add(facing);
                // The stored facing must equal m_122424_ of the player's m_6350_, and rotating the
                // state by CLOCKWISE_90 must give facing.m_122427_.
                helper.m_246336_(facing == player.m_6350_().m_122424_()
                        && state.m_60717_(Rotation.CLOCKWISE_90).m_61143_(PondFlowerBlock.FACING)
                            == facing.m_122427_(),
                    "Lily ignores player direction or rotation");
                // The object passed to the block methods in the other tests has m_188502_ called
                // eighty times; the state at pond must then equal the one captured right after
                // placement.
                for (int tick = 0; tick < 80; tick++) level.f_46441_.m_188502_();
                helper.m_246336_(level.m_8055_(pond).equals(state),
                    "Lily orientation rerolled");
                // Clearing pond after each pass lets the next placement go into the same spot.
                level.m_7731_(pond, Blocks.f_50016_.m_49966_(), 2);
            }
        }
        // The set collects facings from both species over eight placements and must end with
        // exactly four distinct values.
        helper.m_246336_(facings.size() == 4, "A lily facing is unreachable");
        System.out.println("FUDU_WATER_REVISION_LILY_PASS species=2 facings=4 stable=true");
        WaterGardenGameTests.release(level, pond);
        helper.m_177412_();
    }

    // Four selectable lotus-leaf forms; either lotus crafts into two leaves.
    @GameTest(m_177046_ = "empty", m_177042_ = 120)
    public static void allFourLeafFormsAreSelectableCollectibleAndCraftableFromEitherLotus(GameTestHelper helper) {
        var level = helper.m_177100_();
        var pond = WaterGardenGameTests.pond(level, 11, 5);
        var leaf = (Block) WaterGarden.BLOCKS.get("lotus_leaf").get();
        var player = FakePlayerFactory.getMinecraft(level);
        helper.m_246336_(WaterGardenGameTests.place(level, pond, new ItemStack(leaf)),
            "Leaf has no survival placement");
        // The interaction at 176 runs with an empty main hand and m_20260_ set true; it is reset
        // at 179 before the crafting checks use the same player.
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        player.m_20260_(true);
        var forms = new HashSet<Integer>();
        // Each pass records the current form and checks that the drops for that state add up to
        // one item, then interacts with the leaf; four passes must show four distinct forms.
        for (int expected = 0; expected < 4; expected++) {
            var state = level.m_8055_(pond);
            forms.add(state.m_61143_(LotusLeafBlock.FORM));
            // Passing null as the fourth argument computes drops with no block entity; the stack
            // counts are summed, so one stack of one item passes but two stacks or a stack of two
            // fails.
            helper.m_246336_(Block.m_49869_(state, level, pond, null).stream()
                    .mapToInt(ItemStack::m_41613_).sum() == 1, "Leaf cannot be collected exactly once");
            state.m_60664_(level, player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(pond), Direction.UP, pond, false));
        }
        player.m_20260_(false);
        helper.m_246336_(forms.size() == 4, "Leaf forms are not selectable");

        for (String id : List.of("pink_lotus", "white_lotus")) {
            // A fresh menu and 3 by 3 grid are built per species, with only slot 0 filled, so the
            // match depends on a single lotus.
            var menu = new CraftingMenu(0, player.m_150109_(),
                ContainerLevelAccess.m_39289_(level, pond));
            var grid = new TransientCraftingContainer(menu, 3, 3);
            grid.m_6836_(0, new ItemStack((ItemLike) WaterGarden.BLOCKS.get(id).get()));
            // If no crafting recipe matches the grid, orElseThrow throws and the test fails by
            // exception instead of through a message.
            var result = level.m_7465_().m_44015_(RecipeType.f_44107_, grid, level)
                .orElseThrow().m_5874_(grid, level.m_9598_());
            // The result must be the leaf's item with a count of exactly two.
            helper.m_246336_(result.m_150930_(leaf.m_5456_()) && result.m_41613_() == 2,
                "Lotus leaf survival conversion missing");
        }
        // The leaf must be listed among the species returned for "swamp" by WaterGardenFeature.
        helper.m_246336_(WaterGardenFeature.species("swamp").contains("lotus_leaf"),
            "Leaf lacks a natural source");
        System.out.println("FUDU_WATER_REVISION_LEAF_PASS forms=4 survival_recipe=2 natural_source=true");
        WaterGardenGameTests.release(level, pond);
        helper.m_177412_();
    }

    // Offsets match vanilla, agree on both halves, move the selection box, and add
    // no collision.
    @GameTest(m_177046_ = "empty", m_177042_ = 120)
    public static void cattailAndReedUseVanillaStableOffsetsWithAlignedHalvesAndSelectionBoxes(GameTestHelper helper) {
        var level = helper.m_177100_();
        var pond = WaterGardenGameTests.pond(level, 12, 5);
        int checked = 0;
        for (String id : List.of("cattail", "reed")) {
            var block = (Block) WaterGarden.BLOCKS.get(id).get();
            var offsets = new HashSet<Vec3>();
            // A 9 by 9 grid around the pond gives 81 floor positions, each one below the pond's
            // level.
            for (int x = -4; x <= 4; x++) {
                for (int z = -4; z <= 4; z++) {
                    var floor = pond.m_7918_(x, -1, z);
                    var lower = block.m_49966_();
                    var upper = lower.m_61124_(DoublePlantBlock.f_52858_, DoubleBlockHalf.UPPER);
                    // Offsets are computed for the lower state at the floor and the upper state
                    // one position up, and both must equal the offset of the vanilla block
                    // Blocks.f_50359_ at the floor.
                    var offset = lower.m_60824_(level, floor);
                    offsets.add(offset);
                    helper.m_246336_(offset.equals(upper.m_60824_(level, floor.m_7494_()))
                            && offset.equals(Blocks.f_50359_.m_49966_().m_60824_(level, floor)),
                        "Water grass offset differs from vanilla or separates the halves");
                    var box = lower.m_60808_(level, floor).m_83215_();
                    // The selection box's minimum x and z must be 0.125 plus the offset; for an
                    // offset x of 0.1, box min x must be 0.225 within 1e-8.
                    helper.m_246336_(Math.abs(box.f_82288_ - (0.125 + offset.f_82479_)) < 1.0e-8
                            && Math.abs(box.f_82290_ - (0.125 + offset.f_82481_)) < 1.0e-8,
                        "Selection box did not follow plant");
                    // The collision shape must be empty, and a second offset computed at the same
                    // position must equal the first.
                    helper.m_246336_(lower.m_60812_(level, floor).m_83281_()
                            && offset.equals(lower.m_60824_(level, floor)),
                        "Water grass has collision or unstable offset");
                }
            }
            // Over 81 positions more than six distinct offsets are needed, so a plant left at one
            // fixed offset fails.
            helper.m_246336_(offsets.size() > 6, "Water grass is still centered");
            checked++;
        }
        System.out.println("FUDU_WATER_REVISION_OFFSET_PASS species=" + checked
            + " vanilla_xz=true halves_aligned=true selection_aligned=true");
        WaterGardenGameTests.release(level, pond);
        helper.m_177412_();
    }

    // Stepping stones reach the bed; over deep water they need a stone foundation,
    // and removing it breaks the stone while leaving the water in place.
    @GameTest(m_177046_ = "empty", m_177042_ = 140)
    public static void steppingStonesTouchTheBedRejectUnsupportedWaterAndBreakIfFoundationIsRemoved(GameTestHelper helper) {
        var level = helper.m_177100_();
        // Passing through m_7495_ makes the stepping stone's spot different from the pond position
        // the other tests use.
        var pond = WaterGardenGameTests.pond(level, 13, 4).m_7495_();
        var stone = (Block) WaterGarden.BLOCKS.get("pond_stepping_stone").get();
        helper.m_246336_(WaterGardenGameTests.place(level, pond, new ItemStack(stone)),
            "Grounded stepping stone failed");
        // The collision box must start at y 0.0 inside its block position.
        helper.m_246336_(level.m_8055_(pond).m_60812_(level, pond).m_83215_().f_82289_ == 0.0,
            "Stepping stone still has no bed contact");
        level.m_46961_(pond, false);
        // After the stone is broken, the block at m_7495_ of its spot is replaced; placing from a
        // stack of two must fail and leave both items.
        level.m_7731_(pond.m_7495_(), Blocks.f_49990_.m_49966_(), 3);
        var stack = new ItemStack(stone, 2);
        helper.m_246336_(!WaterGardenGameTests.place(level, pond, stack) && stack.m_41613_() == 2,
            "Stepping stone floats over deep water");

        // Replacing that block lets placement succeed (stack drops to one); it is then set back at
        // 257 so the stone loses its foundation.
        level.m_7731_(pond.m_7495_(), Blocks.f_50069_.m_49966_(), 3);
        helper.m_246336_(WaterGardenGameTests.place(level, pond, stack) && stack.m_41613_() == 1,
            "Stone foundation did not enable deep-water construction");
        level.m_7731_(pond.m_7495_(), Blocks.f_49990_.m_49966_(), 3);
        // The final check and cleanup run inside the callback given to m_177306_ with 10L, not
        // immediately, so release and m_177412_ happen only when that callback runs.
        helper.m_177306_(10L, () -> {
            helper.m_246336_(level.m_8055_(pond).m_60713_(Blocks.f_49990_),
                "Unsupported stepping stone remained floating or drained water");
            System.out.println("FUDU_WATER_REVISION_STONE_PASS bed_contact=true foundation_required=true water_preserved=true");
            WaterGardenGameTests.release(level, pond);
            helper.m_177412_();
        });
    }
}
