/*
 * Game tests for the scholar stones, each built in its own scratch area above the test origin.
 * clean resets that area, and put builds one stone and refreshes it and its stone neighbours.
 * checkLinks asserts that each stone's link property for a direction is true exactly when a
 * lower-half stone stands on that side, and that a tall stone's upper cell copies its base state.
 * The tests cover item placement, all kind pairs, small layouts with a removal, rotation and
 * mirroring, drops, collision, saved state and recipes.
 */
package garden.fudu.flora;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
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
 * The holder puts these tests under the fudu_flora namespace, and turning off the template prefix
 * lets each test name the plain "empty" structure.
 */
@GameTestHolder("fudu_flora")
@PrefixGameTestTemplate(false)
public final class ScholarStoneGameTests {
    /**
     * Maps an index into ScholarStones.KINDS to its block, so 0 is peak and 2 is arch; an index
     * outside 0 to 3 throws from List.get.
     */
    private static ScholarStoneBlock stone(int kind) {
        return (ScholarStoneBlock) ScholarStones.BLOCKS.get(ScholarStones.KINDS.get(kind)).get();
    }

    /**
     * Resets cells with x and z from -2 to 4 and y from 0 to 2 relative to p, which fits the
     * longest layout (x up to 3) and an upper half; the cell below p, where put lays support, is
     * left alone.
     */
    private static void clean(ServerLevel l, BlockPos p) {
        for (int x = -2; x <= 4; x++) for (int z = -2; z <= 4; z++) for (int y = 0; y < 3; y++) l.m_7731_(p.m_7918_(x, y, z), Blocks.f_50016_.m_49966_(), 2);
    }

    /**
     * Builds a stone the way placement would: a support block underneath, a base state with the
     * given FACING, the block's m_6402_ hook with a null placer, then the updates that neighbours
     * would normally trigger.
     */
    private static void put(ServerLevel l, BlockPos p, int kind, Direction facing) {
        ScholarStoneBlock block = stone(kind);
        l.m_7731_(p.m_7495_(), Blocks.f_50069_.m_49966_(), 2);
        BlockState state = block.m_49966_().m_61124_(ScholarStoneBlock.FACING, facing);
        l.m_7731_(p, state, 3);
        block.m_6402_(l, p, state, null, ItemStack.f_41583_);
        // Neighbours are refreshed first, each looking back at p through the opposite direction,
        // so both sides of a new link agree before p recomputes its own state.
        for (Direction d : ScholarStoneBlock.DIRECTIONS) {
            BlockPos q = p.m_121945_(d);
            BlockState n = l.m_8055_(q);
            if (n.m_60734_() instanceof ScholarStoneBlock) l.m_7731_(q, n.m_60728_(d.m_122424_(), l.m_8055_(p), l, q, p), 3);
        }
        // p is read again because the hook or the neighbour writes may have changed it; every
        // direction's update is then folded into one state that is written once.
        BlockState s = l.m_8055_(p);
        for (Direction d : ScholarStoneBlock.DIRECTIONS) s = s.m_60728_(d, l.m_8055_(p.m_121945_(d)), l, p, p.m_121945_(d));
        l.m_7731_(p, s, 3);
    }

    private static void checkLinks(GameTestHelper h, List<BlockPos> positions) {
        ServerLevel l = h.m_177100_();
        for (BlockPos p : positions) {
            BlockState s = l.m_8055_(p);
            h.m_246336_(s.m_60734_() instanceof ScholarStoneBlock, "Connected stone disappeared");
            for (Direction d : ScholarStoneBlock.DIRECTIONS) {
                BlockState other = l.m_8055_(p.m_121945_(d));
                // An upper half beside p is not a neighbour, so links form only between bases, and
                // a link that stays true after its neighbour is removed fails here.
                boolean expected = other.m_60734_() instanceof ScholarStoneBlock && other.m_61143_(ScholarStoneBlock.HALF) == DoubleBlockHalf.LOWER;
                h.m_246336_(s.m_61143_(ScholarStoneBlock.link(d)) == expected, "One-way or stale stone connection");
            }
            if (((ScholarStoneBlock) s.m_60734_()).tall)
                h.m_246336_(l.m_8055_(p.m_7494_()).equals(s.m_61124_(ScholarStoneBlock.HALF, DoubleBlockHalf.UPPER)), "Upper shape did not follow its base");
        }
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 80)
    public static void actualItemPlacementReservesTallSpaceAndPreservesObstacles(GameTestHelper h) {
        ServerLevel l = h.m_177100_();
        BlockPos p = h.m_177449_(new BlockPos(2, 100, 2));
        clean(l, p);
        FakePlayer player = FakePlayerFactory.getMinecraft(l);
        // The ability and sneak flags are cleared because the count checks below expect each
        // placement to take one item from a stack of two.
        player.m_150110_().f_35937_ = false;
        player.m_20260_(false);
        player.m_146922_(90F);
        for (int i = 0; i < 4; i++) {
            clean(l, p);
            l.m_7731_(p.m_7495_(), Blocks.f_50069_.m_49966_(), 2);
            ItemStack stack = new ItemStack(stone(i), 2);
            player.m_21008_(InteractionHand.MAIN_HAND, stack);
            // The hit lies at the centre of the support block's top face, so the item places into
            // p.
            BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(p.m_7495_()).m_82520_(0, .5, 0), Direction.UP, p.m_7495_(), false);
            h.m_246336_(((BlockItem) stack.m_41720_()).m_40576_(new BlockPlaceContext(l, player, InteractionHand.MAIN_HAND, stack, hit)).m_19077_(), "Stone item could not be placed");
            h.m_246336_(stack.m_41613_() == 1 && l.m_8055_(p).m_60713_(stone(i)), "Placement count or identity incorrect");
            h.m_246336_(l.m_8055_(p.m_7494_()).m_60795_() != stone(i).tall, "Tall stone upper half missing, or low stone reserved invisible space");
            if (stone(i).tall) {
                // For a tall kind, a chest holding 3 items blocks the upper cell; placement must
                // then fail, keeping 2 items in the stack and leaving the chest untouched.
                clean(l, p); l.m_7731_(p.m_7494_(), Blocks.f_50087_.m_49966_(), 2);
                ChestBlockEntity chest = (ChestBlockEntity) l.m_7702_(p.m_7494_());
                chest.m_6836_(0, new ItemStack(Items.f_42415_, 3)); stack = new ItemStack(stone(i), 2); player.m_21008_(InteractionHand.MAIN_HAND, stack);
                h.m_246336_(!((BlockItem) stack.m_41720_()).m_40576_(new BlockPlaceContext(l, player, InteractionHand.MAIN_HAND, stack, hit)).m_19077_(), "Tall stone overwrote an obstruction");
                h.m_246336_(stack.m_41613_() == 2 && chest.m_8020_(0).m_41613_() == 3, "Failed placement consumed the item or container contents");
            }
        }
        clean(l, p); h.m_177412_();
    }

    /**
     * Tries every ordered pair of kinds, every side for the second stone and every facing of both;
     * with four DIRECTIONS that is 4·4·4·4·4 = 1024 cases, each built in a cleared area.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void allPairsConnectInEveryDirectionAndRotation(GameTestHelper h) {
        ServerLevel l = h.m_177100_();
        BlockPos p = h.m_177449_(new BlockPos(2, 105, 2));
        int cases = 0;
        for (int a = 0; a < 4; a++) for (int b = 0; b < 4; b++)
            for (Direction d : ScholarStoneBlock.DIRECTIONS) for (Direction fa : ScholarStoneBlock.DIRECTIONS) for (Direction fb : ScholarStoneBlock.DIRECTIONS) {
                clean(l, p); BlockPos q = p.m_121945_(d); put(l, p, a, fa); put(l, q, b, fb); checkLinks(h, List.of(p, q)); cases++;
                h.m_246336_(l.m_8055_(p).m_61143_(ScholarStoneBlock.link(d)) && l.m_8055_(q).m_61143_(ScholarStoneBlock.link(d.m_122424_())), "Pair did not join");
            }
        clean(l, p); System.out.println("FUDU_STONE_PAIRS_PASS cases=" + cases); h.m_177412_();
    }

    /**
     * Builds seven layouts of adjacent stones, with stone i at the x and z offset in layout[i],
     * then breaks one stone without drops and checks that the stones left behind drop their links
     * to it.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void triplesAndFourStoneLayoutsConnectAndRecoverAfterRemoval(GameTestHelper h) {
        ServerLevel l = h.m_177100_();
        BlockPos p = h.m_177449_(new BlockPos(2, 110, 2));
        int[][][] layouts = {{{0, 0}, {1, 0}, {0, 1}}, {{0, 0}, {1, 0}, {2, 0}}, {{0, 0}, {1, 0}, {0, 1}, {1, 1}}, {{0, 0}, {1, 0}, {2, 0}, {3, 0}}, {{0, 0}, {1, 0}, {2, 0}, {1, 1}}, {{0, 0}, {1, 0}, {1, 1}, {2, 1}}, {{0, 0}, {0, 1}, {0, 2}, {1, 2}}};
        int cases = 0;
        // two bits of the code pick the kind of each stone in the layout
        for (int[][] layout : layouts) { int domain = layout.length == 3 ? 64 : 256; for (int code = 0; code < domain; code++) {
            clean(l, p); int bits = code; List<BlockPos> positions = new ArrayList<>();
            // Example: code 27 on a triple gives kinds 3, 2 and 1 (27 & 3, then 6 & 3, then 1 & 3)
            // and facings DIRECTIONS[3], [0] and [1] from (27 + i) % 4.
            for (int i = 0; i < layout.length; i++) { BlockPos q = p.m_7918_(layout[i][0], 0, layout[i][1]); put(l, q, bits & 3, ScholarStoneBlock.DIRECTIONS[(code + i) % 4]); positions.add(q); bits >>= 2; }
            // Index 1 is next to index 0 in every layout, so each removal leaves a neighbour whose
            // link must clear.
            checkLinks(h, positions); BlockPos removed = positions.remove(1); l.m_46961_(removed, false); checkLinks(h, positions); cases++;
        }}
        clean(l, p); System.out.println("FUDU_STONE_LAYOUTS_PASS cases=" + cases); h.m_177412_();
    }

    /**
     * A sneaking, empty-handed player uses a kind 0 stone four times, with kind 2 to its east, and
     * the links are checked after each use.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 80)
    public static void rotatingFromEitherHalfKeepsWorldConnectionsAndRestoresOrientation(GameTestHelper h) {
        ServerLevel l = h.m_177100_();
        BlockPos p = h.m_177449_(new BlockPos(2, 115, 2));
        clean(l, p); put(l, p, 0, Direction.NORTH); put(l, p.m_122029_(), 2, Direction.WEST);
        BlockState original = l.m_8055_(p); FakePlayer player = FakePlayerFactory.getMinecraft(l); player.m_20260_(true);
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        for (int i = 0; i < 4; i++) {
            // Odd clicks hit the cell above p, so kind 0 must have an upper half that also handles
            // the use.
            BlockPos clicked = i % 2 == 0 ? p : p.m_7494_();
            BlockState s = l.m_8055_(clicked);
            h.m_246336_(s.m_60664_(l, player, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(clicked), Direction.UP, clicked, false)).m_19077_(), "Empty-hand rotation not handled");
            checkLinks(h, List.of(p, p.m_122029_()));
        }
        // Four uses must restore the exact original state, links included, and applying each
        // Mirror twice must also give it back.
        h.m_246336_(l.m_8055_(p).equals(original), "Four rotations did not restore the stone");
        for (Mirror mirror : Mirror.values()) h.m_246336_(original.m_60715_(mirror).m_60715_(mirror).equals(original), "Structure mirror lost a connection");
        player.m_20260_(false); clean(l, p); h.m_177412_();
    }

    /**
     * Sums the stack counts of stone items within 2 blocks of p; with discard it removes every
     * item entity in that box, so it also clears leftovers before a case.
     */
    private static int items(ServerLevel l, BlockPos p, boolean discard) {
        int n = 0;
        for (ItemEntity e : l.m_45976_(ItemEntity.class, new AABB(p).m_82400_(2))) {
            if (e.m_32055_().m_41720_() instanceof BlockItem item && item.m_40614_() instanceof ScholarStoneBlock) n += e.m_32055_().m_41613_();
            if (discard) e.m_146870_();
        }
        return n;
    }

    /**
     * For each kind, breaks either the support block or the stone itself (its upper cell if tall)
     * with drops on; both cells must end up empty with exactly one item dropped.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void upperBreakingSupportLossAndCreativeRemovalNeverDuplicateDrops(GameTestHelper h) {
        ServerLevel l = h.m_177100_();
        BlockPos p = h.m_177449_(new BlockPos(2, 120, 2));
        for (int i = 0; i < 4; i++) for (boolean support : new boolean[]{false, true}) {
            h.m_246336_(!stone(i).m_49966_().m_60834_(), "Decorative stone must remain recoverable from either half with the same tool");
            clean(l, p); items(l, p, true); put(l, p, i, Direction.NORTH);
            l.m_46961_(support ? p.m_7495_() : (stone(i).tall ? p.m_7494_() : p), true);
            h.m_246336_(l.m_8055_(p).m_60795_() && l.m_8055_(p.m_7494_()).m_60795_(), "Broken stone left a ghost half");
            h.m_246336_(items(l, p, true) == 1, "Stone destruction lost or duplicated the item");
        }
        // Kinds 0 and 2 are broken from the upper cell by a creative player, and the whole stone
        // must vanish with no drop; survival is restored afterwards because the fake player is
        // reused.
        for (int i : new int[]{0, 2}) { clean(l, p); items(l, p, true); put(l, p, i, Direction.NORTH); FakePlayer player = FakePlayerFactory.getMinecraft(l); player.m_143403_(GameType.CREATIVE);
            BlockState s = l.m_8055_(p.m_7494_()); s.m_60734_().m_5707_(l, p.m_7494_(), s, player); l.m_7471_(p.m_7494_(), false);
            h.m_246336_(l.m_8055_(p).m_60795_() && items(l, p, true) == 0, "Creative removal dropped an item"); player.m_143403_(GameType.SURVIVAL); }
        clean(l, p); h.m_177412_();
    }

    /**
     * Every possible state of each kind must keep its collision inside its own cell and come back
     * unchanged from an NBT write and read.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void collisionKeepsRealHolesAndStatePersistenceAndStonecuttingRecipes(GameTestHelper h) {
        ServerLevel l = h.m_177100_();
        BlockPos p = h.m_177449_(new BlockPos(2, 125, 2));
        clean(l, p);
        for (int i = 0; i < 4; i++) for (BlockState s : stone(i).m_49965_().m_61056_()) {
            VoxelShape shape = s.m_60812_(l, p);
            h.m_246336_(!Shapes.m_83157_(shape, Shapes.m_83144_(), BooleanOp.f_82685_), "Stone collision extends outside its occupied cell");
            CompoundTag nbt = NbtUtils.m_129202_(s);
            h.m_246336_(NbtUtils.m_247651_(l.m_246945_(Registries.f_256747_), nbt).equals(s), "Saved connection or facing lost");
        }
        BlockState arch = stone(2).m_49966_(); VoxelShape shape = arch.m_60812_(l, p);
        // Boxes are in sixteenths of a block: the arch's centre column from 8 to 10 must be open,
        // while the wall box at x 2–4, y 6–8, z 8–10 must collide.
        h.m_246336_(!Shapes.m_83157_(shape, Block.m_49796_(7, 8, 7, 9, 10, 9), BooleanOp.f_82689_), "Stone opening has invisible collision");
        h.m_246336_(Shapes.m_83157_(shape, Block.m_49796_(2, 6, 8, 4, 8, 10), BooleanOp.f_82689_), "Stone wall has no collision");
        // k is a final copy of i so the lambda can use it.
        for (int i = 0; i < 4; i++) { int k = i; h.m_246336_(l.m_7465_().m_44013_(RecipeType.f_44112_).stream().anyMatch(r -> r.m_8043_(l.m_9598_()).m_150930_(stone(k).m_5456_())), "Stonecutting recipe missing"); }
        h.m_177412_();
    }
}
