/*
 * Places pond stepping stones, pond edging and wide multi-piece stepping stones into a pond on a
 * stone bed. It checks waterlogging, moss growth under seeded random ticks, the rules for support,
 * and rollback when a wide stone is refused or its placement is cancelled. It also checks that a
 * whole wide stone is removed when one piece breaks. Wide stones are read piece by piece through
 * WideSteppingStoneBlock.offset with an index and a facing, the same layout the block uses. Item
 * counts show whether a use consumed an item.
 */
package garden.fudu.flora;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import org.junit.jupiter.api.Test;

/** Stepping stones: the mossy pond stone and the medium and large stones, placed by the player on a pond bed. */
class SteppingStoneTest {
    /**
     * With the centre at 40, a pond of radius up to 4 covers 36 to 44 in both x and z.
     */
    static final BlockPos CENTRE = new BlockPos(40, 64, 40);

    /** Source water one block deep on a stone bed; returns the water cell at the centre. */
    static BlockPos pond(TestWorld w, int radius) {
        // Radius r gives a square of side 2r + 1, so radius 2 is 5x5 and radius 4 is 9x9. Each
        // cell gets stone one level below and a source of water at the centre's level.
        for (int x = -radius; x <= radius; x++) for (int z = -radius; z <= radius; z++) {
            w.set(CENTRE.m_7918_(x, -1, z), Blocks.f_50069_.m_49966_());
            w.set(CENTRE.m_7918_(x, 0, z), Blocks.f_49990_.m_49966_());
        }
        return CENTRE;
    }

    /**
     * Looks up "<size>_stepping_stone", so size is "medium" or "large", as the tests use it.
     */
    static WideSteppingStoneBlock wide(String size) { return (WideSteppingStoneBlock) WaterGarden.BLOCKS.get(size + "_stepping_stone").get(); }

    @Test
    void mossyPondStoneGrowsMossWhileWetAndTheItemKeepsItsStage() {
        TestWorld w = new TestWorld();
        BlockPos water = pond(w, 2);
        MossySteppingStoneBlock stone = (MossySteppingStoneBlock) WaterGarden.BLOCKS.get("pond_stepping_stone").get();
        // The bed under the water cell is clicked, so the stone replaces the water.
        assertTrue(w.rightClick(new ItemStack(stone), water.m_7495_(), Direction.UP).m_19077_());
        // The stone must be waterlogged and keep a source fluid.
        assertTrue(w.state(water).m_61143_(PondStoneBlock.WATERLOGGED) && w.state(water).m_60819_().m_76170_());
        // Wet: moss grows one step at a time (1 in 8 per random tick) and stops at 3.
        RandomSource random = RandomSource.m_216335_(3L);
        // A fixed seed makes the climb through the stages the same on every run.
        int ticks = 0;
        // Each stage is awaited in turn. ticks is shared, so the 500 cap bounds the whole climb,
        // not each stage, and a stage not reached fails its assertion.
        for (int stage = 1; stage <= 3; stage++) {
            while (w.state(water).m_61143_(MossySteppingStoneBlock.MOSS) < stage && ticks++ < 500) w.state(water).m_222972_(w.level, water, random);
            assertEquals(stage, w.state(water).m_61143_(MossySteppingStoneBlock.MOSS));
        }
        // 100 more ticks at stage 3 show that moss stops there.
        for (int i = 0; i < 100; i++) w.state(water).m_222972_(w.level, water, random);
        assertEquals(3, w.state(water).m_61143_(MossySteppingStoneBlock.MOSS));
        // An item carrying the stage places a stone at that stage.
        ItemStack mossy = new ItemStack(stone);
        // The stage goes into the stack's BlockStateTag as the string "2".
        mossy.m_41698_("BlockStateTag").m_128359_("moss", "2");
        // Two cells east, still inside the radius-2 pond.
        BlockPos other = water.m_7918_(2, 0, 0);
        w.rightClick(mossy, other.m_7495_(), Direction.UP);
        assertEquals(2, w.state(other).m_61143_(MossySteppingStoneBlock.MOSS));
    }

    @Test
    void dryStoneGrowsNoMoss() {
        TestWorld w = new TestWorld();
        // Five blocks above the centre, outside the water, on a single stone.
        BlockPos dry = CENTRE.m_7918_(0, 5, 0);
        w.set(dry.m_7495_(), Blocks.f_50069_.m_49966_());
        MossySteppingStoneBlock stone = (MossySteppingStoneBlock) WaterGarden.BLOCKS.get("pond_stepping_stone").get();
        w.rightClick(new ItemStack(stone), dry.m_7495_(), Direction.UP);
        assertFalse(w.state(dry).m_61143_(PondStoneBlock.WATERLOGGED));
        RandomSource random = RandomSource.m_216335_(3L);
        // 300 ticks on the dry stone leave the moss at 0.
        for (int i = 0; i < 300; i++) w.state(dry).m_222972_(w.level, dry, random);
        assertEquals(0, w.state(dry).m_61143_(MossySteppingStoneBlock.MOSS));
    }

    @Test
    void pondStonesNeedAFirmBedAndEdgingLinksToEdging() {
        TestWorld w = new TestWorld();
        BlockPos water = pond(w, 3);
        // Over a bed of water the stone is refused, and no item is used.
        w.set(water.m_7918_(2, -1, 0), Blocks.f_49990_.m_49966_());
        // A stack of 2, so a count that stays at 2 shows no item was used.
        ItemStack stones = new ItemStack(WaterGarden.BLOCKS.get("pond_stepping_stone").get(), 2);
        w.rightClick(stones, water.m_7918_(2, 0, 0), Direction.UP);
        assertEquals(2, stones.m_41613_());
        assertTrue(w.state(water.m_7918_(2, 0, 0)).m_60713_(Blocks.f_49990_));
        // A placed stone whose bed goes breaks on its tick and leaves its water.
        w.rightClick(stones, water.m_7918_(-2, -1, 0), Direction.UP);
        // Clicking the bed two cells west places a stone in the water above it, using one item.
        assertEquals(1, stones.m_41613_());
        // Replacing that bed with water takes away the support; two ticks later the stone is gone
        // and its cell is water again.
        w.set(water.m_7918_(-2, -1, 0), Blocks.f_49990_.m_49966_());
        w.tick(2);
        assertTrue(w.state(water.m_7918_(-2, 0, 0)).m_60713_(Blocks.f_49990_));
        // Edging: an elbow links west and south, and drops the link when its neighbour goes.
        ItemStack edging = new ItemStack(WaterGarden.BLOCKS.get("pond_edging").get(), 3);
        // Edging goes at the centre, one cell east and one cell south of that, so the middle piece
        // has neighbours to the west and south.
        for (BlockPos pos : new BlockPos[] {water, water.m_122029_(), water.m_122029_().m_122019_()}) w.rightClick(edging, pos.m_7495_(), Direction.UP);
        BlockState elbow = w.state(water.m_122029_());
        assertTrue(elbow.m_61143_(PondStoneBlock.WEST) && elbow.m_61143_(PondStoneBlock.SOUTH) && elbow.m_61143_(PondStoneBlock.WATERLOGGED));
        assertFalse(elbow.m_61143_(PondStoneBlock.NORTH) || elbow.m_61143_(PondStoneBlock.EAST));
        // Breaking the south piece must clear the elbow's SOUTH link and leave water in the broken
        // cell.
        w.breakBlock(water.m_122029_().m_122019_());
        assertFalse(w.state(water.m_122029_()).m_61143_(PondStoneBlock.SOUTH));
        assertTrue(w.state(water.m_122029_().m_122019_()).m_60713_(Blocks.f_49990_));
    }

    @Test
    void mediumAndLargeStonesPlaceEveryPieceInTheWater() {
        TestWorld w = new TestWorld();
        BlockPos water = pond(w, 4);
        for (String size : new String[] {"medium", "large"}) {
            WideSteppingStoneBlock stone = wide(size);
            // Medium and large go to opposite corners of the radius-4 pond so that their pieces
            // never share a cell.
            BlockPos anchor = size.equals("medium") ? water.m_7918_(-2, 0, -2) : water.m_7918_(2, 0, -2);
            ItemStack stack = new ItemStack(stone, 2);
            // Yaw 0 before each placement; the pieces are then read with SOUTH.
            w.player.m_146922_(0F);
            assertTrue(w.rightClick(stack, anchor.m_7495_(), Direction.UP).m_19077_(), size);
            assertEquals(1, stack.m_41613_());
            // Medium has 4 pieces and large has 6.
            assertEquals(size.equals("medium") ? 4 : 6, stone.count());
            for (int i = 0; i < stone.count(); i++) {
                BlockPos pos = WideSteppingStoneBlock.offset(anchor, i, Direction.SOUTH);
                BlockState piece = w.state(pos);
                // Every piece must sit at its index and facing and be waterlogged.
                assertTrue(stone.member(piece, i, Direction.SOUTH) && piece.m_61143_(WideSteppingStoneBlock.WATERLOGGED), size + " piece " + i);
                // The top of each piece's shape must be exactly 1.0.
                assertEquals(1.0, piece.m_60808_(w.level, pos).m_83215_().f_82292_);
            }
        }
        // After three world ticks the large stone must still count as complete.
        w.tick(3);
        assertTrue(wide("large").complete(w.level, water.m_7918_(2, 0, -2), Direction.SOUTH));
    }

    @Test
    void aStoneThatDoesNotFitOrIsCancelledPlacesNoPiece() {
        TestWorld w = new TestWorld();
        BlockPos water = pond(w, 4);
        WideSteppingStoneBlock large = wide("large");
        // The last piece's cell is taken: nothing is placed.
        w.set(WideSteppingStoneBlock.offset(water, 5, Direction.SOUTH), Blocks.f_50069_.m_49966_());
        // Index 5 is the last of the large stone's six pieces; with that cell taken, the use
        // returns FAIL.
        ItemStack stack = new ItemStack(large);
        assertEquals(net.minecraft.world.InteractionResult.FAIL, w.rightClick(stack, water.m_7495_(), Direction.UP));
        // Pieces 0 to 4 are still water, so no partial stone was left.
        for (int i = 0; i < 5; i++) assertTrue(w.state(WideSteppingStoneBlock.offset(water, i, Direction.SOUTH)).m_60713_(Blocks.f_49990_));
        assertEquals(1, stack.m_41613_());
        // A listener cancels the multi-block placement: every piece is rolled back to water.
        Consumer<BlockEvent.EntityMultiPlaceEvent> cancel = event -> event.setCanceled(true);
        // The listener is registered with its event class and removed in finally, so other tests
        // on the shared bus are not vetoed.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, BlockEvent.EntityMultiPlaceEvent.class, cancel);
        try {
            // A corner of the pond where every cell is free, so only the veto can stop the
            // placement.
            BlockPos anchor = water.m_7918_(-3, 0, -3);
            assertEquals(net.minecraft.world.InteractionResult.FAIL, w.rightClick(stack, anchor.m_7495_(), Direction.UP));
            for (int i = 0; i < large.count(); i++) assertTrue(w.state(WideSteppingStoneBlock.offset(anchor, i, Direction.SOUTH)).m_60713_(Blocks.f_49990_));
            assertEquals(1, stack.m_41613_());
        } finally {
            MinecraftForge.EVENT_BUS.unregister(cancel);
        }
    }

    @Test
    void wideStoneGrowsMossAsOneAndBreakingOnePieceRemovesTheGroup() {
        TestWorld w = new TestWorld();
        BlockPos anchor = pond(w, 3);
        WideSteppingStoneBlock medium = wide("medium");
        w.rightClick(new ItemStack(medium), anchor.m_7495_(), Direction.UP);
        // Ticks on other pieces never grow moss; the anchor's ticks move every piece together.
        RandomSource random = RandomSource.m_216335_(9L);
        // Piece 3 is not the anchor, so ticks on it must not move the moss.
        BlockPos piece = WideSteppingStoneBlock.offset(anchor, 3, Direction.SOUTH);
        for (int i = 0; i < 200; i++) w.state(piece).m_222972_(w.level, piece, random);
        assertEquals(0, w.state(anchor).m_61143_(WideSteppingStoneBlock.MOSS));
        // Ticks the anchor until moss reaches 2, up to 500 times; every piece must then show stage
        // 2.
        for (int i = 0; i < 500 && w.state(anchor).m_61143_(WideSteppingStoneBlock.MOSS) < 2; i++) w.state(anchor).m_222972_(w.level, anchor, random);
        for (int i = 0; i < medium.count(); i++) assertEquals(2, w.state(WideSteppingStoneBlock.offset(anchor, i, Direction.SOUTH)).m_61143_(WideSteppingStoneBlock.MOSS));
        // The player breaks one piece: the whole stone goes and the pond water is back.
        assertTrue(w.breakBlock(piece));
        // Every piece of the medium stone must be water again.
        for (int i = 0; i < medium.count(); i++) assertTrue(w.state(WideSteppingStoneBlock.offset(anchor, i, Direction.SOUTH)).m_60713_(Blocks.f_49990_), "piece " + i);
    }
}
