/*
 * Game tests for the garden decor blocks: flower vases, the bamboo palisade fence and the tall
 * palisade gate. Most tests clear a plot at their own height with plot, place a block, act on it
 * through the shared fake player via use or through direct calls, and then check item counts,
 * block states, shapes or crafting output. The vase tests share put, use and drops, and the gate
 * tests share gatePlace. Two tests check the gate and vase layout math directly, with no world.
 * Since player hands back one shared fake player, any flag a test changes on it must be reset
 * before later helpers run.
 */
package garden.fudu.flora;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * Tests are collected under the fudu_flora namespace, and each one names the shared "empty"
 * template.
 */
@GameTestHolder("fudu_flora")
@PrefixGameTestTemplate(false)
public final class DecorGameTests {
    /**
     * FakePlayerFactory returns the same fake player for a level on every call, so this resets the
     * flag that use ties to its shift argument, and one other ability flag, on each call.
     * Otherwise a creative or sneaking setting from an earlier step would leak into the next
     * interaction.
     */
    private static FakePlayer player(ServerLevel level) {
        FakePlayer player = FakePlayerFactory.getMinecraft(level);
        player.m_150110_().f_35937_ = false;
        player.m_20260_(false);
        return player;
    }

    /**
     * Clears a 5x5 area three blocks high, x and z from -2 to 2 and y from 0 to 2, around the
     * relative point (8, floorY, 8). It then sets one block under the centre only and returns the
     * absolute centre. Vases and gates placed at the centre rest on that single block, which is
     * why the break tests can remove it to test loss of support.
     */
    private static BlockPos plot(GameTestHelper helper, int floorY) {
        BlockPos base = helper.m_177449_(new BlockPos(8, floorY, 8));
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                for (int y = 0; y < 3; y++) {
                    helper.m_177100_().m_7731_(base.m_7918_(x, y, z), Blocks.f_50016_.m_49966_(), 2);
                }
            }
        }
        helper.m_177100_().m_7731_(base.m_7495_(), Blocks.f_50069_.m_49966_(), 2);
        return base;
    }

    /**
     * Setting a new block at a position that already holds a vase replaces it, so loops over
     * styles can reuse one position. The cast fails if the block placed has no VaseBlockEntity.
     */
    private static VaseBlockEntity put(GameTestHelper helper, BlockPos pos, Block block) {
        helper.m_177100_().m_7731_(pos, block.m_49966_(), 3);
        return (VaseBlockEntity) helper.m_177100_().m_7702_(pos);
    }

    /**
     * Simulates a click on the top face at the block centre with stack in the main hand. The stack
     * is passed by reference, so whatever the block consumes shows up in the caller's stack count,
     * which the tests read afterwards. Shift is cleared at the end so later interactions start
     * unsneaking.
     */
    private static void use(GameTestHelper helper, BlockPos pos, ItemStack stack, boolean shift) {
        FakePlayer player = player(helper.m_177100_());
        player.m_20260_(shift);
        player.m_21008_(InteractionHand.MAIN_HAND, stack);
        helper.m_177100_().m_8055_(pos).m_60664_(helper.m_177100_(), player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
        player.m_20260_(false);
    }

    // result: every vase holds at most four of each flower type, keeps identical and mixed bouquets
    // in order, and is not harvested by shears.
    @GameTest(m_177046_ = "empty", m_177042_ = 120)
    public static void allFiveVasesAcceptAllSeventeenFlowersAndFourMixedOrIdentical(GameTestHelper helper) {
        BlockPos pos = plot(helper, 180);
        // The expected number of flower types is checked up front, so a missing registration fails
        // here rather than inside the loops.
        helper.m_246336_(GardenDecor.flowerKeys().size() == 29, "Missing cut-flower types");
        for (var entry : GardenDecor.VASES.entrySet()) {
            // Each style's vase replaces the previous one at the same position.
            VaseBlockEntity vase = put(helper, pos, entry.getValue().get());
            for (String flower : GardenDecor.flowerKeys()) {
                // With five flowers in hand, four uses should leave the vase at 4 and the stack at
                // 1; the fifth use then proves a full vase neither accepts nor consumes.
                ItemStack source = new ItemStack(GardenDecor.flowerItem(flower), 5);
                for (int i = 0; i < 4; i++) use(helper, pos, source, false);
                helper.m_246336_(vase.count() == 4 && source.m_41613_() == 1, "Insertion count incorrect: " + entry.getKey() + "/" + flower);
                use(helper, pos, source, false);
                helper.m_246336_(vase.count() == 4 && source.m_41613_() == 1, "Fifth flower was consumed");
                // Four removals, each checked against the flower type, also empty the vase for the
                // next type.
                for (int i = 0; i < 4; i++) {
                    helper.m_246336_(vase.removeLast().m_150930_(GardenDecor.flowerItem(flower)), "Identical flowers not retained");
                }
            }
            // Four different flowers go in one at a time, so slot 0 must hold the first inserted
            // (carnation) and slot 3 the last (clivia).
            for (String flower : new String[]{"carnation", "moth_orchid", "golden_osmanthus", "clivia"}) {
                use(helper, pos, new ItemStack(GardenDecor.flowerItem(flower)), false);
            }
            helper.m_246336_(vase.count() == 4
                    && vase.flower(0).m_150930_(GardenDecor.flowerItem("carnation"))
                    && vase.flower(3).m_150930_(GardenDecor.flowerItem("clivia")), "Mixed bouquet lost order or flower identity");
            // An empty result for the vase's default state means the shears harvest lookup yields
            // nothing for a vase.
            helper.m_246336_(GardenHarvest.flowerFor(entry.getValue().get().m_49966_()).m_41619_(),
                    "Shears accidentally harvest the vase block");
        }
        helper.m_177100_().m_7471_(pos, false);
        helper.m_177412_();
    }

    // result: shift empty-hand retrieval returns only the last flower; creative insertion preserves
    // the source; invalid items and flower blocks are neither accepted nor consumed.
    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void vaseRetrievalCreativeInsertionAndInvalidItemsDoNotLoseOrDuplicateItems(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos pos = plot(helper, 190);
        VaseBlockEntity vase = put(helper, pos, GardenDecor.VASE.get());
        FakePlayer player = player(level);
        // The shared player's inventory is cleared so the later scan only counts the flower the
        // retrieval gives back.
        player.m_150109_().m_6211_();
        for (String flower : new String[]{"carnation", "moth_orchid", "golden_osmanthus", "clivia"}) {
            use(helper, pos, new ItemStack(GardenDecor.flowerItem(flower)), false);
        }
        // An empty hand with shift held should take out exactly one flower, leaving 3 of the 4.
        use(helper, pos, ItemStack.f_41583_, true);
        helper.m_246336_(vase.count() == 3, "Shift empty-hand use did not retrieve one flower");
        int returned = 0;
        // Sums clivia across every inventory slot, so a duplicate landing in a second slot would
        // push the total above 1.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            if (player.m_150109_().m_8020_(i).m_150930_(GardenDecor.flowerItem("clivia"))) {
                returned += player.m_150109_().m_8020_(i).m_41613_();
            }
        }
        helper.m_246336_(returned == 1, "Retrieval did not return exactly the last inserted flower");
        while (vase.count() > 0) vase.removeLast();
        // Each invalid stack starts at 2, so any consumption shows as a count below 2. The last
        // entry is the block item of the non-flowering carnation, which must not count as a cut
        // flower.
        ItemStack[] invalid = new ItemStack[]{
                new ItemStack(Items.f_42415_, 2),
                new ItemStack(Items.f_42499_, 2),
                new ItemStack(Items.f_42574_, 2),
                new ItemStack(FuduFlora.NONFLOWERING_FLOWERS.get("carnation").get().m_5456_(), 2)
        };
        for (ItemStack stack : invalid) {
            use(helper, pos, stack, false);
            helper.m_246336_(vase.count() == 0 && stack.m_41613_() == 2, "Invalid vase item was accepted or consumed");
        }
        // The interaction is made directly here rather than through use, because use calls player,
        // which would set this flag back to false before the click.
        player.m_150110_().f_35937_ = true;
        ItemStack creative = new ItemStack(GardenDecor.flowerItem("carnation"), 3);
        player.m_21008_(InteractionHand.MAIN_HAND, creative);
        level.m_8055_(pos).m_60664_(level, player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
        // A stack of 3 should stay at 3 while the vase gains one flower.
        helper.m_246336_(vase.count() == 1 && creative.m_41613_() == 3, "Creative insertion consumed an item");
        // The flag is restored because the fake player is shared with every later test on this
        // level.
        player.m_150110_().f_35937_ = false;
        level.m_7471_(pos, false);
        helper.m_177412_();
    }

    /**
     * Sums stack sizes rather than entities, so four flowers count as 4 whether they drop as one
     * entity or several. The search box is the block at pos grown by 2 in every direction. With
     * discard set, the entities are removed so the next count starts from zero.
     */
    private static int drops(ServerLevel level, BlockPos pos, boolean discard) {
        int count = 0;
        for (ItemEntity item : level.m_45976_(ItemEntity.class, new AABB(pos).m_82400_(2.0))) {
            count += item.m_32055_().m_41613_();
            if (discard) item.m_146870_();
        }
        return count;
    }

    // result: breaking each vase as a block and also removing its supporting block returns the
    // vase plus four flowers exactly once on each path, then leaves no block or vase entity behind.
    @GameTest(m_177046_ = "empty", m_177042_ = 120)
    public static void breakingVaseAndRemovingSupportReturnsVaseAndFourFlowersExactlyOnce(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos pos = plot(helper, 200);
        for (var entry : GardenDecor.VASES.entrySet()) {
            // Each style is broken twice: false breaks the vase block itself, and true removes the
            // block beneath it.
            for (boolean supportPath : new boolean[]{false, true}) {
                // The support block is restored on every round because the support path removes
                // it.
                level.m_7731_(pos.m_7495_(), Blocks.f_50069_.m_49966_(), 2);
                // Clears leftover item entities so the count after breaking sees only this round's
                // drops.
                drops(level, pos, true);
                VaseBlockEntity vase = put(helper, pos, entry.getValue().get());
                // Flowers are inserted directly, with no player involved, so the drop count
                // depends only on the break.
                for (int i = 0; i < 4; i++) vase.insert(new ItemStack(GardenDecor.flowerItem("carnation")));
                if (supportPath) {
                    // Flag 3 is used here, unlike in plot, so the change reaches the vase above
                    // and it breaks for lack of support.
                    level.m_7731_(pos.m_7495_(), Blocks.f_50016_.m_49966_(), 3);
                } else {
                    level.m_46961_(pos, true);
                }
                helper.m_246336_(level.m_8055_(pos).m_60795_() && level.m_7702_(pos) == null,
                        "Broken vase remained");
                // 1 vase plus 4 carnations gives 5; a vase that drops its contents twice would
                // give 9.
                helper.m_246336_(drops(level, pos, true) == 5,
                        "Expected one vase plus four flowers, no duplicates: " + entry.getKey());
            }
        }
        helper.m_177412_();
    }

    // result: saving, loading and the client update packet keep each slot's flower and NBT as a
    // single item; corrupt counts and non-flower items are rejected on load.
    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void vaseSavePacketAndCorruptCountsRetainFourSingleFlowerSlots(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos pos = plot(helper, 210);
        for (var entry : GardenDecor.VASES.entrySet()) {
            VaseBlockEntity vase = put(helper, pos, entry.getValue().get());
            // Each slot gets a distinct integer tag, so a swap of slots or a lost tag shows up
            // when comparing stacks.
            int marker = 0;
            for (String flower : new String[]{"carnation", "moth_orchid", "golden_osmanthus", "clivia"}) {
                // A stack of 64 is offered so the check can confirm each slot keeps a single
                // flower.
                ItemStack stack = new ItemStack(GardenDecor.flowerItem(flower), 64);
                stack.m_41784_().m_128405_("VaseTest", marker++);
                vase.insert(stack);
            }
            // A fresh entity is loaded from the saved tag, separate from the server vase, so only
            // saved data reaches it.
            VaseBlockEntity loaded = new VaseBlockEntity(pos, entry.getValue().get().m_49966_());
            loaded.m_142466_(vase.m_187482_());
            ClientboundBlockEntityDataPacket packet = vase.getUpdatePacket();
            helper.m_246336_(packet != null && packet.m_131708_() != null, "Missing client update packet");
            // A second fresh entity is loaded from the update packet's tag, so the client copy can
            // be checked against the server copy.
            VaseBlockEntity client = new VaseBlockEntity(pos, entry.getValue().get().m_49966_());
            client.m_142466_(packet.m_131708_());
            for (int slot = 0; slot < 4; slot++) {
                helper.m_246336_(loaded.flower(slot).m_41613_() == 1
                        && ItemStack.m_150942_(loaded.flower(slot), vase.flower(slot)),
                        "Saved bouquet changed flower or NBT");
                helper.m_246336_(ItemStack.m_150942_(client.flower(slot), vase.flower(slot)),
                        "Packet bouquet differs from server");
            }
            // Slot 0 gets count 64, which must come back as 1, and slot 1 becomes a non-flower
            // item, which must come back empty. With slots 2 and 3 intact, the total is 3.
            CompoundTag corrupt = vase.m_187482_();
            // 10 is the compound tag type id
            ListTag items = corrupt.m_128437_("Items", 10);
            items.m_128728_(0).m_128344_("Count", (byte) 64);
            items.m_128728_(1).m_128359_("id", "minecraft:diamond");
            loaded.m_142466_(corrupt);
            helper.m_246336_(loaded.flower(0).m_41613_() == 1 && loaded.flower(1).m_41619_() && loaded.count() == 3,
                    "Invalid saved contents escaped validation");
            // Confirms the vase block entity type is valid for this style's default state.
            helper.m_246336_(GardenDecor.VASE_ENTITY.get().m_155262_(entry.getValue().get().m_49966_()),
                    "Style not registered to vase block entity");
        }
        level.m_7471_(pos, false);
        helper.m_177412_();
    }

    // result: the palisade connects to a wooden fence and a solid block, has fence-height collision,
    // keeps its fluid and fire behaviour when waterlogged, and six bamboo nodes craft three palisades.
    @GameTest(m_177046_ = "empty", m_177042_ = 120)
    public static void bambooFenceConnectsHasFenceCollisionAndUsesOnlyBambooNodesRecipe(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos pos = plot(helper, 220);
        Block fence = GardenDecor.BAMBOO_FENCE.get();
        // The palisade is placed first, and then a block north and a block east, so the north and
        // east connections must both end up true.
        level.m_7731_(pos, fence.m_49966_(), 3);
        level.m_7731_(pos.m_122012_(), Blocks.f_50132_.m_49966_(), 3);
        level.m_7731_(pos.m_122029_(), Blocks.f_50069_.m_49966_(), 3);
        helper.m_246336_(level.m_8055_(pos).m_61143_(FenceBlock.f_52309_)
                && level.m_8055_(pos).m_61143_(FenceBlock.f_52310_), "Palisade did not connect to wooden fence and solid wall");
        // A collision top of 1.5 blocks, not 1.0, is what the assertion message counts on to stop
        // ordinary jumping.
        helper.m_246336_(level.m_8055_(pos).m_60812_(level, pos).m_83215_().f_82292_ == 1.5,
                "Fence should prevent ordinary jumping");
        // The waterlogged variant must still report the fluid tag and a flammability of 0.
        BlockState wet = fence.m_49966_().m_61124_(FenceBlock.f_52313_, true);
        helper.m_246336_(wet.m_60819_().m_205070_(FluidTags.f_13131_)
                && fence.getFlammability(wet, level, pos, Direction.UP) == 0, "Wet palisade lost fluid/fire behaviour");
        FakePlayer player = player(level);
        // The menu only supplies a context for the 3x3 grid; the recipe lookup reads the grid
        // alone.
        TransientCraftingContainer grid = new TransientCraftingContainer(
                new CraftingMenu(0, player.m_150109_(), ContainerLevelAccess.m_39289_(level, pos)), 3, 3);
        // Slots 0 to 5 fill the top two rows of the row-major 3x3 grid with nodes, and this must
        // yield 3 palisades.
        for (int i = 0; i < 6; i++) grid.m_6836_(i, new ItemStack(BambooContent.NODE.get()));
        var recipe = level.m_7465_().m_44015_(RecipeType.f_44107_, grid, level).orElseThrow();
        ItemStack result = recipe.m_5874_(grid, level.m_9598_());
        helper.m_246336_(result.m_150930_(fence.m_5456_()) && result.m_41613_() == 3, "Six nodes did not craft three palisades");
        level.m_7471_(pos, false);
        helper.m_177412_();
    }

    // result: every vase style is one block tall and its own recipe crafts exactly one vase.
    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void everyVaseIsOneBlockHighAndHasItsOwnRecipe(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos pos = plot(helper, 230);
        FakePlayer player = player(level);
        for (var entry : GardenDecor.VASES.entrySet()) {
            String style = entry.getKey();
            Block block = entry.getValue().get();
            // The style's default shape must top out at exactly 1.0 block.
            helper.m_246336_(block.m_49966_().m_60808_(level, pos).m_83215_().f_82292_ == 1.0,
                    "Vase must be one block tall");
            TransientCraftingContainer grid = new TransientCraftingContainer(
                    new CraftingMenu(0, player.m_150109_(), ContainerLevelAccess.m_39289_(level, pos)), 3, 3);
            // Each named style gets its own secondary item, and any other style falls back to the
            // default item.
            Item secondary = switch (style) {
                case "flower_vase" -> Items.f_42122_;
                case "painted_flower_vase" -> Items.f_42163_;
                case "medieval_clay_vase" -> Items.f_42124_;
                case "glass_flower_vase" -> Items.f_41904_;
                default -> Items.f_42416_;
            };
            // The plain vase and the painted and clay vases take a separate accent item, while
            // every other style repeats its secondary item in the accent slots.
            Item accent = style.equals("flower_vase") ? Items.f_42163_
                    : style.equals("painted_flower_vase") || style.equals("medieval_clay_vase") ? Items.f_42123_ : secondary;
            // The layout puts the secondary item in slots 3 and 6 (left column, middle and
            // bottom), the accent in 5 and 8 (right column), and one more item in 7 (bottom
            // centre).
            for (int slot : new int[]{3, 6}) grid.m_6836_(slot, new ItemStack(secondary));
            for (int slot : new int[]{5, 8}) grid.m_6836_(slot, new ItemStack(accent));
            grid.m_6836_(7, new ItemStack(Items.f_42618_));
            var recipe = level.m_7465_().m_44015_(RecipeType.f_44107_, grid, level).orElseThrow();
            ItemStack result = recipe.m_5874_(grid, level.m_9598_());
            helper.m_246336_(result.m_150930_(block.m_5456_()) && result.m_41613_() == 1, "Wrong vase recipe: " + style);
        }
        helper.m_177412_();
    }

    // Places a gate at pos from a stack of two and checks that exactly one item was used.
    private static void gatePlace(GameTestHelper helper, BlockPos pos) {
        ServerLevel level = helper.m_177100_();
        FakePlayer player = player(level);
        player.m_146922_(180.0F);
        ItemStack stack = new ItemStack(GardenDecor.BAMBOO_GATE.get(), 2);
        player.m_21008_(InteractionHand.MAIN_HAND, stack);
        // The hit point is the centre of the support block raised by 0.5, which lies on its top
        // face, so placement lands at pos and the upper half goes above it.
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(pos.m_7495_()).m_82520_(0.0D, 0.5D, 0.0D),
                Direction.UP, pos.m_7495_(), false);
        BlockPlaceContext context = new BlockPlaceContext(level, player, InteractionHand.MAIN_HAND, stack, hit);
        // One item must remain from the stack of 2, so placing both halves uses only one item.
        helper.m_246336_(((BlockItem) stack.m_41720_()).m_40576_(context).m_19077_()
                && stack.m_41613_() == 1, "Gate placement failed or consumed two items");
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 60)
    public static void gateOpeningIsRigidRotationAboutItsActualHinge(GameTestHelper helper) {
        // Runs the same checks for a hinge on the west side (x 1.25) and on the east side (x
        // 14.75), with the leaf centred on z 8.
        for (boolean west : new boolean[]{true, false}) {
            double hingeX = west ? 1.25D : 14.75D;
            PalisadeGateGeometry.Point hinge = PalisadeGateGeometry.open(hingeX, 8.0D, west);
            // The hinge point must map to itself, within a floating-point tolerance for x.
            helper.m_246336_(Math.abs(hinge.x() - hingeX) < 1.0E-9 && hinge.z() == 8.0D, "Opening moved the hinge");
            PalisadeGateGeometry.Point firstA = PalisadeGateGeometry.open(3.5D, 7.0D, west);
            PalisadeGateGeometry.Point firstB = PalisadeGateGeometry.open(12.5D, 9.0D, west);
            // Distance squared between (3.5, 7) and (12.5, 9) is 9² + 2² = 85, and it must survive
            // opening unchanged.
            double distance = Math.pow(firstA.x() - firstB.x(), 2.0D) + Math.pow(firstA.z() - firstB.z(), 2.0D);
            helper.m_246336_(Math.abs(distance - 85.0D) < 1.0E-9, "Opening stretched or shrank the leaf");
            // These two points are firstA moved by one unit along x and one unit along z.
            PalisadeGateGeometry.Point movedA = PalisadeGateGeometry.open(4.5D, 7.0D, west);
            PalisadeGateGeometry.Point movedB = PalisadeGateGeometry.open(3.5D, 8.0D, west);
            // Before opening, the cross product of those two unit vectors is 1·1 − 0·0 = 1. A
            // rotation keeps it at 1, while a reflection would flip it to −1.
            double orientation = (movedA.x() - firstA.x()) * (movedB.z() - firstA.z())
                    - (movedA.z() - firstA.z()) * (movedB.x() - firstA.x());
            helper.m_246336_(Math.abs(orientation - 1.0D) < 1.0E-9, "Opening reflected the leaf instead of rotating it");
            // The bounds are read as {minX, minZ, maxX, maxZ}. The closed leaf spans 11 along x
            // (2.5 to 13.5) and 2.2 along z, so after a quarter turn the spans must swap.
            double[] box = PalisadeGateGeometry.openBounds(2.5D, 6.9D, 13.5D, 9.1D, west);
            helper.m_246336_(Math.abs((box[3] - box[1]) - 11.0D) < 1.0E-9
                    && Math.abs((box[2] - box[0]) - 2.2D) < 1.0E-9, "Open collision lost original leaf width or thickness");
            // For the west hinge, the leaf runs 1.25 to 12.25 from the hinge, so it opens to z
            // from 8 − 12.25 = −4.25 up to 8 − 1.25 = 6.75. Both hinge sides expect this same
            // range.
            helper.m_246336_(box[1] < 0.0D && Math.abs(box[3] - 6.75D) < 1.0E-9,
                    "Leaf was fitted inside block instead of swinging around its hinge");
        }
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 120)
    public static void tallPalisadeGatePlacesTwoBlocksOpensBothHalvesAndConnectsAcrossEveryFacing(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos pos = plot(helper, 240);
        Block gate = GardenDecor.BAMBOO_GATE.get();
        // Placing through the item, rather than setting states, checks that the upper half is
        // created too.
        gatePlace(helper, pos);
        helper.m_246336_(level.m_8055_(pos.m_7494_()).m_60713_(gate), "Upper gate half missing");
        // Both halves are set directly for each facing and open state, so every combination is
        // tested regardless of how the previous click left the gate.
        for (Direction facing : Direction.Plane.HORIZONTAL) {
            for (boolean open : new boolean[]{false, true}) {
                BlockState lower = gate.m_49966_()
                        .m_61124_(DoorBlock.f_52726_, facing)
                        .m_61124_(DoorBlock.f_52727_, open);
                level.m_7731_(pos, lower, 3);
                level.m_7731_(pos.m_7494_(), lower.m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER), 3);
                for (Direction side : Direction.Plane.HORIZONTAL) {
                    BlockPos sidePos = pos.m_121945_(side);
                    level.m_7731_(sidePos, GardenDecor.BAMBOO_FENCE.get().m_49966_(), 3);
                    // Picks the fence property for the direction pointing from the fence back
                    // toward the gate.
                    BooleanProperty property = side.m_122424_() == Direction.NORTH ? FenceBlock.f_52309_
                            : side.m_122424_() == Direction.SOUTH ? FenceBlock.f_52311_
                            : side.m_122424_() == Direction.EAST ? FenceBlock.f_52310_ : FenceBlock.f_52312_;
                    // The fence's state is worked out from the gate's state on that side and
                    // written back. It must connect only when the side's axis differs from the
                    // gate's facing axis. For example, a gate facing north connects to fences on
                    // its east and west but not its north and south.
                    BlockState neighbor = level.m_8055_(sidePos).m_60728_(
                            side.m_122424_(), level.m_8055_(pos), level, sidePos, pos);
                    level.m_7731_(sidePos, neighbor, 3);
                    helper.m_246336_(neighbor.m_61143_(property) == (side.m_122434_() != facing.m_122434_()),
                            "Gate/fence connection axis mismatch " + facing + "/" + side);
                    // Each fence is removed before the next side so it cannot affect the following
                    // check.
                    level.m_7471_(sidePos, false);
                }
                // Clicking the upper half with an empty hand must flip the open state of both
                // halves.
                use(helper, pos.m_7494_(), ItemStack.f_41583_, false);
                helper.m_246336_(level.m_8055_(pos).m_61143_(DoorBlock.f_52727_) != open
                        && level.m_8055_(pos.m_7494_()).m_61143_(DoorBlock.f_52727_) != open, "Upper click failed to synchronize gate halves");
            }
        }
        level.m_7471_(pos, false);
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 120)
    public static void palisadeGateRedstonePassageSupportAndSingleDrop(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos pos = plot(helper, 250);
        Block gate = GardenDecor.BAMBOO_GATE.get();
        gatePlace(helper, pos);
        // A thin column, 0.35 to 0.65 across and one block high, stands in for something passing
        // through the middle of the gate.
        VoxelShape occupant = Shapes.m_83048_(0.35D, 0.0D, 0.35D, 0.65D, 1.0D, 0.65D);
        // For every possible gate state, the collision shape must overlap the column exactly when
        // the gate is closed.
        for (BlockState state : gate.m_49965_().m_61056_()) {
            boolean blocks = Shapes.m_83157_(occupant, state.m_60812_(level, pos), BooleanOp.f_82689_);
            helper.m_246336_(blocks != state.m_61143_(DoorBlock.f_52727_), "Gate passage collision wrong: " + state);
        }
        // A block placed east of the lower half must open both halves, and removing it must close
        // the gate again.
        level.m_7731_(pos.m_122029_(), Blocks.f_50330_.m_49966_(), 3);
        helper.m_246336_(level.m_8055_(pos).m_61143_(DoorBlock.f_52727_)
                && level.m_8055_(pos.m_7494_()).m_61143_(DoorBlock.f_52727_), "Power did not open both gate halves");
        level.m_7471_(pos.m_122029_(), false);
        helper.m_246336_(!level.m_8055_(pos).m_61143_(DoorBlock.f_52727_), "Gate did not close after removing power");
        // The lower half must drop exactly one gate item and the upper half nothing, so breaking a
        // gate never returns two.
        List<ItemStack> loot = Block.m_49869_(level.m_8055_(pos), level, pos, null);
        List<ItemStack> none = Block.m_49869_(level.m_8055_(pos.m_7494_()), level, pos.m_7494_(), null);
        helper.m_246336_(loot.size() == 1 && loot.get(0).m_150930_(gate.m_5456_()) && loot.get(0).m_41613_() == 1 && none.isEmpty(),
                "Gate loot duplicates across halves");
        // Removing the block under the gate must clear both halves.
        level.m_7471_(pos.m_7495_(), false);
        helper.m_246336_(level.m_8055_(pos).m_60795_() && level.m_8055_(pos.m_7494_()).m_60795_(),
                "Gate floats without support");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void gateRecipeUsesFourNodesAndTwoPolesAndRejectsOldVaseMaterials(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos pos = plot(helper, 260);
        FakePlayer player = player(level);
        TransientCraftingContainer grid = new TransientCraftingContainer(
                new CraftingMenu(0, player.m_150109_(), ContainerLevelAccess.m_39289_(level, pos)), 3, 3);
        // Nodes fill the left and right columns of the top two rows, and poles fill the middle
        // column of those rows; this must give one gate.
        for (int slot : new int[]{0, 2, 3, 5}) grid.m_6836_(slot, new ItemStack(BambooContent.NODE.get()));
        for (int slot : new int[]{1, 4}) grid.m_6836_(slot, new ItemStack(BambooContent.POLE.get()));
        ItemStack result = level.m_7465_().m_44015_(RecipeType.f_44107_, grid, level).orElseThrow()
                .m_5874_(grid, level.m_9598_());
        helper.m_246336_(result.m_150930_(GardenDecor.BAMBOO_GATE.get().m_5456_()) && result.m_41613_() == 1, "Wrong tall gate recipe");
        // The grid is cleared and refilled with the other materials named in the test's name. The
        // check passes if no recipe matches or if the match does not produce the vase.
        grid.m_6211_();
        for (int slot : new int[]{0, 2, 3, 5, 7}) grid.m_6836_(slot, new ItemStack(Items.f_42460_));
        grid.m_6836_(1, new ItemStack(Items.f_42494_));
        Optional<CraftingRecipe> old = level.m_7465_().m_44015_(RecipeType.f_44107_, grid, level);
        helper.m_246336_(old.isEmpty() || !old.get()
                .m_5874_(grid, level.m_9598_()).m_150930_(GardenDecor.VASE.get().m_5456_()), "Old dye/brick vase recipe still active");
        helper.m_177412_();
    }

    // result: all four stems stay inside the two-pixel bottleneck and every bouquet starts above rim.
    @GameTest(m_177046_ = "empty", m_177042_ = 60)
    public static void narrowMouthContainsAllStemsAndBouquetsStartAboveTheRim(GameTestHelper helper) {
        for (int slot = 0; slot < 4; slot++) {
            VaseLayout.Point bottom = VaseLayout.bottom(slot);
            VaseLayout.Point mouth = VaseLayout.mouth(slot);
            VaseLayout.Point head = VaseLayout.head(slot);
            // A stem is treated as 1/64 block wide, so its half-width is 1/128.
            double halfStem = 1.0D / 128.0D;
            // Every stem coordinate, widened by the half-width, must lie strictly between 0.4375
            // and 0.5625, a gap two sixteenths wide. For example, 0.5 gives 0.4921875 to
            // 0.5078125, which fits.
            for (double value : new double[]{bottom.x(), bottom.z(), mouth.x(), mouth.z()}) {
                helper.m_246336_(value - halfStem > 0.4375D && value + halfStem < 0.5625D,
                        "Stem crosses narrowest bottle neck");
            }
            // Each stem must start above 0.273, pass the rim above 1.02, and place its flower head
            // higher than the mouth.
            helper.m_246336_(bottom.y() > 0.273D && mouth.y() > 1.02D && head.y() > mouth.y(),
                    "Stem crosses base or spreads below rim");
            // The head position plus 0.225 must stay under 2.0, so the bouquet fits within two
            // blocks.
            helper.m_246336_(head.y() + 0.225D < 2.0D, "Bouquet exceeds two-block height");
        }
        helper.m_177412_();
    }
}
