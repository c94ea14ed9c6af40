/*
 * Checks the streetlight feature against a started server from TestWorld, plus a client joined to
 * that server for the screen, network and model tests. Helpers lay a stone floor, place a lamp
 * from a style item at a chosen yaw, and turn the plan from StreetlightGeometry into world
 * positions by offsetting each planned cell by the lamp's root. That way the assertions can visit
 * every cell a lamp claims. After acting, each test reads back block states, block entities,
 * dropped item entities and the level's StreetlightCatalog, and checks them against the plan.
 */
package garden.fudu.flora;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.PushReaction;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.model.data.ModelData;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.BusBuilder;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.loading.Launcher;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Streetlights in play: placed whole, broken whole, rotated from the wrench screen, lit at night, copied, catalogued and baked. */
class StreetlightsTest {
    /**
     * JUnit builds a new test instance for each test method by default, so each test gets its own
     * TestWorld.
     */
    private final TestWorld world = new TestWorld();
    /**
     * Fixed spot for the floor; a lamp placed here stands on top of this block, with its root one
     * block higher.
     */
    private static final BlockPos GROUND = new BlockPos(40, 63, 40);

    /**
     * Every id checked here is in the mod's own namespace.
     */
    private static ResourceLocation id(String path) { return new ResourceLocation(FuduFlora.ID, path); }

    /**
     * Runs after every test, including those that never joined a client.
     */
    @AfterEach
    void leave() { RoadTest.leaveClient(); }

    /** A stone floor around pos, at its height, with the player standing on it. */
    void floor(BlockPos pos) {
        // Covers a 7 by 7 square, offsets -3 to 3 on x and z, at pos's own height, so the root
        // cell above pos has sturdy support.
        for (int x = -3; x <= 3; x++) for (int z = -3; z <= 3; z++) world.set(pos.m_7918_(x, 0, z), Blocks.f_50069_.m_49966_());
        // The player stands centred on x, one block up, at z minus 2.5, which is inside the
        // floor's last row (offset -3), so the player is on stone.
        world.player.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() - 2.5);
    }

    /** The player, turned to yaw, uses the style item on the top of the block at ground. */
    StreetlightEntity place(int style, BlockPos ground, float yaw) {
        // The yaw is set before the click because the lamp takes its step from the player's
        // facing, as the snapping assertions show.
        world.player.m_146922_(yaw);
        world.rightClick(new ItemStack(Streetlights.block(style)), ground, Direction.UP);
        // Returns null when no streetlight entity appears above ground; placementIsAllOrNothing
        // relies on this for a refused placement.
        return world.level.m_7702_(ground.m_7494_()) instanceof StreetlightEntity lamp ? lamp : null;
    }

    /**
     * Plan keys are offsets from the root, so adding each to root gives world cells. The order
     * follows the plan map, and tests index into it (get(3), the middle, the last), so they assume
     * repeated calls return the same order.
     */
    List<BlockPos> cells(StreetlightEntity root) {
        return StreetlightGeometry.plan(root.style, root.step).cells().keySet().stream().map(root.root::m_121955_).toList();
    }

    /**
     * Takes the first cell the plan marks luminous; orElseThrow fails the test if a plan has none.
     */
    BlockPos glowCell(StreetlightEntity root) {
        return StreetlightGeometry.plan(root.style, root.step).cells().entrySet().stream().filter(e -> e.getValue().luminous())
                .map(e -> root.root.m_121955_(e.getKey())).findFirst().orElseThrow();
    }

    /**
     * Collects every item entity in the level, not just new ones, so counts build up through a
     * test (1, then 2, then 3 in the breaking test) and order follows allEntities.
     */
    List<ItemStack> drops() {
        return world.level.allEntities().stream().filter(ItemEntity.class::isInstance).map(e -> ((ItemEntity) e).m_32055_()).toList();
    }

    /**
     * Fetched again on every call, so each assertion sees the catalog's current state.
     */
    StreetlightCatalog catalog() { return StreetlightCatalog.get(world.level); }

    /** This JVM's client joins the server, with the mod's client setup run once (screens for menus). */
    Minecraft client() {
        // Client classes are loaded before the client joins the running server.
        Launcher.loadClient();
        return RoadTest.joinClient(world);
    }

    @Test
    void lampsLightsAndTheSixTabsAreRegisteredWithEveryItemInExactlyOneTab() {
        // The count of lamp styles.
        assertEquals(35, Streetlights.LIGHTS.size());
        // Each style id must register a StreetlightBlock and a StreetlightItem under the same
        // name.
        for (String lamp : Streetlights.IDS) {
            assertInstanceOf(StreetlightBlock.class, ForgeRegistries.BLOCKS.getValue(id(lamp)), lamp);
            assertInstanceOf(StreetlightItem.class, ForgeRegistries.ITEMS.getValue(id(lamp)), lamp);
        }
        for (String block : new String[] {"streetlight_part", "bridge_hanging_light", "ice_blue_searchlight",
                "red_landscape_floodlight", "warm_yellow_wall_washer"}) {
            assertNotNull(ForgeRegistries.BLOCKS.getValue(id(block)), block);
        }
        assertInstanceOf(StreetlightWrench.class, ForgeRegistries.ITEMS.getValue(id("streetlight_wrench")));
        assertNotNull(ForgeRegistries.ITEMS.getValue(id("landscape_light_debug_stick")));
        // The three other light families together: 4 + 8 + 8 = 20 lights.
        assertEquals(4 + 8 + 8, BridgeSearchlights.LIGHTS.size() + LandscapeLights.LIGHTS.size() + NightscapeLights.LIGHTS.size());
        assertNotNull(ForgeRegistries.BLOCK_ENTITY_TYPES.getValue(id("streetlight")));
        assertNotNull(ForgeRegistries.BLOCK_ENTITY_TYPES.getValue(id("searchlight")));
        assertNotNull(Streetlights.MENU.get());

        // listed counts, for each item, how many tab entries show it, adding 1 for every stack
        // through Integer::sum.
        Map<Item, Integer> listed = new HashMap<>();
        List<ResourceLocation> tabs = new ArrayList<>();
        for (GardenCreativeTabs.Category category : GardenCreativeTabs.Category.values()) {
            RegistryObject<CreativeModeTab> tab = GardenCreativeTabs.TABS.get(category);
            tabs.add(tab.getId());
            // Builds the tab's display list, with no feature flags and no operator items, before
            // the list is read.
            tab.get().m_269498_(new CreativeModeTab.ItemDisplayParameters(FeatureFlagSet.EMPTY, false, new RegistryAccess()));
            assertTrue(!tab.get().m_260957_().isEmpty(), category.id);
            for (ItemStack stack : tab.get().m_260957_()) listed.merge(stack.m_41720_(), 1, Integer::sum);
        }
        // Tab ids come back in the declaration order of Category values.
        assertEquals(List.of(id("garden"), id("building"), id("decorations"), id("materials"), id("lighting"), id("animals")), tabs);
        assertEquals(6, ForgeRegistries.CREATIVE_MODE_TABS.getKeys().stream().filter(key -> key.m_135827_().equals(FuduFlora.ID)).count());
        // Two checks together: the number of distinct listed items equals the number of registered
        // items, and the loop below finds each registered item exactly once, so no item is
        // missing, duplicated or from another mod.
        assertEquals(FuduFlora.ITEMS.getEntries().size(), listed.size());
        assertEquals(Set.of(), GardenCreativeTabs.layout().unassigned());
        for (RegistryObject<Item> item : FuduFlora.ITEMS.getEntries()) assertEquals(1, listed.get(item.get()), item.getId().toString());
    }

    @Test
    void aStyleItemPlacesTheWholeLampAtTheSnappedYawAndReplacesWhatIsInItsWay() {
        floor(GROUND);
        // Steps count half degrees: 91.5 degrees is within 2 of 90, so it snaps to 90 degrees,
        // which is step 180.
        StreetlightEntity first = place(0, GROUND, 91.5F);
        assertEquals(180, first.step, "within 2 degrees of a right angle the yaw snaps");
        // A fresh lamp starts at revision 0; a wrench rebuild raises it to 1.
        assertEquals(0, first.revision);
        // Every cell's block entity shares the root's identity.
        for (BlockPos cell : cells(first)) assertSame(first.identity, ((StreetlightEntity) world.level.m_7702_(cell)).identity, cell.toString());
        // The catalog keys its entry by root and records style 0, step 180 and the lamp's
        // identity.
        assertEquals(new StreetlightCatalog.Entry(first.root, 0, 180, first.identity), catalog().entries.get(first.root));

        // A lamp standing lower in the same column takes the first lamp's cells and the ground block in its way.
        BlockPos low = GROUND.m_6625_(3);
        // Stone three blocks below ground, so the new lamp's column passes through the ground
        // block and the first lamp's cells.
        world.set(low, Blocks.f_50069_.m_49966_());
        // Two items in the stack, so the check below sees exactly one used.
        ItemStack stack = new ItemStack(Streetlights.block(1), 2);
        world.player.m_146922_(45.3F);
        world.rightClick(stack, low, Direction.UP);
        StreetlightEntity second = (StreetlightEntity) world.level.m_7702_(low.m_7494_());
        // 45.3 degrees is not within 2 of a right angle, so it is not snapped: 45.3 times 2 is
        // 90.6, which rounds to step 91.
        assertEquals(91, second.step);
        assertEquals(1, stack.m_41613_());
        for (BlockPos cell : cells(second)) assertSame(second.identity, ((StreetlightEntity) world.level.m_7702_(cell)).identity);
        // Every cell of the first lamp that the second one did not take is now air, so the first
        // lamp is gone whole.
        for (BlockPos cell : cells(first)) if (!cells(second).contains(cell)) assertTrue(world.state(cell).m_60795_(), cell.toString());
        // Order matters: the replaced stone drops first, then a single item for the whole first
        // lamp.
        assertEquals(List.of(Blocks.f_50069_.m_5456_(), Streetlights.block(0).m_5456_()), drops().stream().map(ItemStack::m_41720_).toList());
        // The first lamp's entry is gone, so only the second root stays catalogued.
        assertEquals(Set.of(second.root), catalog().entries.keySet());
    }

    @Test
    void armsTakeTheCellsTheyReachAndATurnedLampMovesItsHead() {
        floor(GROUND);
        // The axial lanterns hang from a crossbar: one east of the pole and five up is the lamp's cell.
        BlockPos arm = GROUND.m_7918_(1, 6, 0);
        // A chest holding five of one item sits in the cell the lanterns need.
        world.set(arm, Blocks.f_50087_.m_49966_());
        ((ChestBlockEntity) world.level.m_7702_(arm)).m_6836_(0, new ItemStack(Items.f_42415_, 5));
        StreetlightEntity lanterns = place(1, GROUND, 0F);
        assertSame(lanterns.identity, ((StreetlightEntity) world.level.m_7702_(arm)).identity);
        // The chest and its contents are dropped when the lamp takes the cell: the chest item once
        // and all five stacked items.
        assertEquals(Map.of(Items.f_42415_, 5, Blocks.f_50087_.m_5456_(), 1), drops().stream()
                .collect(Collectors.groupingBy(ItemStack::m_41720_, Collectors.summingInt(ItemStack::m_41613_))));
        // Cleared so the next lamp can stand on the same ground.
        StreetlightStructure.remove(world.level, lanterns, false);

        // The streamline wing's head sits three blocks out on its arm; half a turn takes it to the other side.
        StreetlightEntity wing = place(8, GROUND, 0F);
        // The head is 3 east and 12 up; the position it turns to is the mirror, 3 west.
        BlockPos head = GROUND.m_7918_(3, 12, 0), turned = GROUND.m_7918_(-3, 12, 0);
        assertSame(wing.identity, ((StreetlightEntity) world.level.m_7702_(head)).identity);
        assertTrue(world.state(turned).m_60795_());
        // 360 steps is 180 degrees, which moves the head from x offset +3 to -3 and clears the old
        // cell.
        assertTrue(StreetlightStructure.rotate(world.level, wing, 360, world.player));
        assertTrue(world.state(head).m_60795_());
        assertSame(wing.identity, ((StreetlightEntity) world.level.m_7702_(turned)).identity);
    }

    @Test
    void placementIsAllOrNothing() {
        floor(GROUND);
        // A protected obstacle refuses the whole lamp and nothing is written or dropped.
        BlockPos obstacle = GROUND.m_6630_(4);
        world.set(obstacle, Blocks.f_50493_.m_49966_());
        // Cancelling the break of this one position is enough to refuse the whole lamp.
        Consumer<BlockEvent.BreakEvent> protect = event -> { if (event.getPos().equals(obstacle)) event.setCanceled(true); };
        // Registered on the global bus and removed in finally, so a failing assertion cannot leave
        // the listener active for later tests.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, BlockEvent.BreakEvent.class, protect);
        try {
            ItemStack stack = new ItemStack(Streetlights.block(0));
            world.rightClick(stack, GROUND, Direction.UP);
            // The item is not used up when the lamp is refused.
            assertEquals(1, stack.m_41613_());
        } finally {
            MinecraftForge.EVENT_BUS.unregister(protect);
        }
        // Heights 1 to 8 above ground: none of them became a streetlight block.
        for (int y = 1; y < 9; y++) assertFalse(world.state(GROUND.m_6630_(y)).m_60734_() instanceof StreetlightBlock);
        assertSame(Blocks.f_50493_, world.state(obstacle).m_60734_());
        // A cancelled multi-block placement is rolled back from its snapshots.
        Consumer<BlockEvent.EntityMultiPlaceEvent> cancel = event -> event.setCanceled(true);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, BlockEvent.EntityMultiPlaceEvent.class, cancel);
        try {
            // One column east of ground, so nothing left from the refused lamp can interfere.
            world.rightClick(new ItemStack(Streetlights.block(0)), GROUND.m_122029_(), Direction.UP);
        } finally {
            MinecraftForge.EVENT_BUS.unregister(cancel);
        }
        // Every height checked is air again after the cancelled multi-place event.
        for (int y = 1; y < 9; y++) assertTrue(world.state(GROUND.m_122029_().m_6630_(y)).m_60795_());
        // No room under the build limit, and no sturdy support: no lamp.
        BlockPos top = new BlockPos(30, 315, 30);
        world.set(top, Blocks.f_50069_.m_49966_());
        assertNull(place(0, top, 0F));
        // Clicking the east face of the floor's edge block puts the lamp one step outside the
        // floor, where nothing sturdy holds it up.
        world.rightClick(new ItemStack(Streetlights.block(0)), GROUND.m_7918_(3, 0, 0), Direction.EAST);
        assertTrue(world.state(GROUND.m_7918_(4, 0, 0)).m_60795_());
        // None of the refused attempts dropped anything or left a catalog entry.
        assertTrue(drops().isEmpty());
        assertTrue(catalog().entries.isEmpty());
    }

    @Test
    void breakingAnyPartRemovesTheWholeLampAndDropsOneItem() {
        floor(GROUND);
        StreetlightEntity lamp = place(2, GROUND, 0F);
        List<BlockPos> cells = cells(lamp);
        // A cell from the middle of the plan, neither root nor top.
        BlockPos middle = cells.get(cells.size() / 2);
        // Picking any part gives the lamp's style item, not an item for the part block.
        assertSame(Streetlights.block(2).m_5456_(), world.state(middle).m_60734_().m_7397_(world.level, middle, world.state(middle)).m_41720_());
        // Pistons cannot push a part out of its lamp.
        assertEquals(PushReaction.BLOCK, world.state(middle).getPistonPushReaction());
        // Breaking this cell with drops on must clear every cell.
        assertTrue(world.level.m_46961_(middle, true));
        for (BlockPos cell : cells) assertTrue(world.state(cell).m_60795_(), cell.toString());
        // A single item for the whole lamp, however many cells it had.
        assertEquals(List.of(Streetlights.block(2).m_5456_()), drops().stream().map(ItemStack::m_41720_).toList());
        assertTrue(catalog().entries.isEmpty());

        // The player breaking the top part by hand (no harvest), or the support going from under the root
        // (one item), removes the whole lamp too.
        place(2, GROUND, 0F);
        // The last planned cell is broken by the player's bare hand.
        assertTrue(world.breakBlock(cells.get(cells.size() - 1)));
        for (BlockPos cell : cells) assertTrue(world.state(cell).m_60795_(), cell.toString());
        // Placed one block east so its cells do not overlap the lamp just broken.
        StreetlightEntity other = place(2, GROUND.m_122029_(), 0F);
        // Removing the block under the root takes away the lamp's support.
        world.set(GROUND.m_122029_(), Blocks.f_50016_.m_49966_());
        for (BlockPos cell : cells(other)) assertTrue(world.state(cell).m_60795_(), cell.toString());
        // 1 from the middle break, 0 from the bare-hand break, 1 from the lost support: 2 in all.
        assertEquals(2, drops().size());
        assertTrue(catalog().entries.isEmpty());
        // With a pickaxe, the lamp's mining tool, the player harvests the one item.
        place(2, GROUND, 0F);
        world.player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42385_));
        assertTrue(world.breakBlock(cells.get(cells.size() - 1)));
        // The pickaxe harvest adds a third drop to the two before.
        assertEquals(3, drops().size());
    }

    @Test
    void theWrenchScreenSendsAnAngleThatRebuildsTheLamp() {
        floor(GROUND);
        StreetlightEntity lamp = place(0, GROUND, 0F);
        UUID identity = lamp.identity;
        // The client joins first so that the menu the wrench opens shows its screen in this JVM.
        Minecraft mc = client();
        // Clicking cell 3 rather than the root still opens the menu for the whole lamp; later
        // checks read the lamp's root.
        world.rightClick(new ItemStack(Streetlights.WRENCH.get()), cells(lamp).get(3), Direction.NORTH);
        StreetlightScreen screen = assertInstanceOf(StreetlightScreen.class, mc.f_91080_);
        assertSame(world.player.f_36096_.getClass(), StreetlightMenu.class);
        // 400 degrees is out of range, so the screen refuses the text and the lamp keeps step 0.
        screen.setAngle("400");
        screen.submit();
        // One tick lets anything the client sent reach the server before the lamp is read.
        world.tick(1);
        GuiGraphics gui = new GuiGraphics(mc, null);
        screen.m_88315_(gui, 0, 0, 0F);
        String invalid = Component.m_237115_("streetlight.fudu_flora.invalid").getString();
        // The screen may wrap the message across lines, so any non-blank drawn line that starts
        // the translated text counts.
        assertTrue(gui.texts.stream().map(Component::getString).anyMatch(line -> !line.isBlank() && invalid.startsWith(line)), "the screen shows invalid");
        assertEquals(0, ((StreetlightEntity) world.level.m_7702_(lamp.root)).step, "text out of 0-360 is refused in the screen");
        screen.setAngle("90.5");
        // The screen converts degrees to steps: 90.5 times 2 is 181.
        assertEquals(181, screen.selectedStep());
        // Pressing Enter submits the angle the same way submit does.
        screen.m_7933_(GLFW.GLFW_KEY_ENTER, 0, 0);
        world.tick(1);
        StreetlightEntity rebuilt = (StreetlightEntity) world.level.m_7702_(lamp.root);
        assertEquals(181, rebuilt.step);
        assertEquals(identity, rebuilt.identity);
        // The rebuild keeps the identity and raises the revision from 0 to 1.
        assertEquals(1, rebuilt.revision);
        assertEquals(181, catalog().entries.get(lamp.root).step());
        assertNull(mc.f_91080_, "on success the menu closes");
    }

    @Test
    void theServerAnswersDeniedStaleOrBlocked() {
        floor(GROUND);
        StreetlightEntity lamp = place(0, GROUND, 0F);
        ItemStack wrench = new ItemStack(Streetlights.WRENCH.get());
        world.rightClick(wrench, lamp.root, Direction.NORTH);
        // The open menu's container id; a Rotate must name it to be accepted.
        int menu = world.player.f_36096_.f_38840_;
        // An empty main hand makes the request denied.
        world.player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        assertEquals("denied", StreetlightNetwork.apply(world.player, new StreetlightNetwork.Rotate(menu, 90)));
        world.player.m_21008_(InteractionHand.MAIN_HAND, wrench);
        // A container id that is not the open menu's is denied.
        assertEquals("denied", StreetlightNetwork.apply(world.player, new StreetlightNetwork.Rotate(menu + 1, 90)));
        // A step of 720 is answered as denied, not blocked.
        assertEquals("denied", StreetlightNetwork.apply(world.player, new StreetlightNetwork.Rotate(menu, 720)));
        Consumer<BlockEvent.EntityMultiPlaceEvent> cancel = event -> event.setCanceled(true);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, BlockEvent.EntityMultiPlaceEvent.class, cancel);
        try {
            // A cancelled multi-place event during the rebuild gives blocked, and the lamp keeps
            // step 0.
            assertEquals("blocked", StreetlightNetwork.apply(world.player, new StreetlightNetwork.Rotate(menu, 90)));
        } finally {
            MinecraftForge.EVENT_BUS.unregister(cancel);
        }
        assertEquals(0, ((StreetlightEntity) world.level.m_7702_(lamp.root)).step);
        // The empty string is the answer for success.
        assertEquals("", StreetlightNetwork.apply(world.player, new StreetlightNetwork.Rotate(menu, 90)));
        // The successful rotate raised the revision past the one the menu opened with, so a second
        // request through the same menu is stale.
        assertEquals("stale", StreetlightNetwork.apply(world.player, new StreetlightNetwork.Rotate(menu, 100)), "the lamp changed since the menu opened");
    }

    @Test
    void autoLampsLightAtNightOnlyAndTheOtherModesHold() {
        floor(GROUND);
        // Day time 1000, so a new lamp in auto mode starts dark.
        world.level.m_8615_(1000);
        StreetlightEntity lamp = place(0, GROUND, 0F);
        BlockPos glow = glowCell(lamp);
        assertFalse(world.state(glow).m_61143_(StreetlightBlock.LIT));
        world.level.m_8615_(13000);
        // 21 ticks are enough for the lamp to notice the change to night time 13000.
        world.tick(21);
        assertTrue(world.state(glow).m_61143_(StreetlightBlock.LIT));
        // Block light 14 is measured in a cell next to the glowing cell.
        assertEquals(14, world.level.m_45517_(LightLayer.BLOCK, glow.m_122012_()));
        assertFalse(world.state(lamp.root).m_61143_(StreetlightBlock.LIT), "the pole does not glow");
        // At time 23000 the lamp turns off again, and block light falls to 0.
        world.level.m_8615_(23000);
        world.tick(21);
        assertFalse(world.state(glow).m_61143_(StreetlightBlock.LIT));
        assertEquals(0, world.level.m_45517_(LightLayer.BLOCK, glow.m_122012_()));

        StreetlightBlock block = (StreetlightBlock) world.state(glow).m_60734_();
        // The mode is set through the glow cell; the final check shows the root's state holds it
        // too.
        block.mode(world.level, glow, LandscapeLights.Mode.ALWAYS_ON);
        world.tick(21);
        // ALWAYS_ON lights the lamp even at time 23000, when auto mode was dark.
        assertTrue(world.state(glow).m_61143_(StreetlightBlock.LIT));
        block.mode(world.level, glow, LandscapeLights.Mode.OFF);
        // Time 18000 is night, yet OFF keeps the lamp dark.
        world.level.m_8615_(18000);
        world.tick(21);
        assertFalse(world.state(glow).m_61143_(StreetlightBlock.LIT));
        assertEquals(LandscapeLights.Mode.OFF, world.state(lamp.root).m_61143_(LandscapeLights.MODE));
    }

    @Test
    void aLampLoadedFromCopiedNbtIsReanchoredWithANewIdentityAndCatalogued() {
        floor(GROUND);
        StreetlightEntity lamp = place(0, GROUND, 0F);
        BlockPos to = GROUND.m_7918_(3, 0, 0);
        // Pasted as a structure does: the blocks, then each block entity loads the copied tag.
        for (BlockPos cell : cells(lamp)) {
            BlockPos target = cell.m_7918_(3, 0, 0);
            world.level.m_7731_(target, world.state(cell), 2);
            world.level.m_7702_(target).m_142466_(world.level.m_7702_(cell).m_187482_());
        }
        // A few ticks let the copied entities notice their root and identity do not match where
        // they now stand.
        world.tick(6);
        StreetlightEntity copy = (StreetlightEntity) world.level.m_7702_(to.m_7494_());
        // The copy's root is the cell above its own ground, not the original root.
        assertEquals(to.m_7494_(), copy.root);
        assertNotEquals(lamp.identity, copy.identity);
        for (BlockPos cell : cells(copy)) {
            StreetlightEntity part = (StreetlightEntity) world.level.m_7702_(cell);
            assertEquals(copy.root, part.root);
            assertEquals(copy.identity, part.identity);
        }
        assertEquals(Set.of(lamp.root, copy.root), catalog().entries.keySet());
        assertEquals(copy.identity, catalog().entries.get(copy.root).id());
        // Re-anchoring the copy leaves the original entity as owner of its own cells.
        assertSame(lamp, StreetlightStructure.owner(world.level, cells(lamp).get(4)), "the original is untouched");
    }

    @Test
    void theCatalogIsSavedWithTheLevelAndPagedToASubscribedPlayer() {
        floor(GROUND);
        StreetlightEntity lamp = place(0, GROUND, 0F);
        // 299 extra entries plus the placed lamp make 300.
        for (int i = 0; i < 299; i++) StreetlightCatalog.put(world.level, new BlockPos(i, 100, 500), 1, i, UUID.randomUUID());
        // The level's data storage is saved and closed before the catalog is read again.
        world.level.m_8895_().save();
        world.level.m_8895_().close();
        assertEquals(300, catalog().entries.size());
        // The lamp's entry, added first, is still the first one the catalog yields after the save.
        assertEquals(new StreetlightCatalog.Entry(lamp.root, 0, 0, lamp.identity), catalog().entries.values().iterator().next());

        client();
        // Request subscribes this player; the reply is paged, and 300 entries need two pages of at
        // most 256.
        StreetlightNetwork.CHANNEL.sendToServer(new StreetlightNetwork.Request());
        world.tick(1);
        assertEquals(300, StreetlightDh.entryCount());
        // Later changes reach the subscriber as they happen.
        world.level.m_46961_(lamp.root, false);
        assertEquals(299, StreetlightDh.entryCount());
    }

    @Test
    void catalogPagesOverTheLimitAreRejected() {
        client();
        List<StreetlightCatalog.Entry> entries = new ArrayList<>();
        // 257 entries is one more than a page may carry.
        for (int i = 0; i < 257; i++) entries.add(new StreetlightCatalog.Entry(new BlockPos(i, 70, 0), 0, 0, UUID.randomUUID()));
        // send refuses an oversized page by throwing instead of cutting it short.
        assertThrows(IllegalArgumentException.class, () -> StreetlightNetwork.send(world.player, new StreetlightNetwork.Catalog(true, entries, List.of())));
        // The server pages its catalog: 256 entries at most in each.
        for (StreetlightCatalog.Entry entry : entries) StreetlightCatalog.put(world.level, entry.pos(), 0, 0, entry.id());
        StreetlightNetwork.CHANNEL.sendToServer(new StreetlightNetwork.Request());
        world.tick(1);
        assertEquals(257, StreetlightDh.entryCount());
    }

    @Test
    void theBakedModelTurnsAPlacedPartIntoQuadsForItsCell() {
        floor(GROUND);
        StreetlightEntity lamp = place(0, GROUND, 0F);
        Minecraft mc = client();
        // Every state of the part block gets the missing model, so the baking event has an entry
        // for each state to replace.
        var models = mc.m_91289_().models;
        for (BlockState state : Streetlights.PART.get().m_49965_().m_61056_())
            models.put(BlockModelShaper.m_110889_(id("streetlight_part"), state), BlockRenderDispatcher.MISSING);
        // A private bus runs only StreetlightClient's handlers; the posted event swaps the part's
        // models for StreetlightBakedModel.
        IEventBus bus = BusBuilder.builder().build();
        bus.register(StreetlightClient.class);
        bus.post(new ModelEvent.ModifyBakingResult(models));
        BlockPos cell = glowCell(lamp);
        BlockState state = world.state(cell);
        BakedModel model = assertInstanceOf(StreetlightBakedModel.class, mc.m_91289_().m_110910_(state));
        // Model data for this cell is read from the world, so the quads match the cell's place in
        // the lamp.
        ModelData data = model.getModelData(world.level, cell, state, ModelData.EMPTY);
        // The same state with the lit flag turned on must give glowing quads.
        List<BakedQuad> lit = model.getQuads(state.m_61124_(StreetlightBlock.LIT, true), null, RandomSource.m_216335_(0), data, RenderType.m_110451_());
        assertFalse(lit.isEmpty());
        // Each vertex is 8 ints; x is at offset 0 and y at offset 1 as float bits.
        for (BakedQuad quad : lit) for (int v = 0; v < 4; v++) {
            float x = Float.intBitsToFloat(quad.m_111303_()[v * 8]), y = Float.intBitsToFloat(quad.m_111303_()[v * 8 + 1]);
            // x within 0.125 to 0.875 and y within 0 to 1, each allowed 1e-4 of float error.
            assertTrue(x >= 0.125F - 1e-4F && x <= 0.875F + 1e-4F && y >= -1e-4F && y <= 1 + 1e-4F, "the lamp head's quads lie in its cell");
        }
        assertEquals(List.of("block/streetlight_glow"), lit.stream().map(StreetlightsTest::texture).distinct().toList());
        // Each face of the lamp keeps the texture at 16 pixels a block along both of its edges.
        for (BlockPos part : cells(lamp)) for (BakedQuad quad : model.getQuads(world.state(part), null, RandomSource.m_216335_(0),
                model.getModelData(world.level, part, world.state(part), ModelData.EMPTY), RenderType.m_110451_())) {
            // Offset 4 is the U of vertex 0, offset 12 the U of vertex 1, and offsets 5 and 29 the
            // V of vertex 0 and vertex 3 (3 times 8 plus 5).
            int[] v = quad.m_111303_();
            // The sprite U at 16 pixels times the first edge's length must equal the quad's U
            // span; an edge half a block long spans 8 pixels.
            assertEquals(quad.m_173410_().m_118367_(16 * edge(v, 1)) - quad.m_173410_().m_118367_(0),
                    Float.intBitsToFloat(v[12]) - Float.intBitsToFloat(v[4]), 1e-5F, "U along the first edge");
            assertEquals(quad.m_173410_().m_118393_(16 * edge(v, 3)) - quad.m_173410_().m_118393_(0),
                    Float.intBitsToFloat(v[5]) - Float.intBitsToFloat(v[29]), 1e-5F, "V along the last edge");
        }
        // Without the lit flag, every quad uses the off texture.
        List<BakedQuad> dark = model.getQuads(state, null, RandomSource.m_216335_(0), data, RenderType.m_110451_());
        assertEquals(List.of("block/streetlight_glow_off"), dark.stream().map(StreetlightsTest::texture).distinct().toList(), "unlit by day");
        // Quads for a culled side come back empty; the lamp's quads are all given for a null side.
        assertTrue(model.getQuads(state, Direction.UP, RandomSource.m_216335_(0), data, RenderType.m_110451_()).isEmpty());
        // With empty model data and no render type, there is no part to mesh and no quads.
        assertTrue(model.getQuads(state, null, RandomSource.m_216335_(0), ModelData.EMPTY, null).isEmpty(), "no part, no mesh");
    }

    /** The length of the quad's edge from its first corner to the given one. */
    static double edge(int[] v, int corner) {
        // Distance from vertex 0 to the given corner, reading x, y and z at offsets corner times 8
        // plus 0 to 2; corner 1 at (1,0,0) from (0,0,0) gives 1, which is 16 pixels.
        double sum = 0;
        for (int a = 0; a < 3; a++) sum += Math.pow(Float.intBitsToFloat(v[corner * 8 + a]) - Float.intBitsToFloat(v[a]), 2);
        return Math.sqrt(sum);
    }

    /**
     * The path of the sprite's id, compared against paths such as block/streetlight_glow.
     */
    static String texture(BakedQuad quad) { return quad.m_173410_().m_245424_().m_246162_().m_135815_(); }
}
