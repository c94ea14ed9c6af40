/*
 * Exercises smart glass from end to end. This covers the fogged glass and pane blocks for every
 * dye colour, and a controller item that binds to a connected sheet of glass by right-click,
 * storing the anchor and the dimension in its tag. It also covers a controller block that takes
 * that binding when placed and toggles fog across the whole sheet, and a client overlay that lists
 * the bound controllers near a player holding the item. Helpers build a 3x3 sheet, bind an item,
 * place a controller on a wall and copy a controller into a ClientLevel. Assertions read block
 * states, block-entity fields, item tags and the key and arguments of the player's last message.
 */
package garden.fudu.flora;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import org.junit.jupiter.api.Test;

/** Smart glass: fog glass and panes, the controller item, the controller block and the client overlay. */
class SmartGlassTest {
    /** Lower corner of a 3x3 sheet in the plane z = 6: glass of two colours and a pane in the middle. */
    private static final BlockPos SHEET = new BlockPos(0, 64, 6);
    /**
     * The sheet's centre cell, which holds the cyan pane.
     */
    private static final BlockPos ANCHOR = SHEET.m_7918_(1, 1, 0);

    private static Block block(String id) { return SmartGlass.BLOCKS.get(id).get(); }
    private static ItemStack controllerItem() { return new ItemStack(SmartGlass.CONTROL_ITEM.get()); }

    /**
     * The centre cell is a cyan pane, and the other cells are red where x + y is even and blue
     * where it is odd. For example, (0,0) is red, (1,0) is blue and (2,0) is red, so a sheet mixes
     * colours and block shapes.
     */
    private static void sheet(TestWorld w, BlockPos corner) {
        for (int x = 0; x < 3; x++) for (int y = 0; y < 3; y++)
            w.set(corner.m_7918_(x, y, 0), block(x == 1 && y == 1 ? "cyan_smart_glass_pane" : (x + y) % 2 == 0 ? "red_smart_glass" : "blue_smart_glass").m_49966_());
    }

    /**
     * The nine cells of the sheet, row by row from the corner.
     */
    private static List<BlockPos> cells(BlockPos corner) {
        return List.of(corner, corner.m_7918_(1, 0, 0), corner.m_7918_(2, 0, 0), corner.m_7918_(0, 1, 0), corner.m_7918_(1, 1, 0),
                corner.m_7918_(2, 1, 0), corner.m_7918_(0, 2, 0), corner.m_7918_(1, 2, 0), corner.m_7918_(2, 2, 0));
    }

    private static boolean fogged(TestWorld w, BlockPos pos) { return w.state(pos).m_61143_(SmartGlass.FOGGED); }

    private static TranslatableContents lastMessage(TestWorld w) {
        // Reads the newest chat message and expects it to be translatable; a test calls this only
        // after some message has been sent.
        return (TranslatableContents) w.player.messages.get(w.player.messages.size() - 1).m_214077_();
    }

    private static String lastKey(TestWorld w) { return lastMessage(w).m_237508_(); }

    /** The item, bound by the player clicking the sheet's anchor. */
    private static ItemStack boundItem(TestWorld w, BlockPos anchor) {
        ItemStack item = controllerItem();
        // The click result is ignored, because callers read the outcome from the item tag and the
        // last message.
        w.rightClick(item, anchor, Direction.NORTH);
        return item;
    }

    /** A stone wall block at z = 3 and the controller placed on its north face from the stack: returns the controller's position. */
    private static BlockPos placeController(TestWorld w, ItemStack stack, int x) {
        BlockPos wall = new BlockPos(x, 64, 3);
        // The wall is at z = 3, and the returned position is the cell next to it on the clicked
        // north side, where the controller lands.
        w.set(wall, Blocks.f_50069_.m_49966_());
        w.rightClick(stack, wall, Direction.NORTH);
        return wall.m_122012_();
    }

    private static GlassControllerEntity controller(TestWorld w, BlockPos pos) {
        // The cast expects a controller block entity at pos.
        return (GlassControllerEntity) w.level.m_7702_(pos);
    }

    @Test
    void g1_everyColourOfGlassAndPanePlacesFoggedAndCullsOnlyAgainstTheSameFog() {
        TestWorld w = new TestWorld().creative();
        // 32 blocks: one glass and one pane for each of the 16 dye colours.
        assertEquals(32, SmartGlass.BLOCKS.size());
        int x = 0;
        for (DyeColor color : DyeColor.values()) {
            for (String id : new String[] {color.m_7912_() + "_smart_glass", color.m_7912_() + "_smart_glass_pane"}) {
                // x grows by 2 for each placement, so every block has its own column with a gap
                // and cannot join the block placed before it.
                BlockPos floor = new BlockPos(x += 2, 63, 0);
                w.set(floor, Blocks.f_50069_.m_49966_());
                w.rightClick(new ItemStack(block(id)), floor, Direction.UP);
                assertSame(block(id), w.state(floor.m_7494_()).m_60734_(), id);
                // Every block must already be fogged when placed.
                assertTrue(fogged(w, floor.m_7494_()), id);
            }
        }
        // Two panes placed side by side join; their shared face is hidden only while both have the same fog.
        BlockPos a = new BlockPos(0, 70, 0), b = a.m_122029_();
        for (BlockPos p : List.of(a, b)) {
            w.set(p.m_7495_(), Blocks.f_50069_.m_49966_());
            w.rightClick(new ItemStack(block("white_smart_glass_pane")), p.m_7495_(), Direction.UP);
        }
        BlockState paneA = w.state(a), paneB = w.state(b);
        // With both panes fogged, the shared east face is skipped.
        assertTrue(paneA.m_60734_().skipRendering(paneA, paneB, Direction.EAST));
        // With fog off on the neighbour, the face is drawn.
        assertFalse(paneA.m_60734_().skipRendering(paneA, paneB.m_61124_(SmartGlass.FOGGED, false), Direction.EAST));
        BlockState glass = block("white_smart_glass").m_49966_();
        assertTrue(glass.m_60734_().skipRendering(glass, glass, Direction.EAST));
        assertFalse(glass.m_60734_().skipRendering(glass, glass.m_61124_(SmartGlass.FOGGED, false), Direction.EAST));
        // A different colour keeps the face even when both blocks are fogged.
        assertFalse(glass.m_60734_().skipRendering(glass, block("black_smart_glass").m_49966_(), Direction.EAST));
    }

    @Test
    void g2_theItemUsedOnGlassBindsTheConnectedSheetAndReportsItsSize() {
        TestWorld w = new TestWorld();
        sheet(w, SHEET);
        // Glass touching the sheet only at an edge and a stone beside it are not part of it.
        w.set(SHEET.m_7918_(3, 3, 0), block("red_smart_glass").m_49966_());
        w.set(SHEET.m_7918_(3, 1, 0), Blocks.f_50069_.m_49966_());
        ItemStack item = boundItem(w, ANCHOR);
        assertEquals("message.fudu_flora.glass.bound", lastKey(w));
        // The bound message carries the cell count, 9, so neither the glass touching only at an
        // edge nor anything past the stone was counted.
        assertArrayEquals(new Object[] {9}, lastMessage(w).m_237523_());
        // The target is stored as the anchor's packed long, and the dimension as its id string.
        assertEquals(ANCHOR.m_121878_(), item.m_41783_().m_128454_("GlassTarget"));
        assertEquals("minecraft:overworld", item.m_41783_().m_128461_("GlassDimension"));
    }

    @Test
    void g2_aSheetOfMoreThan4096CellsIsRefusedAndLeavesTheItemUnbound() {
        TestWorld w = new TestWorld();
        BlockPos corner = new BlockPos(0, 64, 20);
        // 64 x 64 = 4096 cells, which is exactly the largest sheet accepted.
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) w.set(corner.m_7918_(x, y, 0), block("gray_smart_glass").m_49966_());
        boundItem(w, corner);
        assertArrayEquals(new Object[] {4096}, lastMessage(w).m_237523_());
        // One more cell beside the sheet makes 4097, which is over the limit.
        w.set(corner.m_7918_(64, 0, 0), block("gray_smart_glass").m_49966_());
        ItemStack item = boundItem(w, corner);
        assertEquals("message.fudu_flora.glass.large", lastKey(w));
        // A refused bind leaves the item with no tag at all.
        assertNull(item.m_41783_());
    }

    @Test
    void g3_thePlacedControllerTakesTheBindingAndFlipsTheWholeSheet() {
        TestWorld w = new TestWorld().creative();
        sheet(w, SHEET);
        // A sheet of mixed fog: the anchor decides, and every cell takes the anchor's new value.
        w.set(SHEET, w.state(SHEET).m_61124_(SmartGlass.FOGGED, false));
        // Binds an item to the anchor and places the controller from it; the block entity must
        // copy the target.
        BlockPos pos = placeController(w, boundItem(w, ANCHOR), 0);
        assertEquals(ANCHOR, controller(w, pos).target);
        // The controller faces NORTH because it was placed on the wall's north face.
        assertEquals(Direction.NORTH, w.state(pos).m_61143_(GlassControllerBlock.FACING));

        // The anchor is fogged, so the first use clears the sheet. Every cell ends clear,
        // including the corner that was already clear, and the message reports all 9 cells.
        w.rightClick(ItemStack.f_41583_, pos, Direction.NORTH);
        assertEquals("message.fudu_flora.glass.clear", lastKey(w));
        assertArrayEquals(new Object[] {9}, lastMessage(w).m_237523_());
        for (BlockPos cell : cells(SHEET)) assertFalse(fogged(w, cell), cell.toString());
        // POWERED follows the sheet's new state: off when cleared and on when fogged.
        assertFalse(w.state(pos).m_61143_(GlassControllerBlock.POWERED));

        w.rightClick(ItemStack.f_41583_, pos, Direction.NORTH);
        assertEquals("message.fudu_flora.glass.fogged", lastKey(w));
        for (BlockPos cell : cells(SHEET)) assertTrue(fogged(w, cell), cell.toString());
        assertTrue(w.state(pos).m_61143_(GlassControllerBlock.POWERED));
    }

    @Test
    void g3_theControllerRefusesWhenUnboundElsewhereMissingOrNotAllowed() {
        TestWorld w = new TestWorld().creative();
        sheet(w, SHEET);
        // A controller placed from an unbound item has no target.
        BlockPos unbound = placeController(w, controllerItem(), 0);
        w.rightClick(ItemStack.f_41583_, unbound, Direction.NORTH);
        assertEquals("message.fudu_flora.glass.unbound", lastKey(w));

        ItemStack nether = boundItem(w, ANCHOR);
        // Rewriting the stored dimension points the binding at a different dimension from the
        // world's.
        nether.m_41783_().m_128359_("GlassDimension", "minecraft:the_nether");
        BlockPos elsewhere = placeController(w, nether, 2);
        w.rightClick(ItemStack.f_41583_, elsewhere, Direction.NORTH);
        assertEquals("message.fudu_flora.glass.dimension", lastKey(w));
        // The glass is left untouched after the refusal.
        assertTrue(fogged(w, ANCHOR));

        BlockPos bound = placeController(w, boundItem(w, ANCHOR), 4);
        // In adventure mode the use changes nothing and sends no message, so the test compares
        // message counts rather than the last key.
        w.player.m_143403_(GameType.ADVENTURE);
        int shown = w.player.messages.size();
        w.rightClick(ItemStack.f_41583_, bound, Direction.NORTH);
        assertTrue(fogged(w, ANCHOR));
        assertEquals(shown, w.player.messages.size());
        // Creative mode is restored for the missing-anchor step.
        w.player.m_143403_(GameType.CREATIVE);

        // Removing the anchor block makes the target missing, and the rest of the sheet stays
        // fogged.
        w.set(ANCHOR, Blocks.f_50016_.m_49966_());
        w.rightClick(ItemStack.f_41583_, bound, Direction.NORTH);
        assertEquals("message.fudu_flora.glass.missing", lastKey(w));
        assertTrue(fogged(w, SHEET));
    }

    @Test
    void g4_sneakUseRebindsAndPickBlockCarriesTheBinding() {
        TestWorld w = new TestWorld().creative();
        // A second sheet ten blocks east, with its own anchor.
        BlockPos other = SHEET.m_7918_(10, 0, 0), otherAnchor = other.m_7918_(1, 1, 0);
        sheet(w, SHEET);
        sheet(w, other);
        BlockPos pos = placeController(w, boundItem(w, ANCHOR), 0);

        ItemStack rebinding = boundItem(w, otherAnchor);
        w.player.m_20260_(true);
        // Sneak-using a bound item on a placed controller copies that item's binding into the
        // controller.
        w.rightClick(rebinding, pos, Direction.NORTH);
        assertEquals("message.fudu_flora.glass.rebound", lastKey(w));
        assertEquals(otherAnchor, controller(w, pos).target);
        // A binding from another dimension is refused and the controller keeps its own.
        ItemStack nether = boundItem(w, ANCHOR);
        nether.m_41783_().m_128359_("GlassDimension", "minecraft:the_nether");
        w.rightClick(nether, pos, Direction.NORTH);
        assertEquals("message.fudu_flora.glass.dimension", lastKey(w));
        assertEquals(otherAnchor, controller(w, pos).target);
        // Sneaking is turned off so the next click toggles instead of rebinding.
        w.player.m_20260_(false);

        // A toggle now reaches only the rebound sheet; the first sheet stays fogged.
        w.rightClick(ItemStack.f_41583_, pos, Direction.NORTH);
        assertFalse(fogged(w, other));
        assertTrue(fogged(w, SHEET));

        // Pick-block on the controller gives an item whose tag holds the current target, and
        // placing that item gives a controller with the same binding in the overworld.
        ItemStack picked = w.state(pos).m_60734_().m_7397_(w.level, pos, w.state(pos));
        assertEquals(otherAnchor.m_121878_(), picked.m_41783_().m_128454_("GlassTarget"));
        BlockPos copy = placeController(w, picked, 2);
        assertEquals(otherAnchor, controller(w, copy).target);
        assertEquals("minecraft:overworld", controller(w, copy).dimension);
    }

    /** The client's copy of the server's controller, as the chunk data and the block entity's update tag bring it. */
    private static void sendToClient(TestWorld w, ClientLevel client, BlockPos pos) {
        // The server's state is set in the client level first so that a controller block entity
        // exists at pos; the next line loads the update tag into it and would fail on a missing
        // entity.
        client.m_7731_(pos, w.state(pos), 3);
        ((GlassControllerEntity) client.m_7702_(pos)).m_142466_(controller(w, pos).m_5995_());
    }

    /**
     * The unchecked cast reads the private static list nearby, which the preview handler fills.
     */
    @SuppressWarnings("unchecked")
    private static List<GlassControllerEntity> overlay(ClientLevel client) throws ReflectiveOperationException {
        // Fires one render-stage event through the preview handler, which may rebuild the nearby
        // list, and then reads that list by reflection.
        SmartGlassClient.preview(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_PARTICLES, new PoseStack(), 0F, new Camera()));
        var field = SmartGlassClient.class.getDeclaredField("nearby");
        field.setAccessible(true);
        // The copy is unmodifiable and does not change when later events change the field.
        return List.copyOf((List<GlassControllerEntity>) field.get(null));
    }

    @Test
    void g5_theOverlayListsTheBoundControllersNearThePlayer() throws ReflectiveOperationException {
        TestWorld w = new TestWorld().creative();
        sheet(w, SHEET);
        // A second sheet 80 blocks east gives the far controller a target of its own.
        sheet(w, SHEET.m_7918_(80, 0, 0));
        BlockPos near = placeController(w, boundItem(w, ANCHOR), 0);
        BlockPos unbound = placeController(w, controllerItem(), 2);
        // Five chunks away: outside the 9x9 chunk square around the player.
        BlockPos far = placeController(w, boundItem(w, ANCHOR.m_7918_(80, 0, 0)), 80);

        // A client level in the overworld, with a player near the origin where the near controller
        // sits.
        Minecraft mc = new Minecraft();
        ClientLevel client = new ClientLevel(Level.OVERWORLD);
        mc.f_91073_ = client;
        mc.f_91074_ = new LocalPlayer(client, BlockPos.f_121853_.m_6630_(64), new GameProfile(UUID.randomUUID(), "Player"));
        for (BlockPos pos : List.of(near, unbound, far)) sendToClient(w, client, pos);

        // Holding the controller item in the main hand turns the overlay on.
        mc.f_91074_.m_21008_(InteractionHand.MAIN_HAND, controllerItem());
        List<GlassControllerEntity> listed = overlay(client);
        // Only the near controller is listed: the unbound one is left out, and the far one is 80
        // blocks east, outside the chunk square.
        assertEquals(1, listed.size());
        assertEquals(near, listed.get(0).m_58899_());
        assertEquals(ANCHOR, listed.get(0).target);
    }

    @Test
    void g5_theOverlayRescansEveryTwentyTicksAndClearsWhenTheItemIsPutAway() throws ReflectiveOperationException {
        TestWorld w = new TestWorld().creative();
        sheet(w, SHEET);
        BlockPos first = placeController(w, boundItem(w, ANCHOR), 0);
        BlockPos second = placeController(w, boundItem(w, ANCHOR), 2);
        Minecraft mc = new Minecraft();
        ClientLevel client = new ClientLevel(Level.OVERWORLD);
        mc.f_91073_ = client;
        mc.f_91074_ = new LocalPlayer(client, BlockPos.f_121853_.m_6630_(64), new GameProfile(UUID.randomUUID(), "Player"));
        // At first only the first controller is sent to the client.
        sendToClient(w, client, first);
        // Held in the off hand counts too.
        mc.f_91074_.m_21008_(InteractionHand.OFF_HAND, controllerItem());
        // The item is in the off hand, and the first controller is listed.
        assertEquals(1, overlay(client).size());

        // The second controller reaches the client after the first scan, so it can appear only
        // after a rescan.
        sendToClient(w, client, second);
        // 19 ticks keep the old list, and the 20th tick brings a rescan that finds both
        // controllers.
        for (int i = 0; i < 19; i++) client.tick();
        assertEquals(1, overlay(client).size());
        client.tick();
        assertEquals(2, overlay(client).size());

        // Emptying the off hand clears the list on the next render event.
        mc.f_91074_.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
        assertTrue(overlay(client).isEmpty());
    }
}
