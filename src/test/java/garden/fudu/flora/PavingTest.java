/*
 * Covers paving tiles, sidewalk fixtures and the paving tool, driven by right-clicks in a
 * TestWorld and, for the tool, by a joined client's panel. The tool stores two selection corners
 * in its tag. Using the tool in the air opens PavingClient.Panel, and each press clicks a button,
 * ticks the server once and reads the feedback the reply puts on the new panel. Build, replace,
 * rotate and undo act on the stored rectangle using items from the player's inventory. The
 * per-player undo map is static and is cleared after each test.
 */
package garden.fudu.flora;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.function.Consumer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Paving blocks, sidewalk fixtures and the paving tool: selection, panel, build, swap, rotate, undo and preview. */
class PavingTest {
    private final TestWorld world = new TestWorld();

    @AfterEach
    void leave() {
        RoadTest.leaveClient();
        // UNDO outlives the test world, so it is cleared to keep one test's undo from reaching the
        // next.
        PavingTool.UNDO.clear();
    }

    /** A stone floor at y 63 over x 0..15, z 0..7, with the player facing east. */
    void floor() {
        // A 16 by 8 floor is wide enough to lay up to 64 placements in rows of 16, at x = i % 16
        // and z = i / 16.
        for (int x = 0; x < 16; x++) for (int z = 0; z < 8; z++) world.set(new BlockPos(x, 63, z), Blocks.f_50069_.m_49966_());
        world.player.m_146922_(-90F);
    }

    /**
     * Reads the key of the newest message; it throws if the player has received none.
     */
    String lastMessage() { return RoadTest.key(world.player.messages.get(world.player.messages.size() - 1)); }

    static Block tile(String id) { return SidewalkTiles.BLOCKS.get(id).get(); }

    /**
     * Sums the counts of every main-inventory stack of this item, so split stacks count together.
     */
    int count(Item item) { return world.player.m_150109_().f_35974_.stream().filter(s -> s.m_150930_(item)).mapToInt(ItemStack::m_41613_).sum(); }

    /** The paving panel's button whose full label (its tooltip, or its text) has this key. */
    static Button button(Minecraft mc, String key) {
        // The tooltip is read first because it holds the full label; a button without one is
        // matched by its text. A missing key throws.
        return mc.f_91080_.m_6702_().stream().map(Button.class::cast)
                .filter(b -> RoadTest.key(b.tooltip() != null ? b.tooltip().message() : b.m_6035_()).equals("paving.fudu_flora." + key))
                .findFirst().orElseThrow();
    }

    /** Presses a panel button; the server handles it at its next tick and its reply opens a new panel. */
    String press(Minecraft mc, String key) {
        button(mc, key).m_5691_();
        // The press is only a request; the server handles it on this tick, and the reply's panel
        // carries the feedback. The cast fails if the screen is not a Panel.
        world.tick(1);
        return RoadTest.key(((PavingClient.Panel) mc.f_91080_).feedback);
    }

    /** The client joins holding a paving tool, and the server player selects x 0..2, z 0..1 on the floor. */
    ItemStack select(Minecraft mc) {
        // The client needs the tool in hand for the panel, while the server clicks use a separate
        // stack whose tag holds the corners.
        mc.f_91074_.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(SidewalkWorks.TOOL.get()));
        ItemStack tool = new ItemStack(SidewalkWorks.TOOL.get());
        world.rightClick(tool, new BlockPos(0, 63, 0), Direction.UP);
        // Corners (0, 0) and (2, 1) select 3 × 2 = 6 cells, which is why later tests supply
        // exactly six pavers.
        world.rightClick(tool, new BlockPos(2, 63, 1), Direction.UP);
        return tool;
    }

    @Test
    void everyPatternPlacesAsPaversSlabStairsAndBoardWithItsFacing() {
        floor();
        int i = 0;
        for (String id : SidewalkTiles.IDS) {
            for (String form : List.of("_pavers", "_paver_slab", "_paver_stairs", "_paver_board")) {
                BlockPos on = new BlockPos(i % 16, 63, i / 16);
                i++;
                Block block = tile(id + form);
                world.rightClick(new ItemStack(block), on, Direction.UP);
                BlockState placed = world.state(on.m_7494_());
                assertSame(block, placed.m_60734_(), id + form);
                // With the player's facing set by floor, stairs face east, boards face west and
                // the other two forms face north.
                Direction facing = form.equals("_paver_stairs") ? Direction.EAST : form.equals("_paver_board") ? Direction.WEST : Direction.NORTH;
                assertEquals(facing, placed.m_61143_(HorizontalDirectionalBlock.f_54117_), id + form);
            }
        }
        // Four forms per pattern give 64 placements, so this also checks that there are 16 pattern
        // ids.
        assertEquals(64, i);
        // A second slab makes a double slab that keeps the first half's facing and stagger.
        Block slab = tile("red_herringbone_paver_slab");
        BlockPos at = new BlockPos(5, 64, 6);
        // The first half is preset facing east and staggered, so the check can see that merging
        // keeps both rather than taking the player's facing.
        world.set(at, slab.m_49966_().m_61124_(HorizontalDirectionalBlock.f_54117_, Direction.EAST).m_61124_(PavingTileBlock.STAGGERED, true));
        world.rightClick(new ItemStack(slab), at, Direction.UP);
        assertEquals(SlabType.DOUBLE, world.state(at).m_61143_(SlabBlock.f_56353_));
        assertEquals(Direction.EAST, world.state(at).m_61143_(HorizontalDirectionalBlock.f_54117_));
        assertTrue(world.state(at).m_61143_(PavingTileBlock.STAGGERED));
    }

    AABB place(String id, BlockPos on) {
        world.rightClick(new ItemStack(SidewalkWorks.BLOCKS.get(id).get()), on, Direction.UP);
        BlockState placed = world.state(on.m_7494_());
        assertEquals(Direction.WEST, placed.m_61143_(HorizontalDirectionalBlock.f_54117_), id);
        // Returns the bounds of the placed block's shape, for comparison with expected boxes in
        // block units.
        return placed.m_60808_(world.level, on.m_7494_()).m_83215_();
    }

    @Test
    void curbsTactileTilesBordersDrainsAndCoversPlaceWithTheirShapes() {
        floor();
        assertEquals(50, SidewalkWorks.BLOCKS.size());
        int i = 0;
        // i % 16 is evaluated before i++, and both use the same i, so the 50 fixtures fill x
        // 0..15, z 0..3 and leave row 5 free.
        for (String id : SidewalkWorks.BLOCKS.keySet()) place(id, new BlockPos(i % 16, 63, i++ / 16));
        // A standard straight curb takes the outer quarter from x .75 to 1 and is .25 high.
        assertEquals(new AABB(.75, 0, 0, 1, .25, 1), place("light_gray_standard_curb_straight", new BlockPos(0, 63, 5)));
        assertEquals(.5, place("granite_high_curb_straight", new BlockPos(1, 63, 5)).f_82292_);
        assertEquals(.125, place("charcoal_low_curb_ramp", new BlockPos(2, 63, 5)).f_82292_);
        assertEquals(new AABB(0, 0, 0, 1, 1, 1), place("tactile_warning_pavers", new BlockPos(3, 63, 5)));
        assertEquals(new AABB(.375, 0, 0, .625, .125, 1), place("gray_border_straight", new BlockPos(4, 63, 5)));
        assertEquals(new AABB(0, 0, 0, 1, 1, 1), place("storm_grate", new BlockPos(5, 63, 5)));
        // Placed into water, a fixture is waterlogged.
        world.set(new BlockPos(6, 64, 5), Blocks.f_49990_.m_49966_());
        place("inspection_cover", new BlockPos(6, 63, 5));
        assertTrue(world.state(new BlockPos(6, 64, 5)).m_61143_(BlockStateProperties.f_61362_));
        assertSame(Fluids.f_76193_, world.state(new BlockPos(6, 64, 5)).m_60819_().m_76152_());
    }

    @Test
    void toolSelectsARectangleOnTwoBlocksUpTo256Wide() {
        floor();
        Minecraft mc = RoadTest.joinClient(world);
        mc.f_91074_.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(SidewalkWorks.TOOL.get()));
        ItemStack tool = new ItemStack(SidewalkWorks.TOOL.get());
        world.rightClick(tool, new BlockPos(1, 63, 1), Direction.UP);
        assertEquals("paving.fudu_flora.first", lastMessage());
        // Corners (1, 1) and (4, 3) give 4 by 3, so the feedback reports 4, 3 and 12 cells.
        world.rightClick(tool, new BlockPos(4, 63, 3), Direction.UP);
        PavingClient.Panel panel = assertInstanceOf(PavingClient.Panel.class, mc.f_91080_);
        assertEquals(PavingTool.text("selected", 4, 3, 12), panel.feedback);
        assertEquals(new PavingTool.Rect(1, 1, 4, 3, 63), PavingTool.rect(tool.m_41784_()));
        // Sneaking restarts the selection; a second corner 300 blocks away is refused and dropped.
        world.player.m_20260_(true);
        world.rightClick(tool, new BlockPos(1, 63, 1), Direction.UP);
        world.player.m_20260_(false);
        assertFalse(tool.m_41784_().m_128441_("Second"));
        world.set(new BlockPos(300, 63, 1), Blocks.f_50069_.m_49966_());
        // From x 1 to x 300 the span is 300 blocks, over the 256 limit, so the corner is refused
        // and not stored.
        world.rightClick(tool, new BlockPos(300, 63, 1), Direction.UP);
        assertEquals("paving.fudu_flora.large", lastMessage());
        assertFalse(tool.m_41784_().m_128441_("Second"));
    }

    @Test
    void usingTheToolInTheAirOpensThePanel() {
        Minecraft mc = RoadTest.joinClient(world);
        mc.f_91074_.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(SidewalkWorks.TOOL.get()));
        world.rightClickAir(new ItemStack(SidewalkWorks.TOOL.get()));
        assertInstanceOf(PavingClient.Panel.class, mc.f_91080_);
        // Twelve buttons in this order; each is matched by the key suffix after the shared prefix.
        assertEquals(List.of("pattern", "form", "material_a", "material_b", "border", "orientation", "build", "replace", "rotate", "undo", "clear", "back"),
                mc.f_91080_.m_6702_().stream().map(Button.class::cast)
                        .map(b -> RoadTest.key(b.tooltip() != null ? b.tooltip().message() : b.m_6035_()).substring("paving.fudu_flora.".length())).toList());
    }

    @Test
    void buildPavesTheSelectionFromTheInventoryAndSwapRotateAndUndoChangeIt() {
        floor();
        Minecraft mc = RoadTest.joinClient(world);
        select(mc);
        Item gray = tile("tansa_gray_pavers").m_5456_(), cream = tile("tansa_cream_pavers").m_5456_();
        // Slot 1 gets exactly six gray pavers, one per selected cell.
        world.player.m_150109_().f_35974_.set(1, new ItemStack(gray, 6));
        // Opens the panel so that press has buttons to click.
        world.rightClickAir(world.player.m_21205_());
        assertEquals("paving.fudu_flora.built", press(mc, "build"));
        for (int x = 0; x <= 2; x++) for (int z = 0; z <= 1; z++) {
            BlockState paved = world.state(new BlockPos(x, 63, z));
            assertSame(tile("tansa_gray_pavers"), paved.m_60734_());
            assertEquals(Direction.NORTH, paved.m_61143_(HorizontalDirectionalBlock.f_54117_));
        }
        // x 3 lies outside the rectangle and must stay stone.
        assertSame(Blocks.f_50069_, world.state(new BlockPos(3, 63, 0)).m_60734_());
        assertEquals(0, count(gray));
        // Undo puts the stone back and returns all six pavers to the player.
        assertEquals("paving.fudu_flora.undone", press(mc, "undo"));
        assertSame(Blocks.f_50069_, world.state(new BlockPos(1, 63, 1)).m_60734_());
        assertEquals(6, count(gray));
        press(mc, "build");
        world.player.m_150109_().f_35974_.set(2, new ItemStack(cream, 6));
        // Replace swaps the laid gray pavers for cream ones from slot 2 and gives the six gray
        // ones back.
        assertEquals("paving.fudu_flora.built", press(mc, "replace"));
        assertSame(tile("tansa_cream_pavers"), world.state(new BlockPos(2, 63, 1)).m_60734_());
        assertEquals(6, count(gray));
        assertEquals(0, count(cream));
        // Rotation turns the laid tiles from north to east.
        press(mc, "rotate");
        assertEquals(Direction.EAST, world.state(new BlockPos(2, 63, 1)).m_61143_(HorizontalDirectionalBlock.f_54117_));
        // The player's undo is forgotten when the player leaves the server.
        assertTrue(PavingTool.UNDO.containsKey(world.player.m_20148_()));
        // Removing the player from the server's player list triggers the cleanup that drops the
        // undo entry.
        world.server.m_6846_().remove(world.player);
        assertFalse(PavingTool.UNDO.containsKey(world.player.m_20148_()));
    }

    @Test
    void aFailedBuildRollsEverythingBack() {
        floor();
        Minecraft mc = RoadTest.joinClient(world);
        select(mc);
        world.rightClickAir(world.player.m_21205_());
        // With no pavers in the inventory, build is refused with the materials key.
        assertEquals("paving.fudu_flora.materials", press(mc, "build"));
        Item gray = tile("tansa_gray_pavers").m_5456_();
        world.player.m_150109_().f_35974_.set(1, new ItemStack(gray, 6));
        // A protection mod refuses the fifth tile after four were laid.
        Consumer<BlockEvent.EntityPlaceEvent> protect = e -> { if (e.getPos().equals(new BlockPos(1, 63, 1))) e.setCanceled(true); };
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, BlockEvent.EntityPlaceEvent.class, protect);
        try {
            assertEquals("paving.fudu_flora.protected", press(mc, "build"));
        } finally {
            // Unregistering in finally keeps the listener from cancelling placements in later
            // tests even if the assert fails.
            MinecraftForge.EVENT_BUS.unregister(protect);
        }
        // After the refusal all six cells are stone again, the pavers are back, and no undo is
        // left.
        for (int x = 0; x <= 2; x++) for (int z = 0; z <= 1; z++)
            assertSame(Blocks.f_50069_, world.state(new BlockPos(x, 63, z)).m_60734_());
        assertEquals(6, count(gray));
        assertEquals("paving.fudu_flora.no_undo", press(mc, "undo"));
    }

    @Test
    void previewOutlineFollowsTheSelection() {
        floor();
        Minecraft mc = RoadTest.joinClient(world);
        ItemStack tool = select(mc);
        RenderLevelStageEvent frame = new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_PARTICLES, new PoseStack(), new Camera());
        mc.f_91074_.m_21008_(InteractionHand.MAIN_HAND, tool.m_41777_());
        PavingClient.preview(frame);
        // Outline vertices are told apart by red .10 and grid vertices by red .20; the outline has
        // 24 vertices.
        List<BufferBuilder.Vertex> outline = BufferBuilder.DRAWN.stream().filter(v -> v.red() == .10F).toList();
        assertEquals(24, outline.size());
        assertEquals(0, outline.stream().mapToDouble(BufferBuilder.Vertex::x).min().orElseThrow(), 1e-4);
        // Blocks x 0..2 and z 0..1 give edges at x 0 and 3 and a far z edge at 2, drawn .05 above
        // the floor's top at 64.
        assertEquals(3, outline.stream().mapToDouble(BufferBuilder.Vertex::x).max().orElseThrow(), 1e-4);
        assertEquals(2, outline.stream().mapToDouble(BufferBuilder.Vertex::z).max().orElseThrow(), 1e-4);
        assertEquals(64.05, outline.stream().mapToDouble(BufferBuilder.Vertex::y).max().orElseThrow(), 1e-4);
        // One grid line on each inner block seam: x 1 and 2, z 1.
        assertEquals(3 * 24, BufferBuilder.DRAWN.stream().filter(v -> v.red() == .20F).count());
        BufferBuilder.DRAWN.clear();
        // With the selection tagged to the Nether, the client in this level draws nothing.
        tool.m_41784_().m_128359_("Dimension", "minecraft:the_nether");
        mc.f_91074_.m_21008_(InteractionHand.MAIN_HAND, tool.m_41777_());
        PavingClient.preview(frame);
        assertTrue(BufferBuilder.DRAWN.isEmpty(), "no preview for a selection in another dimension");
    }
}
