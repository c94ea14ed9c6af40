/*
 * Drives scholar stones and rockery arrangement items through a TestWorld the way a player would.
 * Each test lays a stone floor, places items by right-clicking the floor top at a set yaw, then
 * reads back block states. The placement checks cover facing, both halves, links to neighbouring
 * stones, stacking, the collision shape and the tooltip. Turning needs sneak and an empty hand,
 * and moss is driven by random ticks from a seeded RandomSource under set weather. Arrangement
 * tests check that every piece lands turned to the player, and that a taken cell, a missing
 * support or a cancelled multi-place event changes neither the world nor the stack.
 */
package garden.fudu.flora;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;
import org.junit.jupiter.api.Test;

/** Scholar stones and rockery arrangements, placed and used as a player does. */
class ScholarStoneTest {
    /**
     * With JUnit's default per-method lifecycle each test gets its own instance, so blocks placed
     * by one test never reach another.
     */
    private final TestWorld world = new TestWorld();

    /**
     * Every kind a test names must be registered in ScholarStones.BLOCKS as a ScholarStoneBlock,
     * because the result is cast.
     */
    private static ScholarStoneBlock stone(String kind) {
        return (ScholarStoneBlock) ScholarStones.BLOCKS.get(kind).get();
    }

    /** A stone floor under a clear 9×9 area at y. */
    private void floor(BlockPos origin) {
        // x and z each run from -4 to 4 inclusive, so 81 stone blocks go one level below origin,
        // reaching four cells past it on every side.
        for (int x = -4; x <= 4; x++) for (int z = -4; z <= 4; z++)
            world.set(origin.m_7918_(x, -1, z), Blocks.f_50069_.m_49966_());
    }

    /** The player, facing yaw, places the stack onto the floor top at pos. */
    private boolean place(ItemStack stack, BlockPos pos, float yaw) {
        // Yaw is set before the click because the stone takes its facing from the player: at yaw 0
        // the tests read NORTH, and at yaw 90 they read EAST.
        world.player.m_146922_(yaw);
        // The floor block's UP face is clicked so the stone lands at pos itself; only the success
        // flag of the result is returned.
        return world.rightClick(stack, pos.m_7495_(), Direction.UP).m_19077_();
    }

    private void randomTicks(BlockPos pos, RandomSource random, int ticks) {
        // The state is read again on each tick because a tick may replace it, for example by
        // raising moss, and ticking an old state would act on stale properties.
        for (int i = 0; i < ticks; i++) world.state(pos).m_222972_(world.level, pos, random);
    }

    private static boolean solidAt(VoxelShape shape, double x, double y, double z) {
        // Tests whether a one-unit cube at x, y, z overlaps the shape; the arch checks use it to
        // probe a point in the opening and a point in the side.
        return Shapes.m_83157_(shape, Block.m_49796_(x, y, z, x + 1, y + 1, z + 1), BooleanOp.f_82689_);
    }

    @Test
    void placesTheFourKindsThatLinkAndStack() {
        BlockPos p = new BlockPos(0, 64, 4);
        floor(p);
        ItemStack peak = new ItemStack(stone("peak"), 2);
        // Two items in the stack so that a count of 1 afterwards shows a two-high stone uses
        // exactly one item.
        assertTrue(place(peak, p, 0));
        assertEquals(1, peak.m_41613_());
        // Stones then go east, south and west of the peak, so the peak should link on those three
        // sides and not on the north.
        assertTrue(place(new ItemStack(stone("ledge")), p.m_122029_(), 0));
        assertTrue(place(new ItemStack(stone("arch")), p.m_122019_(), 90));
        assertTrue(place(new ItemStack(stone("base")), p.m_122024_(), 0));
        BlockState lower = world.state(p);
        assertSame(stone("peak"), lower.m_60734_());
        assertEquals(Direction.NORTH, lower.m_61143_(ScholarStoneBlock.FACING));
        // The upper half must equal the lower state with only HALF changed, so facing, links and
        // moss match across both halves.
        assertEquals(lower.m_61124_(ScholarStoneBlock.HALF, DoubleBlockHalf.UPPER), world.state(p.m_7494_()));
        assertTrue(lower.m_61143_(ScholarStoneBlock.EAST) && lower.m_61143_(ScholarStoneBlock.SOUTH)
                && lower.m_61143_(ScholarStoneBlock.WEST) && !lower.m_61143_(ScholarStoneBlock.NORTH));
        // Links run both ways: the ledge east of the peak links back to the west.
        assertTrue(world.state(p.m_122029_()).m_61143_(ScholarStoneBlock.WEST));
        assertEquals(Direction.EAST, world.state(p.m_122019_()).m_61143_(ScholarStoneBlock.FACING));
        // The arch is two high like the peak, while the base leaves the cell above it empty.
        assertTrue(world.state(p.m_122019_().m_7494_()).m_60713_(stone("arch")));
        assertTrue(world.state(p.m_122024_().m_7494_()).m_60795_());
        // a ledge stacked on the base by clicking the base's top
        world.player.m_146922_(0);
        // This time the base's own top face is clicked, not the floor, so the ledge stacks onto
        // the base, and both stack flags are set.
        assertTrue(world.rightClick(new ItemStack(stone("ledge")), p.m_122024_(), Direction.UP).m_19077_());
        assertTrue(world.state(p.m_122024_()).m_61143_(ScholarStoneBlock.STACK_UP));
        assertTrue(world.state(p.m_122024_().m_7494_()).m_61143_(ScholarStoneBlock.STACK_DOWN));
        // collision from the shape data: the arch is open in the middle and solid at its side
        VoxelShape arch = stone("arch").m_49966_().m_60812_(world.level, p);
        // The centre of the block at height 8 must be open, and a point at x = 2 on the arch's
        // side must be solid.
        assertFalse(solidAt(arch, 7.5, 8, 7.5));
        assertTrue(solidAt(arch, 2, 6, 8));
        List<Component> tooltip = new ArrayList<>();
        // The tooltip's first line must be translatable, since the cast fails on any other
        // content.
        peak.m_41720_().m_7373_(peak, world.level, tooltip, TooltipFlag.NORMAL);
        assertEquals("tooltip.fudu_flora.scholar_stone", ((TranslatableContents) tooltip.get(0).m_214077_()).m_237508_());
    }

    @Test
    void sneakingWithAnEmptyHandTurnsAStoneFromEitherHalf() {
        BlockPos p = new BlockPos(0, 64, 4);
        floor(p);
        // Placed at yaw 0, the arch starts facing NORTH.
        assertTrue(place(new ItemStack(stone("arch")), p, 0));
        world.player.m_20260_(true);
        // Clicking the upper half turns the whole stone one step, from NORTH to EAST, and both
        // halves must follow.
        assertTrue(world.rightClick(ItemStack.f_41583_, p.m_7494_(), Direction.NORTH).m_19077_());
        assertEquals(Direction.EAST, world.state(p).m_61143_(ScholarStoneBlock.FACING));
        assertEquals(Direction.EAST, world.state(p.m_7494_()).m_61143_(ScholarStoneBlock.FACING));
        // Clicking the lower half turns it again, from EAST to SOUTH; this is read on the upper
        // half to show the turn reaches both halves.
        assertTrue(world.rightClick(ItemStack.f_41583_, p, Direction.NORTH).m_19077_());
        assertEquals(Direction.SOUTH, world.state(p.m_7494_()).m_61143_(ScholarStoneBlock.FACING));
    }

    @Test
    void turningNeedsSneakAndAnEmptyHand() {
        BlockPos p = new BlockPos(0, 64, 4);
        floor(p);
        assertTrue(place(new ItemStack(stone("base")), p, 0));
        // Without sneaking, an empty-hand click does nothing.
        assertFalse(world.rightClick(ItemStack.f_41583_, p, Direction.NORTH).m_19077_());
        world.player.m_20260_(true);
        // sneaking with a stone in hand places it on top instead of turning
        assertTrue(world.rightClick(new ItemStack(stone("ledge")), p, Direction.UP).m_19077_());
        // The facing is still NORTH, so no turn happened alongside the stacking.
        assertEquals(Direction.NORTH, world.state(p).m_61143_(ScholarStoneBlock.FACING));
        assertTrue(world.state(p.m_7494_()).m_60713_(stone("ledge")));
    }

    @Test
    void mossGrowsOnARainedOnStoneInAThunderstorm() {
        BlockPos p = new BlockPos(0, 64, 4);
        floor(p);
        assertTrue(place(new ItemStack(stone("peak")), p, 0));
        // The last two flags turn on both rain and thunder; the next test turns off only the
        // thunder.
        world.level.m_8606_(0, 6000, true, true);
        // A fixed seed makes the tick outcomes the same on every run.
        RandomSource random = RandomSource.m_216335_(7L);
        // Stops as soon as moss reaches 3, or after 200 ticks, in which case the assertion below
        // fails.
        for (int i = 0; i < 200 && world.state(p).m_61143_(ScholarStoneBlock.MOSS) < 3; i++)
            randomTicks(p, random, 1);
        assertEquals(3, world.state(p).m_61143_(ScholarStoneBlock.MOSS));
        // The upper half must carry the same moss stage as the lower half.
        assertEquals(3, world.state(p.m_7494_()).m_61143_(ScholarStoneBlock.MOSS));
    }

    @Test
    void mossNeedsThunderAndRainOnTheStone() {
        BlockPos p = new BlockPos(0, 64, 4);
        floor(p);
        assertTrue(place(new ItemStack(stone("base")), p, 0));
        RandomSource random = RandomSource.m_216335_(7L);
        world.level.m_8606_(0, 6000, true, false);
        // With rain but no thunder, 60 ticks must leave the moss at 0.
        randomTicks(p, random, 60);
        assertEquals(0, world.state(p).m_61143_(ScholarStoneBlock.MOSS), "rain without thunder");
        world.level.m_8606_(0, 6000, true, true);
        // A 3x3 stone roof three blocks up covers the base while rain and thunder are both on, so
        // only the shelter can keep moss from growing.
        for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++)
            world.set(p.m_7918_(x, 3, z), Blocks.f_50069_.m_49966_());
        randomTicks(p, random, 60);
        assertEquals(0, world.state(p).m_61143_(ScholarStoneBlock.MOSS), "sheltered by a roof");
    }

    @Test
    void aRockeryItemPlacesItsWholeArrangementTurnedToThePlayer() {
        BlockPos anchor = new BlockPos(0, 64, 4);
        floor(anchor);
        ItemStack stack = new ItemStack(ScholarStones.ARRANGEMENTS.get("large").get(), 2);
        // The arrangement item stacks to 16.
        assertEquals(16, stack.m_41741_());
        // facing west (yaw 90) the arrangement is turned a quarter clockwise
        assertTrue(place(stack, anchor, 90));
        // One item is used for the whole multi-piece arrangement.
        assertEquals(1, stack.m_41613_());
        for (ScholarStoneArrangementItem.Piece piece : ScholarStoneArrangementItem.ARRANGEMENTS.get("large")) {
            // Each piece's root is found with the same offset helper and the one quarter turn used
            // for this placement, so the check follows the item's own layout.
            BlockPos root = ScholarStoneArrangementItem.offset(anchor, piece, 1);
            BlockState state = world.state(root);
            assertSame(stone(piece.kind()), state.m_60734_(), piece.toString());
            // The expected facing adds the player's one turn to the piece's own turns and wraps
            // modulo 4: a piece with 3 turns ends at index (3 + 1) % 4 = 0.
            assertEquals(ScholarStoneBlock.DIRECTIONS[(piece.turns() + 1) % 4], state.m_61143_(ScholarStoneBlock.FACING));
            // Every piece's root cell holds the lower half.
            assertEquals(DoubleBlockHalf.LOWER, state.m_61143_(ScholarStoneBlock.HALF));
        }
        // "large" has a base at (0,0,0) and one at (1,0,0): turned once they are joined on the south
        assertTrue(world.state(anchor).m_61143_(ScholarStoneBlock.SOUTH));
        // STACK_UP on the anchor shows that a piece of the arrangement sits on that base.
        assertTrue(world.state(anchor).m_61143_(ScholarStoneBlock.STACK_UP));
    }

    @Test
    void anArrangementIsPlacedWholeOrNotAtAll() {
        BlockPos anchor = new BlockPos(0, 64, 4);
        floor(anchor);
        ItemStack stack = new ItemStack(ScholarStones.ARRANGEMENTS.get("medium").get(), 2);
        // a block in one cell refuses the whole arrangement
        world.set(anchor.m_7494_(), Blocks.f_50069_.m_49966_());
        // One taken cell makes the whole use fail.
        assertFalse(place(stack, anchor, 0));
        // The cell is cleared again so that the next step tests only the missing support.
        world.set(anchor.m_7494_(), Blocks.f_50016_.m_49966_());
        // a piece over air has no support
        world.set(anchor.m_7918_(1, -1, 0), Blocks.f_50016_.m_49966_());
        assertFalse(place(stack, anchor, 0));
        // The support is restored so that only the event veto can stop the third attempt.
        world.set(anchor.m_7918_(1, -1, 0), Blocks.f_50069_.m_49966_());
        // a cancelled multi-place event puts every block back
        Consumer<BlockEvent.EntityMultiPlaceEvent> veto = event -> event.setCanceled(true);
        // The veto is added before the attempt and removed in finally, so it cannot reach later
        // tests that share the global event bus.
        MinecraftForge.EVENT_BUS.addListener(veto);
        try {
            assertFalse(place(stack, anchor, 0));
        } finally {
            MinecraftForge.EVENT_BUS.unregister(veto);
        }
        // After three failed attempts, both items are still in the stack.
        assertEquals(2, stack.m_41613_());
        // x from -2 to 2 and y from 0 to 3 cover the arrangement's area, and every cell must be
        // air, so nothing from the rolled-back placement remains.
        for (int x = -2; x <= 2; x++) for (int y = 0; y < 4; y++)
            assertTrue(world.state(anchor.m_7918_(x, y, 0)).m_60795_());
    }
}
