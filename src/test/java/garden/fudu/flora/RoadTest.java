/*
 * Drives the road ramp tool against a TestWorld, on the server and on a client joined to it.
 * Right-clicks store edge points in the tool's tag. RoadTool.action builds from those points or
 * undoes the last build, either called directly or through the editor panel's buttons. The client
 * preview, the HUD line and the baked model then read back what the tool and the built cells hold.
 * joinClient changes the shared Minecraft instance and FMLEnvironment.dist, and leave puts both
 * back after each test. Nearly every test calls floor() first, because the first point takes its
 * material from the clicked block.
 */
package garden.fudu.flora;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.model.data.ModelData;
import net.minecraftforge.fml.loading.FMLEnvironment;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The road ramp tool: edge points, the editor panel, building and undoing, the preview and the baked road model. */
class RoadTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets a fresh world with no
     * blocks, points or messages left over from another test.
     */
    private final TestWorld world = new TestWorld();

    /** The client of this JVM joins the test world's server as its player (a single-player game). */
    static Minecraft joinClient(TestWorld world) {
        Minecraft mc = Minecraft.m_91087_();
        // The server is attached first, so client calls made during the test reach this world's
        // server, as in a single-player game.
        mc.singleplayerServer = world.server;
        mc.f_91073_ = new ClientLevel(Level.OVERWORLD, 1L);
        mc.f_91074_ = new LocalPlayer(mc.f_91073_, world.player.m_36316_());
        mc.m_91152_(null);
        // Dist is set to CLIENT here and back to DEDICATED_SERVER in leaveClient, so only the
        // tests that join see code take its client branch.
        FMLEnvironment.dist = Dist.CLIENT;
        // DRAWN collects vertices across calls, so it is emptied here; the preview test expects it
        // to stay empty until the tool is held in the right stage.
        BufferBuilder.DRAWN.clear();
        return mc;
    }

    @AfterEach
    void leave() {
        // Runs after every test, failed ones too, so the static client fields and the builder's
        // session do not carry into the next test.
        leaveClient();
        RoadBuilder.clearSession();
    }

    static void leaveClient() {
        FMLEnvironment.dist = Dist.DEDICATED_SERVER;
        Minecraft mc = Minecraft.m_91087_();
        mc.f_91074_ = null;
        mc.f_91073_ = null;
        mc.singleplayerServer = null;
        // The open screen is cleared as well, because the tests open panels into it after joining.
        mc.f_91080_ = null;
    }

    /**
     * Casts the contents to TranslatableContents and returns the key, so assertions compare
     * translation keys rather than rendered text; a literal text would throw ClassCastException.
     */
    static String key(Component text) { return ((TranslatableContents) text.m_214077_()).m_237508_(); }

    /**
     * The key of the newest message sent to the server player; with no messages, get(-1) throws.
     */
    String lastMessage() { return key(world.player.messages.get(world.player.messages.size() - 1)); }

    static Button button(List<?> widgets, String key) {
        // Every widget must be a Button or the cast fails; a key no button carries throws
        // NoSuchElementException from orElseThrow.
        return widgets.stream().map(Button.class::cast).filter(b -> key(b.m_6035_()).equals(key)).findFirst().orElseThrow();
    }

    /** A stone floor at y 63 over x 0..11, z 0..7. */
    void floor() {
        // 12 by 8 gives 96 stone blocks, a one-block stone border around the road area x 1..9, z
        // 1..5.
        for (int x = 0; x < 12; x++) for (int z = 0; z < 8; z++) world.set(new BlockPos(x, 63, z), Blocks.f_50069_.m_49966_());
    }

    /** Left edge along z 1, right edge along z 5, from x 1 to 9: a road over the blocks x 1..9, z 1..5. */
    ItemStack edges() {
        ItemStack tool = new ItemStack(RoadRamps.TOOL.get());
        // The two clicks before the air use go to the left edge, the air use switches to the right
        // side, and the last two fill the right edge; the points live in the stack's tag, so this
        // same stack is returned.
        world.rightClick(tool, new BlockPos(1, 63, 1), Direction.UP);
        world.rightClick(tool, new BlockPos(9, 63, 1), Direction.UP);
        world.rightClickAir(tool);
        world.rightClick(tool, new BlockPos(1, 63, 5), Direction.UP);
        world.rightClick(tool, new BlockPos(9, 63, 5), Direction.UP);
        return tool;
    }

    @Test
    void toolAddsEdgePointsWithItsMessages() {
        floor();
        ItemStack tool = new ItemStack(RoadRamps.TOOL.get());
        world.rightClick(tool, new BlockPos(2, 63, 2), Direction.UP);
        assertEquals("road.fudu_flora.point_added", lastMessage());
        // A click on the top face of block (2, 63, 2) stores the centre of that face, (2.5, 64,
        // 2.5), and the clicked block becomes the source material.
        assertEquals(List.of(new Vec3(2.5, 64, 2.5)), RoadTool.left(tool.m_41784_()));
        assertEquals(Blocks.f_50069_.m_49966_(), RoadTool.source(tool.m_41784_()));
        // Clicking the same block again is refused as a duplicate. The block at x 300 is refused
        // for distance, so the count stays 1.
        world.rightClick(tool, new BlockPos(2, 63, 2), Direction.UP);
        assertEquals("road.fudu_flora.duplicate", lastMessage());
        world.set(new BlockPos(300, 63, 2), Blocks.f_50069_.m_49966_());
        world.rightClick(tool, new BlockPos(300, 63, 2), Direction.UP);
        assertEquals("road.fudu_flora.error.distance", lastMessage());
        assertEquals(1, RoadTool.points(tool.m_41784_()).size());
    }

    @Test
    void pointsAreLimitedAndTheFirstNeedsAUsableMaterial() {
        floor();
        world.set(new BlockPos(0, 64, 0), Blocks.f_49990_.m_49966_());
        ItemStack tool = new ItemStack(RoadRamps.TOOL.get());
        // A first click on a block the tool will not take as material is refused and stores
        // nothing.
        world.rightClick(tool, new BlockPos(0, 64, 0), Direction.UP);
        assertEquals("road.fudu_flora.first_material", lastMessage());
        assertTrue(RoadTool.points(tool.m_41784_()).isEmpty());
        // x = i % 12 and z = i / 12 give 24 distinct blocks on rows z 0 and 1; i = 13, for
        // example, lands on (1, 63, 1). With 24 points held, a 25th is refused with point_limit.
        for (int i = 0; i < 24; i++) world.rightClick(tool, new BlockPos(i % 12, 63, i / 12), Direction.UP);
        assertEquals(24, RoadTool.left(tool.m_41784_()).size());
        world.rightClick(tool, new BlockPos(5, 63, 5), Direction.UP);
        assertEquals("road.fudu_flora.point_limit", lastMessage());
        // A point from another dimension clears both edges first.
        tool.m_41784_().m_128359_("Dimension", "minecraft:the_nether");
        world.rightClick(tool, new BlockPos(5, 63, 5), Direction.UP);
        // The reset message is the second newest, so another message follows it, and only the new
        // point remains.
        assertEquals("road.fudu_flora.dimension_reset", key(world.player.messages.get(world.player.messages.size() - 2)));
        assertEquals(1, RoadTool.points(tool.m_41784_()).size());
    }

    @Test
    void usingTheToolInTheAirTogglesTheSide() {
        floor();
        ItemStack tool = new ItemStack(RoadRamps.TOOL.get());
        world.rightClickAir(tool);
        assertEquals("road.fudu_flora.selection", lastMessage());
        // An air use flips the side to right. Points then go to the right list only, and a second
        // air use flips it back.
        assertTrue(RoadTool.rightSide(tool.m_41784_()));
        world.rightClick(tool, new BlockPos(3, 63, 3), Direction.UP);
        assertEquals(1, RoadTool.right(tool.m_41784_()).size());
        assertTrue(RoadTool.left(tool.m_41784_()).isEmpty());
        world.rightClickAir(tool);
        assertFalse(RoadTool.rightSide(tool.m_41784_()));
    }

    @Test
    void sneakUseOpensTheEditorPanelWithItsButtons() {
        floor();
        Minecraft mc = joinClient(world);
        LocalPlayer player = mc.f_91074_;
        ItemStack tool = new ItemStack(RoadRamps.TOOL.get());
        player.m_21008_(InteractionHand.MAIN_HAND, tool);
        // With the player flagged this way, using the tool on a block opens the Panel as the
        // client screen.
        player.m_20260_(true);
        Vec3 at = new Vec3(2.5, 64, 2.5);
        tool.m_41661_(new net.minecraft.world.item.context.UseOnContext(player, InteractionHand.MAIN_HAND,
                new net.minecraft.world.phys.BlockHitResult(at, Direction.UP, new BlockPos(2, 63, 2), false)));
        RoadClient.Panel panel = assertInstanceOf(RoadClient.Panel.class, mc.f_91080_);
        // The prefix is cut off, leaving only the ten suffixes in panel order; reordering or
        // renaming a button breaks this check.
        assertEquals(List.of("build", "undo", "shape", "material", "raise", "lower", "remove", "clear", "side", "back"),
                panel.m_6702_().stream().map(b -> key(((Button) b).m_6035_()).substring("road.fudu_flora.button.".length())).toList());
        mc.m_91152_(null);
        // The flagged player's use in the air opens the panel too, and back closes it, leaving no
        // screen.
        tool.m_41720_().m_7203_(mc.f_91073_, player, InteractionHand.MAIN_HAND);
        assertInstanceOf(RoadClient.Panel.class, mc.f_91080_);
        button(mc.f_91080_.m_6702_(), "road.fudu_flora.button.back").m_5691_();
        assertEquals(null, mc.f_91080_);
    }

    @Test
    void buildReplacesTheSurfaceWithRampsThatCopyTheMaterialsAndUndoRestoresIt() {
        floor();
        // Row z 4 gets a second material across the floor, and a stone block sits above the
        // surface at (4, 64, 2), so the test can check both material copying and clearing.
        for (int x = 0; x < 12; x++) world.set(new BlockPos(x, 63, 4), Blocks.f_50493_.m_49966_());
        world.set(new BlockPos(4, 64, 2), Blocks.f_50069_.m_49966_());
        // Building is refused in survival, as buildIsRefused... shows.
        world.creative();
        ItemStack tool = edges();
        Minecraft mc = joinClient(world);
        mc.f_91074_.m_21008_(InteractionHand.MAIN_HAND, tool.m_41777_());
        // The panel opens on the tool's tag, while the client player holds a copy of the stack.
        RoadClient.open(tool.m_41784_(), Component.m_237119_());
        button(mc.f_91080_.m_6702_(), "road.fudu_flora.button.build").m_5691_();
        // The button's request is handled by the server during this tick; the panel's message is
        // checked only afterwards.
        world.tick(1);
        RoadClient.Panel panel = assertInstanceOf(RoadClient.Panel.class, mc.f_91080_);
        assertEquals("road.fudu_flora.built", key(panel.message));
        for (int x = 1; x <= 9; x++) for (int z = 1; z <= 5; z++)
            assertSame(RoadRamps.BLOCK.get(), world.state(new BlockPos(x, 63, z)).m_60734_(), x + "," + z);
        // (0, 63, 3) lies outside the edges and keeps its stone.
        assertSame(Blocks.f_50069_, world.state(new BlockPos(0, 63, 3)).m_60734_());
        assertTrue(world.state(new BlockPos(4, 64, 2)).m_60795_(), "the block above the surface is cleared");
        // The cell at (6, 63, 4) is on the second-material row. Its sample at (8, 8) copies that
        // material, and on this flat floor its height there is 16.
        RoadCell cell = ((RoadEntity) world.level.m_7702_(new BlockPos(6, 63, 4))).cell;
        assertEquals(Blocks.f_50493_.m_49966_(), cell.material(8, 8));
        assertEquals(16, cell.high(8, 8));
        assertEquals(Blocks.f_50069_.m_49966_(), ((RoadEntity) world.level.m_7702_(new BlockPos(6, 63, 2))).cell.material(8, 8));
        button(mc.f_91080_.m_6702_(), "road.fudu_flora.button.undo").m_5691_();
        world.tick(1);
        assertEquals("road.fudu_flora.undone", key(((RoadClient.Panel) mc.f_91080_).message));
        // Undo restores the surface block and the cleared block above it, and removes the road
        // block entity.
        assertSame(Blocks.f_50493_, world.state(new BlockPos(6, 63, 4)).m_60734_());
        assertSame(Blocks.f_50069_, world.state(new BlockPos(4, 64, 2)).m_60734_());
        assertEquals(null, world.level.m_7702_(new BlockPos(6, 63, 4)));
    }

    @Test
    void buildIsRefusedOutOfRangeOutOfCreativeAndWithoutTheTool() {
        floor();
        ItemStack tool = edges();
        // Action 0 builds and action 1 undoes. The checks fail in this order: survival, then
        // distance (the player at x 500 gets the permission error), no build to undo, and a held
        // item that is not the tool.
        RoadText.Failure survival = assertThrows(RoadText.Failure.class, () -> RoadTool.action(world.player, 0));
        assertEquals("road.fudu_flora.error.creative", key(survival.text));
        world.creative();
        world.player.m_6034_(500, 64, 0);
        RoadText.Failure far = assertThrows(RoadText.Failure.class, () -> RoadTool.action(world.player, 0));
        assertEquals("road.fudu_flora.error.permission", key(far.text));
        // The refused build left the stone untouched.
        assertSame(Blocks.f_50069_, world.state(new BlockPos(5, 63, 3)).m_60734_());
        assertEquals("road.fudu_flora.error.no_undo", key(assertThrows(RoadText.Failure.class, () -> RoadTool.action(world.player, 1)).text));
        world.player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Blocks.f_50069_));
        assertEquals("road.fudu_flora.error.hold_tool", key(assertThrows(RoadText.Failure.class, () -> RoadTool.action(world.player, 0)).text));
        world.player.m_21008_(InteractionHand.MAIN_HAND, tool);
        // Fewer than three points, or edges that pinch together, are no road.
        RoadTool.action(world.player, 5);
        // After two action-5 calls, the held road no longer passes the point check, and build
        // fails with the points error.
        RoadTool.action(world.player, 5);
        assertEquals("road.fudu_flora.error.points", key(assertThrows(RoadText.Failure.class, () -> RoadTool.action(world.player, 0)).text));
    }

    @Test
    void previewLinesAndHudTextComeFromThePointsHeld() {
        floor();
        ItemStack tool = edges();
        Minecraft mc = joinClient(world);
        RenderLevelStageEvent frame = new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_PARTICLES, new PoseStack(), new Camera());
        // Without the tool in hand, the AFTER_PARTICLES frame draws nothing.
        RoadClient.preview(frame);
        assertTrue(BufferBuilder.DRAWN.isEmpty(), "nothing without the tool in hand");
        mc.f_91074_.m_21008_(InteractionHand.MAIN_HAND, tool.m_41777_());
        // With the tool held, an AFTER_SOLID_BLOCKS frame still draws nothing, because markers are
        // drawn only at AFTER_PARTICLES.
        RoadClient.preview(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS, new PoseStack(), new Camera()));
        assertTrue(BufferBuilder.DRAWN.isEmpty(), "one stage a frame");
        RoadClient.preview(frame);
        for (Vec3 point : RoadTool.points(tool.m_41784_())) {
            boolean right = point.f_82481_ > 3;
            // Each marker has a vertex at x and z minus .5 and y minus .04; the point (1.5, 64,
            // 1.5) gives (1, 63.96, 1). Red is 1 on the right edge (z 5.5 > 3) and .15 on the left
            // (z 1.5).
            assertTrue(BufferBuilder.DRAWN.stream().anyMatch(v -> Math.abs(v.x() - (point.f_82479_ - .5)) < 1e-4 && Math.abs(v.y() - (point.f_82480_ - .04)) < 1e-4
                    && Math.abs(v.z() - (point.f_82481_ - .5)) < 1e-4 && v.red() == (right ? 1F : .15F)), "marker of " + point);
        }
        assertTrue(BufferBuilder.DRAWN.stream().anyMatch(v -> v.red() == .1F && v.blue() == .65F), "the road outline");
        GuiGraphics gui = new GuiGraphics(mc, null);
        RoadClient.status(new RenderGuiEvent.Post(mc.m_91268_(), gui, 0F));
        // The side shown is right, because edges() ended on that side; the 2 and 2 match the two
        // points on each edge.
        assertEquals(List.of(RoadText.t("hud", RoadText.t("side.right"), 2, 2)), gui.texts);
        // With this options flag set, status draws no text; the flag is reset at once so it does
        // not affect later code.
        mc.f_91066_.f_92062_ = true;
        GuiGraphics hidden = new GuiGraphics(mc, null);
        RoadClient.status(new RenderGuiEvent.Post(mc.m_91268_(), hidden, 0F));
        mc.f_91066_.f_92062_ = false;
        assertTrue(hidden.texts.isEmpty());
    }

    @Test
    void bakedModelGivesQuadsForABuiltCellAndTheMapColourIsTheDominantMaterial() {
        floor();
        // x 2..11 get a second material, so the road's column x 1 stays stone while x 2..9 take
        // the new one.
        for (int x = 2; x < 12; x++) for (int z = 0; z < 8; z++) world.set(new BlockPos(x, 63, z), Blocks.f_50505_.m_49966_());
        world.creative();
        world.player.m_21008_(InteractionHand.MAIN_HAND, edges());
        RoadTool.action(world.player, 0);
        BlockPos concrete = new BlockPos(6, 63, 3), stone = new BlockPos(1, 63, 3);
        assertEquals(MapColor.f_283818_, world.state(concrete).m_284242_(world.level, concrete));
        // The block state stores the dominant material's colour id in MAP_COLOR. The stone column
        // at x 1 gets stone's colour instead.
        assertEquals(MapColor.f_283818_.f_283805_, world.state(concrete).m_61143_(RoadRamps.MAP_COLOR));
        assertEquals(MapColor.f_283947_, world.state(stone).m_284242_(world.level, stone));

        Minecraft mc = joinClient(world);
        ResourceLocation id = new ResourceLocation("fudu_flora", "road_ramp");
        // A placeholder model is put in for every state of the road block, so bake has an entry to
        // replace for each.
        for (BlockState state : RoadRamps.BLOCK.get().m_49965_().m_61056_())
            mc.m_91289_().models.put(BlockModelShaper.m_110889_(id, state), BlockRenderDispatcher.MISSING);
        RoadClient.Models.bake(new ModelEvent.ModifyBakingResult(mc.m_91289_().models));
        BlockState road = world.state(concrete);
        BakedModel model = assertInstanceOf(RoadBakedModel.class, mc.m_91289_().m_110910_(road));
        // The model data read from the level carries the built cell, which getQuads needs to build
        // a mesh.
        ModelData data = model.getModelData(world.level, concrete, road, ModelData.EMPTY);
        assertNotNull(data.get(RoadEntity.CELL));
        List<BakedQuad> quads = model.getQuads(road, null, RandomSource.m_216335_(0), data, RenderType.m_110457_());
        BakedQuad top = quads.stream().filter(q -> q.m_111306_() == Direction.UP).findFirst().orElseThrow();
        // Element 1 of the vertex data is the first vertex's y, so 1.0 places the top face at full
        // height, matching height 16 on a flat floor.
        assertEquals(1F, Float.intBitsToFloat(top.m_111303_()[1]));
        // Quads come only in the null-side list; the face list for UP is empty.
        assertTrue(model.getQuads(road, Direction.UP, RandomSource.m_216335_(0), data, RenderType.m_110457_()).isEmpty());
        assertTrue(model.getQuads(road, null, RandomSource.m_216335_(0), ModelData.EMPTY, null).isEmpty(), "no cell, no mesh");
        RoadClient.Models.reload(new ModelEvent.BakingCompleted());
    }
}
