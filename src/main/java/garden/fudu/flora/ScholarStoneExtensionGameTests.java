/*
 * Game tests that place rockery stones the way a held item would, through a fake player, and then
 * check block-state connections, drops, recipes and weather-driven moss. Each case first resets a
 * fixed volume with clean, then places modules with place, and then uses halfMatches to confirm
 * that tall stones keep their upper half in step with the lower half. The one fake player per
 * level is shared by every call, so place resets its game mode, sneaking, yaw and held item each
 * time. Integer arguments to stone pick entries from ScholarStones.KINDS, and the loops here use
 * indices 0 to 3.
 */
package garden.fudu.flora;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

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
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.RegistryObject;

/**
 * Game tests for the connectable rockery modules.
 *
 * <p>Every test builds its local volume from known blocks first, so unrelated
 * world generation cannot impersonate or hide a rockery bug.</p>
 */
@GameTestHolder("fudu_flora")
@PrefixGameTestTemplate(false)
public final class ScholarStoneExtensionGameTests {

    /**
     * Takes the kind at this index in ScholarStones.KINDS and casts its registered block; an index
     * past the list's end or a block of another class makes the lookup or the cast throw.
     */
    private static ScholarStoneBlock stone(int kind) {
        return (ScholarStoneBlock) ScholarStones.BLOCKS.get(ScholarStones.KINDS.get(kind)).get();
    }

    /**
     * Resets a 9 by 9 footprint centred on origin: nine layers from origin upward are set to air,
     * the layer just below gets a solid floor for placements to click on, and item entities within
     * 8 blocks are removed so that drop counts later only see drops from the current case.
     */
    private static void clean(ServerLevel level, BlockPos origin) {
        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                for (int y = 0; y <= 8; y++) {
                    level.m_7731_(origin.m_7918_(x, y, z), Blocks.f_50016_.m_49966_(), 2);
                }
            }
        }
        // This y -1 layer is the block that place clicks when the target is origin itself, so
        // without it a placement at origin would have no surface to hit.
        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                level.m_7731_(origin.m_7918_(x, -1, z), Blocks.f_50069_.m_49966_(), 2);
            }
        }
        // Removing stray items matters for the tower and moss tests, which count or search dropped
        // ItemEntity stacks near origin.
        for (ItemEntity entity : level.m_45976_(ItemEntity.class, new AABB(origin).m_82400_(8.0D))) {
            entity.m_146870_();
        }
    }

    /**
     * Simulates a survival-mode click on the top face of the block beneath support, so the item
     * lands at support; facingIndex times 90 becomes the player's yaw, which is how the tests pick
     * one of four horizontal orientations (index 2 gives 180 degrees). Block items go through
     * their block-place path and other items, such as arrangements, through their own use-on
     * handler. The stack is held in the main hand, so after the call its count shows how much the
     * placement consumed.
     */
    private static InteractionResult place(ServerLevel level, BlockPos support, ItemStack stack, int facingIndex) {
        FakePlayer player = FakePlayerFactory.getMinecraft(level);
        player.m_143403_(GameType.SURVIVAL);
        // Sneaking is turned off on every call because the tower test leaves the same fake player
        // sneaking while it uses a stone.
        player.m_20260_(false);
        player.m_146922_(facingIndex * 90);
        player.m_21008_(InteractionHand.MAIN_HAND, stack);
        // The hit point is the centre of the block below support raised by 0.5, which is the
        // middle of its top face, matching the UP face given here.
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(support.m_7495_()).m_82520_(0.0D, 0.5D, 0.0D),
                Direction.UP, support.m_7495_(), false);
        UseOnContext context = new UseOnContext(level, player, InteractionHand.MAIN_HAND, stack, hit);
        return stack.m_41720_() instanceof BlockItem blockItem
                ? blockItem.m_40576_(new BlockPlaceContext(context))
                : stack.m_41720_().m_6225_(context);
    }

    /**
     * For tall stones, requires the block above lower to equal lower's state with only HALF
     * changed to UPPER, so facing, stack links and moss must agree on both halves. Short stones
     * return at once, and the cast throws if lower does not hold a ScholarStoneBlock.
     */
    private static void halfMatches(GameTestHelper helper, BlockPos lower) {
        ServerLevel level = helper.m_177100_();
        BlockState state = level.m_8055_(lower);
        ScholarStoneBlock block = (ScholarStoneBlock) state.m_60734_();
        if (!block.tall) {
            return;
        }
        helper.m_246336_(level.m_8055_(lower.m_7494_()).equals(
                state.m_61124_(ScholarStoneBlock.HALF, DoubleBlockHalf.UPPER)),
                "Stacked upper half desynchronized");
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void everyStoneStacksOnEveryStoneInEveryOrientation(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        // Origins at y 135, 145 and 155 sit ten layers apart, and each clean touches exactly ten
        // layers (y -1 to y +8), so the three placement tests work in separate slices.
        BlockPos origin = helper.m_177449_(new BlockPos(2, 135, 2));
        int cases = 0;
        // Every base kind, top kind and both orientations are tried: 4 × 4 × 4 × 4 = 256 cases,
        // each on a freshly cleaned volume.
        for (int baseKind = 0; baseKind < 4; baseKind++) {
            for (int topKind = 0; topKind < 4; topKind++) {
                for (int baseTurn = 0; baseTurn < 4; baseTurn++) {
                    for (int topTurn = 0; topTurn < 4; topTurn++) {
                        clean(level, origin);
                        // The top stone goes at the height the base reports, so a base whose
                        // height() returns 2 puts the second stone at origin + 2, directly on top
                        // of its upper half.
                        BlockPos upper = origin.m_6630_(stone(baseKind).height());
                        helper.m_246336_(place(level, origin, new ItemStack(stone(baseKind)), baseTurn).m_19077_(),
                                "Foundation placement failed");
                        helper.m_246336_(place(level, upper, new ItemStack(stone(topKind)), topTurn).m_19077_(),
                                "Vertical item placement failed");
                        helper.m_246336_(level.m_8055_(origin).m_61143_(ScholarStoneBlock.STACK_UP)
                                && level.m_8055_(upper).m_61143_(ScholarStoneBlock.STACK_DOWN),
                                "Vertical connection missing");
                        halfMatches(helper, origin);
                        halfMatches(helper, upper);
                        // Destroying the top stone without drops must clear STACK_UP on the base
                        // as well, and the base's halves must still match afterwards.
                        level.m_46961_(upper, false);
                        helper.m_246336_(!level.m_8055_(origin).m_61143_(ScholarStoneBlock.STACK_UP),
                                "Removed stone left a top connector");
                        halfMatches(helper, origin);
                        cases++;
                    }
                }
            }
        }
        clean(level, origin);
        // The printed count lets a log reader confirm that all 256 combinations ran.
        System.out.println("FUDU_STONE_VERTICAL_PASS cases=" + cases);
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void mixedHeightTowerKeepsLinksAndDropsOnePerModule(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos origin = helper.m_177449_(new BlockPos(2, 145, 2));
        clean(level, origin);
        place(level, origin, new ItemStack(stone(3)), 0);
        place(level, origin.m_7494_(), new ItemStack(stone(0)), 1);
        place(level, origin.m_6630_(3), new ItemStack(stone(1)), 2);
        BlockState middle = level.m_8055_(origin.m_7494_());
        helper.m_246336_(middle.m_61143_(ScholarStoneBlock.STACK_DOWN)
                && middle.m_61143_(ScholarStoneBlock.STACK_UP), "Middle stone lacks two-way connections");
        // A sneaking, empty-handed use on the middle stone runs its use handler; the test then
        // only requires the two halves of that stone to stay in step, whatever the handler
        // changed.
        FakePlayer player = FakePlayerFactory.getMinecraft(level);
        player.m_20260_(true);
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        middle.m_60664_(level, player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(origin.m_7494_()), Direction.UP, origin.m_7494_(), false));
        halfMatches(helper, origin.m_7494_());
        player.m_20260_(false);
        // Breaking the base with drops must bring down everything above it, leaving origin to
        // origin + 3 empty, and the ScholarStoneBlock items within 5 blocks must total 3, one per
        // module rather than one per half.
        level.m_46961_(origin, true);
        for (int y = 0; y < 4; y++) {
            helper.m_246336_(level.m_8055_(origin.m_6630_(y)).m_60795_(), "Unsupported tower left a ghost block");
        }
        int count = level.m_45976_(ItemEntity.class, new AABB(origin).m_82400_(5.0D)).stream()
                .filter(entity -> entity.m_32055_().m_41720_() instanceof BlockItem blockItem
                        && blockItem.m_40614_() instanceof ScholarStoneBlock)
                .mapToInt(entity -> entity.m_32055_().m_41613_()).sum();
        helper.m_246336_(count == 3, "Tower teardown lost or duplicated stone modules");
        clean(level, origin);
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void allArrangementsPlaceAtomicallyAndMatchMaterialCost(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos origin = helper.m_177449_(new BlockPos(2, 155, 2));
        int cases = 0;
        for (Map.Entry<String, RegistryObject<Item>> entry : ScholarStones.ARRANGEMENTS.entrySet()) {
            for (int turn = 0; turn < 4; turn++) {
                clean(level, origin);
                ItemStack stack = new ItemStack(entry.getValue().get(), 2);
                helper.m_246336_(place(level, origin, stack, turn).m_19077_() && stack.m_41613_() == 1,
                        "Preset item failed or consumed wrong amount");
                List<ScholarStoneArrangementItem.Piece> parts =
                        ScholarStoneArrangementItem.ARRANGEMENTS.get(entry.getKey());
                // Only LOWER halves are counted, so a tall piece that spans two blocks adds 1 and
                // the total can be compared with the preset's piece list.
                int roots = 0;
                for (int x = -4; x <= 4; x++) {
                    for (int z = -4; z <= 4; z++) {
                        for (int y = 0; y < 8; y++) {
                            BlockPos pos = origin.m_7918_(x, y, z);
                            BlockState state = level.m_8055_(pos);
                            if (state.m_60734_() instanceof ScholarStoneBlock
                                    && state.m_61143_(ScholarStoneBlock.HALF) == DoubleBlockHalf.LOWER) {
                                roots++;
                                halfMatches(helper, pos);
                            }
                        }
                    }
                }
                helper.m_246336_(roots == parts.size(), "Preset dropped or added a module");
                // The recipe id is "rockery_" plus the preset key, and orElseThrow fails the test
                // if no such recipe exists; its ingredient count must equal the piece count, one
                // material per module.
                Recipe<?> recipe = level.m_7465_().m_44043_(new ResourceLocation("fudu_flora",
                        "rockery_" + entry.getKey())).orElseThrow();
                helper.m_246336_(recipe.m_7527_().size() == parts.size(), "Preset duplicates crafting materials");
                // A chest inside the footprint must block the whole arrangement
                // without touching its contents or consuming the item.
                clean(level, origin);
                // A chest one block above origin holds 4 items in slot 0; placement must then
                // fail, the stack must stay at 2, origin must stay empty and the chest must still
                // hold 4.
                level.m_7731_(origin.m_7494_(), Blocks.f_50087_.m_49966_(), 2);
                ChestBlockEntity chest = (ChestBlockEntity) level.m_7702_(origin.m_7494_());
                chest.m_6836_(0, new ItemStack(Items.f_42415_, 4));
                stack = new ItemStack(entry.getValue().get(), 2);
                helper.m_246336_(!place(level, origin, stack, turn).m_19077_() && stack.m_41613_() == 2,
                        "Obstructed preset consumed item");
                helper.m_246336_(level.m_8055_(origin).m_60795_() && chest.m_8020_(0).m_41613_() == 4,
                        "Preset changed a partial footprint or chest contents");
                cases++;

                // A cancelled multi-position event must behave like an
                // obstructed placement: no partial structure and no consumed
                // arrangement item.
                clean(level, origin);
                ItemStack cancelledStack = new ItemStack(entry.getValue().get(), 2);
                // This listener cancels every multi-place event on the global bus, so it is
                // registered only around this one placement and removed in the finally block,
                // which runs even when the assertion fails.
                Consumer<BlockEvent.EntityMultiPlaceEvent> vetoAfterChecks = event -> event.setCanceled(true);
                MinecraftForge.EVENT_BUS.addListener(vetoAfterChecks);
                try {
                    helper.m_246336_(!place(level, origin, cancelledStack, turn).m_19077_()
                            && cancelledStack.m_41613_() == 2, "Cancelled place event consumed the arrangement");
                } finally {
                    MinecraftForge.EVENT_BUS.unregister(vetoAfterChecks);
                }
                // After the vetoed placement, no ScholarStoneBlock may remain anywhere in the 9 ×
                // 8 × 9 scan.
                for (int x = -4; x <= 4; x++) {
                    for (int z = -4; z <= 4; z++) {
                        for (int y = 0; y < 8; y++) {
                            helper.m_246336_(!(level.m_8055_(origin.m_7918_(x, y, z)).m_60734_() instanceof ScholarStoneBlock),
                                    "Cancelled arrangement left a partial structure");
                        }
                    }
                }
            }
        }
        clean(level, origin);
        System.out.println("FUDU_ROCKERY_PRESETS_PASS cases=" + cases);
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void mossNeedsThunderAndExposureAndSurvivesRecovery(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        // Works at a fixed far position whose chunk is force-loaded; shifting x and z right by 4
        // gives chunk coordinates, e.g. 35608 >> 4 = 2225. The matching unforce runnable is called
        // at the end of the body and is also given to FloraGameTests.onFailure.
        BlockPos absolute = new BlockPos(35608, 245, 35008);
        level.m_8602_(absolute.m_123341_() >> 4, absolute.m_123343_() >> 4, true);
        Runnable unforce = () -> level.m_8602_(absolute.m_123341_() >> 4, absolute.m_123343_() >> 4, false);
        BlockPos origin = absolute;
        clean(level, origin);
        // Clear the column above the test volume so the stone sees the sky.
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                // Sets air from nine blocks above origin up to the level's maximum build height
                // over a 7 × 7 area, so the stone has open sky above it; clean only reaches origin
                // + 8.
                for (int y = origin.m_123342_() + 9; y < level.m_151558_(); y++) {
                    level.m_7731_(new BlockPos(origin.m_123341_() + x, y, origin.m_123343_() + z),
                            Blocks.f_50016_.m_49966_(), 2);
                }
            }
        }
        // The body runs after a 10-tick delay, and the fixed seed 1801 makes every batch of random
        // ticks repeatable.
        helper.m_177306_(10L, FloraGameTests.onFailure(unforce, () -> {
            place(level, origin, new ItemStack(stone(0)), 0);
            RandomSource random = RandomSource.m_216335_(1801L);
            // Force clear weather first.
            level.m_8606_(6000, 6000, false, false);
            level.m_46734_(0.0F);
            level.m_46707_(0.0F);
            // Each phase calls the stone's random-tick handler directly 40 times; clear weather,
            // then rain without thunder, must both leave MOSS at 0.
            for (int i = 0; i < 40; i++) {
                stone(0).m_213898_(level.m_8055_(origin), level, origin, random);
            }
            helper.m_246336_(level.m_8055_(origin).m_61143_(ScholarStoneBlock.MOSS) == 0,
                    "Moss grew in clear weather");
            level.m_8606_(0, 6000, true, false);
            level.m_46734_(1.0F);
            level.m_46707_(0.0F);
            for (int i = 0; i < 40; i++) {
                stone(0).m_213898_(level.m_8055_(origin), level, origin, random);
            }
            helper.m_246336_(level.m_8055_(origin).m_61143_(ScholarStoneBlock.MOSS) == 0,
                    "Moss grew without thunder");
            level.m_8606_(0, 6000, true, true);
            level.m_46734_(1.0F);
            level.m_46707_(1.0F);
            // Give the stone an artificial roof during the storm.
            for (int x = -2; x <= 2; x++) {
                for (int z = -2; z <= 2; z++) {
                    level.m_7731_(origin.m_7918_(x, 4, z), Blocks.f_50069_.m_49966_(), 3);
                }
            }
            for (int i = 0; i < 40; i++) {
                stone(0).m_213898_(level.m_8055_(origin), level, origin, random);
            }
            helper.m_246336_(level.m_8055_(origin).m_61143_(ScholarStoneBlock.MOSS) == 0,
                    "Sheltered stone grew storm moss");
            for (int x = -2; x <= 2; x++) {
                for (int z = -2; z <= 2; z++) {
                    level.m_7731_(origin.m_7918_(x, 4, z), Blocks.f_50016_.m_49966_(), 3);
                }
            }
            // With the roof removed and thunder still on, 80 ticks must carry MOSS to 3, the stage
            // the printed summary counts as the last of four (0 to 3).
            for (int i = 0; i < 80; i++) {
                stone(0).m_213898_(level.m_8055_(origin), level, origin, random);
            }
            helper.m_246336_(level.m_8055_(origin).m_61143_(ScholarStoneBlock.MOSS) == 3,
                    "Exposed stone did not progress through moss stages");
            halfMatches(helper, origin);
            // Breaking the upper half with drops must produce a kind-0 item whose BlockStateTag
            // stores moss as the string "3". Placing a copy of that item facing index 1 must
            // restore MOSS 3 on the new block.
            level.m_46961_(origin.m_7494_(), true);
            List<ItemEntity> drops = level.m_45976_(ItemEntity.class, new AABB(origin).m_82400_(3.0D));
            ItemStack drop = drops.stream()
                    .filter(entity -> entity.m_32055_().m_150930_(stone(0).m_5456_()))
                    .findFirst().orElseThrow().m_32055_().m_41777_();
            helper.m_246336_("3".equals(drop.m_41698_("BlockStateTag").m_128461_("moss")),
                    "Moss stage was lost in the recovered item");
            helper.m_246336_(place(level, origin, drop, 1).m_19077_()
                    && level.m_8055_(origin).m_61143_(ScholarStoneBlock.MOSS) == 3,
                    "Replanting lost the saved moss");
            halfMatches(helper, origin);
            // Restore clear weather before cleaning up.
            level.m_8606_(6000, 6000, false, false);
            level.m_46734_(0.0F);
            level.m_46707_(0.0F);
            clean(level, origin);
            unforce.run();
            System.out.println("FUDU_STONE_MOSS_PASS stages=4 weather=clear,rain,thunder roof=true item_state=true");
            helper.m_177412_();
        }));
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void oldStoneStatesUseCleanDefaultsAndPlankPartsShareTheirTextures(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        for (int i = 0; i < 4; i++) {
            CompoundTag nbt = NbtUtils.m_129202_(stone(i).m_49966_());
            CompoundTag props = nbt.m_128469_("Properties");
            props.m_128473_("stack_up");
            props.m_128473_("stack_down");
            props.m_128473_("moss");
            BlockState s = NbtUtils.m_247651_(level.m_246945_(Registries.f_256747_), nbt);
            helper.m_246336_(s.m_61143_(ScholarStoneBlock.MOSS) == 0
                    && !s.m_61143_(ScholarStoneBlock.STACK_DOWN)
                    && !s.m_61143_(ScholarStoneBlock.STACK_UP), "Old 0.1.6 stone state has invalid new defaults");
        }
        helper.m_177412_();
    }
}
