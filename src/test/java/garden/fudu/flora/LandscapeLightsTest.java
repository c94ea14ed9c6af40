/*
 * Drives the mod's light fixtures through a TestWorld. The helpers lay a 9 by 9 stone floor around
 * GROUND, set the time of day, turn the player and right-click an item onto a face; each test then
 * reads back block state properties, SearchlightEntity fields and the player's chat messages.
 * Placement tests check which faces a fixture accepts and what happens when its support goes.
 * Interaction tests cycle aim, tilt and mode with an empty hand, the wrench or the debug stick.
 * Timer tests tick the world so the lights' periodic checks can follow day and night, and two
 * tests bring up a client to measure drawn beam vertices.
 */
package garden.fudu.flora;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.BusBuilder;
import net.minecraftforge.eventbus.api.IEventBus;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Bridge lights, searchlights, landscape and nightscape fixtures and the debug stick in play. */
class LandscapeLightsTest {
    /**
     * JUnit 5 makes a new test instance for each test method by default, so each test gets its own
     * TestWorld and state does not carry from one test to the next.
     */
    private final TestWorld world = new TestWorld();
    /**
     * Most positions in the tests are offsets from this point; the floor lies at its height and
     * each light stands one block above it.
     */
    private static final BlockPos GROUND = new BlockPos(20, 63, 20);

    /**
     * Runs after every test, including those that never call RoadTest.joinClient.
     */
    @AfterEach
    void leave() { RoadTest.leaveClient(); }

    static Block bridge(String id) { return BridgeSearchlights.LIGHTS.get(id).get(); }
    static Block landscape(String id) { return LandscapeLights.LIGHTS.get(id).get(); }
    static Block nightscape(String id) { return NightscapeLights.LIGHTS.get(id).get(); }

    /** A stone floor around GROUND with the player on it, at the given time of day. */
    void floor(long time) {
        // Sets 81 blocks, x and z each running from -4 to 4, level with GROUND, so fixtures placed
        // on the floor within that square have support.
        for (int x = -4; x <= 4; x++) for (int z = -4; z <= 4; z++) world.set(GROUND.m_7918_(x, 0, z), Blocks.f_50069_.m_49966_());
        // Puts the player at (20.5, 64, 16.5), on the floor 3.5 blocks toward negative z from
        // GROUND. Fixtures that face the player in the tests end up facing NORTH.
        world.player.m_6034_(GROUND.m_123341_() + 0.5, GROUND.m_123342_() + 1, GROUND.m_123343_() - 3.5);
        // The tests use 1000 for day and 13000 to 18000 for night; 23500 is the value at which an
        // AUTO light has gone dark again.
        world.level.m_8615_(time);
    }

    /** The player, turned to yaw and pitch, uses the block's item on a face of the block at pos. */
    void place(Block block, BlockPos pos, Direction face, float yaw, float pitch) {
        // Yaw and pitch are set before the click because placement and aiming read the player's
        // facing at that moment.
        world.player.m_146922_(yaw);
        world.player.m_146926_(pitch);
        world.rightClick(new ItemStack(block), pos, face);
    }

    /**
     * Sets sneaking only for this one click and clears it afterwards, so later clicks are not
     * treated as sneak-clicks. It always clicks the top face.
     */
    InteractionResult use(BlockPos pos, boolean sneaking, ItemStack held) {
        world.player.m_20260_(sneaking);
        InteractionResult result = world.rightClick(held, pos, Direction.UP);
        world.player.m_20260_(false);
        return result;
    }

    /**
     * Takes the newest message; it assumes at least one message has been received.
     */
    Component lastMessage() { return world.player.messages.get(world.player.messages.size() - 1); }

    static boolean lit(BlockState state) { return state.m_61143_(BlockStateProperties.f_61443_); }

    /**
     * Runs at night (14000) so that the lit check on a freshly placed light can be seen without
     * ticking.
     */
    @Test
    void theBridgeLightHangsUnderABlockOrOnAWallButNotOnTop() {
        floor(14000);
        BlockPos deck = GROUND.m_6630_(4);
        world.set(deck, Blocks.f_50069_.m_49966_());
        // Clicking the underside of the deck puts the light in the block below it, hanging.
        place(bridge("bridge_hanging_light"), deck, Direction.DOWN, 0F, 0F);
        BlockState hanging = world.state(deck.m_7495_());
        assertFalse(hanging.m_61143_(NightscapeLights.WALL));
        // Placement alone sets lit; no world tick has run yet.
        assertTrue(lit(hanging), "lit at night in AUTO");
        // The same item used on the deck's east face gives the wall form, facing EAST.
        place(bridge("bridge_hanging_light"), deck, Direction.EAST, 0F, 0F);
        assertTrue(world.state(deck.m_122029_()).m_61143_(NightscapeLights.WALL));
        assertEquals(Direction.EAST, world.state(deck.m_122029_()).m_61143_(HorizontalDirectionalBlock.f_54117_));
        ItemStack onTop = new ItemStack(bridge("bridge_hanging_light"));
        // The top face is refused: the block above stays air and the stack keeps its single item.
        world.rightClick(onTop, deck, Direction.UP);
        assertTrue(world.state(deck.m_7494_()).m_60795_());
        assertEquals(1, onTop.m_41613_());
        // Taking the deck away removes both the hanging light and the wall light.
        world.set(deck, Blocks.f_50016_.m_49966_());
        assertTrue(world.state(deck.m_7495_()).m_60795_() && world.state(deck.m_122029_()).m_60795_(), "without support both fall");
    }

    /**
     * A daytime test, so only aim and attachment are checked here, not lighting.
     */
    @Test
    void aSearchlightOnFloorWallOrCeilingTakesItsAimFromThePlacer() {
        floor(1000);
        // On a floor the yaw follows the player (30), while pitch takes a fixed default of -25
        // whatever the player's pitch.
        place(bridge("ice_blue_searchlight"), GROUND, Direction.UP, 30F, 0F);
        SearchlightEntity floor = (SearchlightEntity) world.level.m_7702_(GROUND.m_7494_());
        assertEquals(AttachFace.FLOOR, floor.m_58900_().m_61143_(BlockStateProperties.f_61376_));
        assertEquals(30F, floor.yaw(0), 1e-4);
        assertEquals(-25F, floor.pitch);
        BlockPos wall = GROUND.m_6630_(3);
        world.set(wall, Blocks.f_50069_.m_49966_());
        // The player's yaw of 30 is ignored on a wall; the yaw becomes that of the face clicked.
        place(bridge("warm_white_searchlight"), wall, Direction.EAST, 30F, 0F);
        SearchlightEntity side = (SearchlightEntity) world.level.m_7702_(wall.m_122029_());
        assertEquals(AttachFace.WALL, side.m_58900_().m_61143_(BlockStateProperties.f_61376_));
        assertEquals(Direction.EAST.m_122435_(), side.yaw(0), 1e-4, "a wall light aims out of the wall");
        // On a ceiling the default pitch is +25, the mirror of the floor's -25.
        place(bridge("golden_yellow_searchlight"), wall, Direction.DOWN, 30F, 0F);
        SearchlightEntity ceiling = (SearchlightEntity) world.level.m_7702_(wall.m_7495_());
        assertEquals(AttachFace.CEILING, ceiling.m_58900_().m_61143_(BlockStateProperties.f_61376_));
        assertEquals(25F, ceiling.pitch);
    }

    /**
     * Aim, sweep and fixed are reported through message keys, which the test compares with
     * translatable components.
     */
    @Test
    void rightClickAimsASearchlightAndSneakTogglesSweepWithTheAimKeptInItsNbt() {
        floor(1000);
        place(bridge("warm_white_searchlight"), GROUND, Direction.UP, 0F, 0F);
        BlockPos pos = GROUND.m_7494_();
        world.player.m_146922_(100F);
        world.player.m_146926_(20F);
        // An empty-hand click takes yaw 100 from the player; the player's pitch of 20 becomes -20,
        // so the beam points upward.
        use(pos, false, ItemStack.f_41583_);
        assertEquals(Component.m_237115_("message.fudu_flora.searchlight.aim"), lastMessage());
        SearchlightEntity light = (SearchlightEntity) world.level.m_7702_(pos);
        assertEquals(100F, light.yaw(0), 1e-4);
        assertEquals(-20F, light.pitch, "a floor light never aims into the floor");
        use(pos, true, ItemStack.f_41583_);
        assertEquals(Component.m_237115_("message.fudu_flora.searchlight.sweep"), lastMessage());
        // With sweep on, yaw(60) is 155, that is, the base yaw of 100 plus 55.
        assertEquals(155F, light.yaw(60), 1e-3, "the sweep swings 55 degrees either way");
        // A second sneak-click turns the sweep off again.
        use(pos, true, ItemStack.f_41583_);
        assertEquals(Component.m_237115_("message.fudu_flora.searchlight.fixed"), lastMessage());

        // Round trip through NBT: a new entity loaded from the saved tag must have the same
        // yawOffset and the pitch of -20.
        CompoundTag saved = light.m_187482_();
        SearchlightEntity loaded = new SearchlightEntity(pos, world.state(pos));
        loaded.m_142466_(saved);
        assertEquals(light.yawOffset, loaded.yawOffset);
        assertEquals(-20F, loaded.pitch);
    }

    /**
     * The lamp aims at yaw 0. The block is set ten positions away along z, and the ticks let the
     * light's check run before the beam is measured.
     */
    @Test
    void theBeamIsClippedByTheFirstCollidingBlock() {
        floor(18000);
        place(bridge("ice_blue_searchlight"), GROUND, Direction.UP, 0F, 0F);
        BlockPos pos = GROUND.m_7494_();
        // Aims with the player's yaw still 0 from place, the direction in which the blocking stone
        // stands.
        use(pos, false, ItemStack.f_41583_);
        world.set(pos.m_122020_(10), Blocks.f_50069_.m_49966_());
        // 21 ticks are enough for the light check to find night (18000) and switch the lamp on.
        world.tick(21);
        SearchlightEntity light = (SearchlightEntity) world.level.m_7702_(pos);
        assertTrue(lit(light.m_58900_()));

        Minecraft mc = RoadTest.joinClient(world);
        // A private event bus collects only the renderers registered by SearchlightClient's
        // handlers; the list from RegisterRenderers is then built into the client's dispatcher,
        // which returns the renderer for this entity.
        IEventBus bus = BusBuilder.builder().build();
        bus.register(SearchlightClient.class);
        EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers();
        bus.post(renderers);
        mc.m_167982_().build(renderers.blockEntityRenderers());
        BlockEntityRenderer<SearchlightEntity> renderer = mc.m_167982_().m_112265_(light);
        // m_142163_ is expected to return 96 for this renderer.
        assertEquals(96, renderer.m_142163_());
        // The face of the block ten positions away lies at z 10 in the lamp block's frame, so the
        // expected 9.96 is 0.04 short of it.
        assertEquals(9.96, beamEnd(renderer, light), 1e-3, "the beam stops .04 short of the block face 9.21 ahead");
        world.set(pos.m_122020_(10), Blocks.f_50016_.m_49966_());
        // The test ticks after removing the block and before measuring again, then expects the
        // beam at full length.
        world.tick(10);
        // 48.75 is 0.75 plus the 48 block cap named in the message.
        assertEquals(48.75, beamEnd(renderer, light), 1e-3, "at most 48 blocks");
    }

    /**
     * A full session with a server and a render loop; listeners on the global Forge bus place the
     * lamp and count beam vertices frame by frame.
     */
    @Test
    void atNightThePlayedClientDrawsASearchlightBeamEachFrame() {
        BlockPos lamp = new BlockPos(3, 64, 3);
        // Runs when the server has started: sets stone under the lamp, then the searchlight
        // itself, with flag 3, then sets the night time 18000.
        Consumer<ServerStartedEvent> build = event -> {
            ServerLevel level = event.getServer().m_129783_();
            level.m_7731_(lamp.m_7495_(), Blocks.f_50069_.m_49966_(), 3);
            level.m_7731_(lamp, bridge("ice_blue_searchlight").m_49966_(), 3);
            level.m_8615_(18000);
        };
        List<Long> beams = new ArrayList<>();
        Consumer<TickEvent.RenderTickEvent> frame = event -> {
            // Counts only vertices from the end phase of each frame whose red and green match .35
            // and .72 exactly, the colour the beam is expected to use, so other geometry is left
            // out. One count is added per frame.
            if (event.phase == TickEvent.Phase.END) beams.add(BufferBuilder.DRAWN.stream().filter(v -> v.red() == .35f && v.green() == .72f).count());
        };
        // Both listeners stay on the shared bus only while the session runs; the finally block
        // removes them even when the session throws.
        MinecraftForge.EVENT_BUS.addListener(build);
        MinecraftForge.EVENT_BUS.addListener(frame);
        try {
            PreviewsTest.session(true, 40);
        } finally {
            MinecraftForge.EVENT_BUS.unregister(build);
            MinecraftForge.EVENT_BUS.unregister(frame);
        }
        assertEquals(0L, beams.get(0), "unlit until its light check");
        // 128 vertices come from two shells of sixteen quads with four vertices each: 2 × 16 × 4 =
        // 128.
        assertEquals(128L, beams.get(beams.size() - 1), "two cone shells of sixteen quads");
    }

    /** How far south of the lamp's block the drawn beam reaches. */
    static double beamEnd(BlockEntityRenderer<SearchlightEntity> renderer, SearchlightEntity light) {
        // BufferBuilder.DRAWN is a static list shared by all buffers, so it is cleared first;
        // otherwise vertices from earlier renders would count.
        BufferBuilder buffer = new BufferBuilder(256);
        BufferBuilder.DRAWN.clear();
        // Renders at partial tick 0 with packed light 0xF000F0 and overlay 0; every render type is
        // routed to the one buffer, so all beam geometry ends up together.
        renderer.m_6922_(light, 0F, new PoseStack(), type -> buffer, 0xF000F0, 0);
        buffer.draw();
        // The largest z among the drawn vertices; 0 if nothing was drawn, for example when the
        // lamp is unlit.
        return BufferBuilder.DRAWN.stream().mapToDouble(BufferBuilder.Vertex::z).max().orElse(0);
    }

    @Test
    void landscapeLightsFaceThePlayerAndLightAtNightInAuto() {
        floor(1000);
        place(landscape("green_landscape_spotlight"), GROUND, Direction.UP, 0F, 0F);
        BlockPos spot = GROUND.m_7494_();
        // Player yaw 0 gives a fixture facing NORTH, toward the player, and at 217 yaw 90 gives
        // EAST.
        assertEquals(Direction.NORTH, world.state(spot).m_61143_(HorizontalDirectionalBlock.f_54117_));
        assertFalse(lit(world.state(spot)));
        // Fills the cell above the floor two positions along x with the block f_49990_; the
        // floodlight is then placed into that cell.
        world.set(GROUND.m_7918_(2, 1, 0), Blocks.f_49990_.m_49966_());
        place(landscape("red_landscape_floodlight"), GROUND.m_122030_(2), Direction.UP, 90F, 0F);
        BlockState flood = world.state(GROUND.m_7918_(2, 1, 0));
        assertTrue(flood.m_61143_(BlockStateProperties.f_61362_), "placed in water it is waterlogged");
        assertEquals(Direction.EAST, flood.m_61143_(HorizontalDirectionalBlock.f_54117_));
        world.level.m_8615_(13000);
        // Both fixtures turn on within 21 ticks after the time changes to 13000; at 23500 the
        // spotlight is off again.
        world.tick(21);
        assertTrue(lit(world.state(spot)));
        assertTrue(lit(world.state(GROUND.m_7918_(2, 1, 0))));
        world.level.m_8615_(23500);
        world.tick(21);
        assertFalse(lit(world.state(spot)));
    }

    /**
     * The spotlight starts in AUTO by day, so lit at 239 comes only from the change to ALWAYS_ON.
     */
    @Test
    void rightClickTiltsALandscapeLightAndSneakSwitchesItOffOrAlwaysOn() {
        floor(1000);
        place(landscape("blue_landscape_spotlight"), GROUND, Direction.UP, 0F, 0F);
        BlockPos pos = GROUND.m_7494_();
        use(pos, false, ItemStack.f_41583_);
        // After one empty-hand click TILT is 2 and the message reports 75; a click with the wrench
        // then reports 15.
        assertEquals(2, world.state(pos).m_61143_(LandscapeLights.TILT));
        assertEquals(Component.m_237110_("message.fudu_flora.light_tilt", 75), lastMessage());
        use(pos, false, new ItemStack(Streetlights.WRENCH.get()));
        assertEquals(Component.m_237110_("message.fudu_flora.light_tilt", 15), lastMessage());
        // The first sneak-click gives ALWAYS_ON and the second gives OFF.
        use(pos, true, ItemStack.f_41583_);
        assertEquals(LandscapeLights.Mode.ALWAYS_ON, world.state(pos).m_61143_(LandscapeLights.MODE));
        assertTrue(lit(world.state(pos)));
        assertEquals(Component.m_237115_("message.fudu_flora.light_mode.always_on"), lastMessage());
        use(pos, true, ItemStack.f_41583_);
        assertEquals(LandscapeLights.Mode.OFF, world.state(pos).m_61143_(LandscapeLights.MODE));
        assertEquals(Component.m_237115_("message.fudu_flora.light_mode.off"), lastMessage());
        world.level.m_8615_(15000);
        // The 41 ticks at night (15000) give the light check time to run; it must leave an OFF
        // fixture dark.
        world.tick(41);
        assertFalse(lit(world.state(pos)), "OFF holds at night");
    }

    /**
     * Nightscape fixtures share NightscapeLights.WALL and the MODE property of LandscapeLights.
     */
    @Test
    void nightscapeFixturesKeepTheirSupportRulesAndModes() {
        floor(14000);
        BlockPos wall = GROUND.m_6630_(2);
        world.set(wall, Blocks.f_50069_.m_49966_());
        // The inset goes under the block and is lit at once at 14000; at 275 it is still there
        // after that block is removed.
        place(nightscape("warm_white_round_inset_light"), wall, Direction.DOWN, 0F, 0F);
        assertSame(nightscape("warm_white_round_inset_light"), world.state(wall.m_7495_()).m_60734_(), "an inset needs no support");
        assertTrue(lit(world.state(wall.m_7495_())));
        ItemStack strip = new ItemStack(nightscape("warm_yellow_step_strip_light"));
        // The strip is refused on the floor's top face, and the same stack is accepted on the east
        // face of the wall block.
        world.rightClick(strip, GROUND.m_122030_(2), Direction.UP);
        assertTrue(world.state(GROUND.m_7918_(2, 1, 0)).m_60795_(), "a strip does not stand on a floor");
        world.rightClick(strip, wall, Direction.EAST);
        assertTrue(world.state(wall.m_122029_()).m_61143_(NightscapeLights.WALL));
        // A stack of three: two washers are placed (wall and floor) and one is refused (under a
        // block), so 3 - 2 = 1 remains.
        ItemStack washer = new ItemStack(nightscape("warm_white_wall_washer"), 3);
        world.rightClick(washer, wall, Direction.WEST);
        world.rightClick(washer, GROUND.m_122013_(2), Direction.UP);
        assertTrue(world.state(wall.m_122024_()).m_61143_(NightscapeLights.WALL));
        // On the floor the washer stands with WALL false.
        assertFalse(world.state(GROUND.m_7918_(0, 1, -2)).m_61143_(NightscapeLights.WALL));
        world.set(wall.m_122012_(), Blocks.f_50069_.m_49966_());
        world.rightClick(washer, wall.m_122012_(), Direction.DOWN);
        assertEquals(1, washer.m_41613_(), "a washer does not go under a block");
        // Here a single sneak-click on the wall washer gives OFF.
        use(wall.m_122024_(), true, ItemStack.f_41583_);
        assertEquals(LandscapeLights.Mode.OFF, world.state(wall.m_122024_()).m_61143_(LandscapeLights.MODE));
        assertEquals(Component.m_237115_("message.fudu_flora.light_mode.off"), lastMessage());
        // Removing the wall block takes the east strip and the west washer with it.
        world.set(wall, Blocks.f_50016_.m_49966_());
        assertTrue(world.state(wall.m_122029_()).m_60795_() && world.state(wall.m_122024_()).m_60795_(), "wall lights fall with their wall");
        assertSame(nightscape("warm_white_round_inset_light"), world.state(wall.m_7495_()).m_60734_());
    }

    /**
     * The debug stick switches between ALWAYS_ON and AUTO only; it is never expected to give OFF.
     */
    @Test
    void theDebugStickSwitchesAnyManagedLightBetweenAlwaysOnAndAuto() {
        floor(1000);
        ItemStack stick = new ItemStack(LandscapeLights.DEBUG_STICK.get());
        // m_5812_ is expected to return true for the stick's own stack.
        assertTrue(stick.m_41720_().m_5812_(stick));
        place(landscape("yellow_landscape_floodlight"), GROUND, Direction.UP, 0F, 0F);
        BlockPos fixture = GROUND.m_7494_();
        // Two clicks by day: ALWAYS_ON lights the floodlight, and AUTO turns it dark again at
        // once, without ticking.
        world.rightClick(stick, fixture, Direction.UP);
        assertEquals(LandscapeLights.Mode.ALWAYS_ON, world.state(fixture).m_61143_(LandscapeLights.MODE));
        assertTrue(lit(world.state(fixture)));
        assertEquals(Component.m_237115_("message.fudu_flora.light_mode.always_on"), lastMessage());
        world.rightClick(stick, fixture, Direction.UP);
        assertEquals(LandscapeLights.Mode.AUTO, world.state(fixture).m_61143_(LandscapeLights.MODE));
        assertFalse(lit(world.state(fixture)));
        assertEquals(Component.m_237115_("message.fudu_flora.light_mode.auto"), lastMessage());

        // A searchlight one position along x is lit by a single stick click.
        place(bridge("golden_yellow_searchlight"), GROUND.m_122029_(), Direction.UP, 0F, 0F);
        world.rightClick(stick, GROUND.m_7918_(1, 1, 0), Direction.UP);
        assertTrue(lit(world.state(GROUND.m_7918_(1, 1, 0))));

        // A streetlight part switches its whole lamp through its root.
        world.player.m_146922_(0F);
        // Streetlights.block(3) placed with yaw 0 gives a lamp whose root entity is at (-1, 1, 0)
        // and whose lantern is at (-1, 5, 0).
        world.rightClick(new ItemStack(Streetlights.block(3)), GROUND.m_122024_(), Direction.UP);
        StreetlightEntity root = (StreetlightEntity) world.level.m_7702_(GROUND.m_7918_(-1, 1, 0));
        BlockPos lantern = GROUND.m_7918_(-1, 5, 0);
        assertFalse(world.state(lantern).m_61143_(StreetlightBlock.LIT));
        // Clicking the lantern's face changes MODE on the root's state, and the lantern's LIT
        // follows.
        world.rightClick(stick, lantern, Direction.NORTH);
        assertEquals(LandscapeLights.Mode.ALWAYS_ON, root.m_58900_().m_61143_(LandscapeLights.MODE));
        assertTrue(world.state(lantern).m_61143_(StreetlightBlock.LIT));
    }

    /**
     * The lights are placed by day; the test checks that their timers come back only through the
     * chunk reload.
     */
    @Test
    void aChunkThatLoadsReArmsTheTimersOfItsLights() {
        floor(1000);
        place(landscape("green_landscape_floodlight"), GROUND, Direction.UP, 0F, 0F);
        place(nightscape("warm_yellow_square_inset_light"), GROUND.m_122029_(), Direction.UP, 0F, 0F);
        List<BlockPos> lights = List.of(GROUND.m_7494_(), GROUND.m_7918_(1, 1, 0));
        // One tick lets the placements schedule their first checks before those checks are
        // cleared.
        world.tick(1);
        // The blocks come back without their pending checks, as a pasted or converted chunk does.
        world.level.m_183326_().m_193234_(new BoundingBox(GROUND.m_123341_() - 4, 0, GROUND.m_123343_() - 4, GROUND.m_123341_() + 4, 100, GROUND.m_123343_() + 4));
        // Chunk coordinates are block coordinates shifted right by 4: 20 >> 4 = 1 for both x and
        // z.
        world.level.unloadChunk(GROUND.m_123341_() >> 4, GROUND.m_123343_() >> 4);
        world.level.m_8615_(13000);
        world.tick(25);
        // 25 ticks at night (13000) with no scheduled tick leave both lights dark.
        for (BlockPos pos : lights) assertFalse(lit(world.state(pos)), "no timer, no change");
        // Loads the chunk holding GROUND again; one tick later each light's block must have a
        // pending tick.
        world.level.m_46745_(GROUND);
        world.tick(1);
        List<Boolean> armed = new ArrayList<>();
        for (BlockPos pos : lights) armed.add(world.level.m_183326_().m_183582_(pos, world.state(pos).m_60734_()));
        assertEquals(List.of(true, true), armed);
        // Within the next 20 ticks those re-armed checks switch both lights on.
        world.tick(20);
        for (BlockPos pos : lights) assertTrue(lit(world.state(pos)), pos.toString());
    }

    /**
     * Each part tests a case in which the click or the data must leave the light as it was, or
     * keep it in range.
     */
    @Test
    void lightsIgnoreOtherItemsAndTheOffHandAndClampTheAim() {
        floor(1000);
        place(landscape("red_landscape_spotlight"), GROUND, Direction.UP, 0F, 0F);
        BlockPos fixture = GROUND.m_7494_();
        int messages = world.player.messages.size();
        // A sneak-click while holding a stone block changes neither MODE nor the message count.
        use(fixture, true, new ItemStack(Blocks.f_50069_));
        assertEquals(LandscapeLights.Mode.AUTO, world.state(fixture).m_61143_(LandscapeLights.MODE));
        assertEquals(messages, world.player.messages.size());
        // The debug stick on plain floor stone returns PASS.
        assertEquals(InteractionResult.PASS, world.rightClick(new ItemStack(LandscapeLights.DEBUG_STICK.get()), GROUND, Direction.UP));

        place(bridge("ice_blue_searchlight"), GROUND.m_122029_(), Direction.UP, 0F, 0F);
        BlockPos searchlight = GROUND.m_7918_(1, 1, 0);
        // Pitch 90 would give -90; the aim is held at -80.
        world.player.m_146926_(90F);
        use(searchlight, false, ItemStack.f_41583_);
        SearchlightEntity light = (SearchlightEntity) world.level.m_7702_(searchlight);
        assertEquals(-80F, light.pitch, "the aim stays within 80 degrees");
        BlockState state = world.state(searchlight);
        // Using the block with the off hand returns PASS.
        assertEquals(InteractionResult.PASS, state.m_60664_(world.level, world.player, InteractionHand.OFF_HAND,
                new BlockHitResult(Vec3.m_82512_(searchlight), Direction.UP, searchlight, false)));
        CompoundTag broken = light.m_187482_();
        // A NaN yaw and a missing pitch load as the defaults, yawOffset 0 and pitch -25.
        broken.m_128350_("AimYaw", Float.NaN);
        broken.m_128473_("AimPitch");
        light.m_142466_(broken);
        assertEquals(0F, light.yawOffset);
        assertEquals(-25F, light.pitch);
        assertInstanceOf(BridgeSearchlights.Searchlight.class, state.m_60734_());
    }
}
