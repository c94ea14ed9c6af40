/*
 * Game tests for the streetlight multi-block: each builds lamps on its own force-loaded pad and
 * checks placement, cancelled edits, half-degree rotation, real block light, harvesting, recipes
 * and copy repair. A test takes a pad from site with an index no other test uses, so pads never
 * overlap. It places a lamp through put, which also forces the always-on daylight mode, then
 * checks the cells of StreetlightGeometry.plan against the block states and block entities in the
 * level. It removes the lamp before finishing. Multi-phase tests chain helper sequences so ticks
 * pass between placement, lighting and removal, and most tests print a marker line once every
 * check has passed.
 */
package garden.fudu.flora;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

@GameTestHolder("fudu_flora")
@PrefixGameTestTemplate(false)
public final class StreetlightGameTests {
    // Force-loads the surrounding chunks and clears a pad with a solid floor one block below the origin.
    static BlockPos site(ServerLevel level, int index) {
        // Pads are 40 blocks apart on x and each clears only ±7 around its origin, so no two
        // overlap. For example, index 3 gives x 18120 and index 38 gives 19520. The y of 80 puts
        // the floor at 79.
        BlockPos origin = new BlockPos(18_000 + index * 40, 80, 18_000);
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                // The shift by 4 turns block coordinates into chunk coordinates, and the 3×3 ring
                // covers the ±7 pad even when the origin sits on a chunk edge. For index 0, x
                // 18000 is chunk 1125 and the pad's x 17993 falls in chunk 1124.
                level.m_8602_((origin.m_123341_() >> 4) + x, (origin.m_123343_() >> 4) + z, true);
            }
        }
        // The cleared box runs from 79 to 93, which is tall enough for the tallest plan of 8. The
        // y == 79 test matches the layer just under the fixed origin height of 80, so only that
        // layer gets the floor block and every other cell is set to the empty state.
        for (BlockPos pos : BlockPos.m_121940_(origin.m_7918_(-7, -1, -7), origin.m_7918_(7, 13, 7))) {
            level.m_7731_(pos, pos.m_123342_() == 79 ? Blocks.f_50069_.m_49966_() : Blocks.f_50016_.m_49966_(), 18);
        }
        return origin;
    }

    /**
     * Places a lamp with no player, so the event-driven cancel path is never taken. It asserts
     * that placement worked, then casts the block entity at pos; the cast is only reached after
     * the assertion passed.
     */
    static StreetlightEntity put(GameTestHelper helper, BlockPos pos, int style, int step) {
        ServerLevel level = helper.m_177100_();
        helper.m_246336_(StreetlightStructure.place(level, pos, style, step, null, new ItemStack(Streetlights.block(style)), Direction.UP),
                "Streetlight placement failed: " + style + " / " + step);
        StreetlightEntity lamp = (StreetlightEntity) level.m_7702_(pos);
        // Setting always-on makes the light-level checks independent of the level's time of day.
        StreetlightDaylight.mode(level, lamp, LandscapeLights.Mode.ALWAYS_ON);
        return lamp;
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 300)
    public static void allEightLightsHaveProportionalCompleteNonTickingStructures(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos origin = site(level, 0);
        // Expected top heights indexed by style, compared with the plan's maximum y within 0.001;
        // style 6 must reach 4.5.
        double[] heights = {8, 6, 6, 6, 6, 4, 4.5, 4};
        for (int style = 0; style < 8; style++) {
            // All eight styles reuse one origin, so each iteration must remove its lamp before the
            // next placement or put would hit the previous structure.
            StreetlightEntity entity = put(helper, origin, style, 0);
            StreetlightGeometry.Plan plan = StreetlightGeometry.plan(style, 0);
            helper.m_246336_(Math.abs(plan.bounds().f_82292_ - heights[style]) < 0.001, "Wrong actual lamp height");
            int glowing = 0;
            for (Map.Entry<BlockPos, StreetlightGeometry.Cell> cell : plan.cells().entrySet()) {
                BlockPos cellPos = origin.m_121955_(cell.getKey());
                StreetlightEntity member = (StreetlightEntity) level.m_7702_(cellPos);
                // Every cell must hold a block entity that points back to the same root, identity
                // and style; a null here means a cell was never filled.
                helper.m_246336_(member != null && member.root.equals(origin)
                                && member.identity.equals(entity.identity) && member.style == style,
                        "Incomplete multi-block ownership");
                BlockState state = level.m_8055_(cellPos);
                // Each cell needs a non-empty shape and must emit exactly 15 if the plan marks it
                // luminous and 0 otherwise, so light comes from the block state itself.
                helper.m_246336_(!state.m_60808_(level, cellPos).m_83281_()
                                && state.getLightEmission(level, cellPos) == (cell.getValue().luminous() ? 15 : 0),
                        "Missing shape or native light emission");
                if (cell.getValue().luminous()) glowing++;
            }
            // The catalog entry is keyed by the root position and must record this style.
            helper.m_246336_(glowing > 0 && StreetlightCatalog.get(level).entries.get(origin).style() == style,
                    "No light cells or distant metadata");
            StreetlightStructure.remove(level, entity, false);
            // Removal is checked over the same plan cells, so any leftover invisible or light-only
            // block fails here.
            for (BlockPos cellPos : plan.cells().keySet()) {
                helper.m_246336_(level.m_8055_(origin.m_121955_(cellPos)).m_60795_(),
                        "Removal left a hidden collider/light cell");
            }
        }
        System.out.println("FUDU_STREETLIGHT_STRUCTURE_PASS styles=8 heights=8,6,6,6,6,4,4.5,4 native_light=15");
        helper.m_177412_();
    }

    /**
     * Forge listener that cancels every multi-place event for a streetlight block and counts them.
     * The count lets a test confirm that exactly one event fired for an attempt. It is registered
     * only inside try blocks.
     */
    private static final class Cancel {
        int count;

        @SubscribeEvent
        public void placed(BlockEvent.EntityMultiPlaceEvent event) {
            if (event.getPlacedBlock().m_60734_() instanceof StreetlightBlock) {
                count++;
                event.setCanceled(true);
            }
        }
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 300)
    public static void obstructedAndCancelledPlacementAndRotationAreAtomic(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos origin = site(level, 1);
        // This position lies inside the style-1 plan, as the next assertion requires; a filled
        // chest there is a real obstacle with contents.
        BlockPos obstacle = origin.m_122029_().m_6630_(5);
        level.m_7731_(obstacle, Blocks.f_50087_.m_49966_(), 2);
        ChestBlockEntity chest = (ChestBlockEntity) level.m_7702_(obstacle);
        chest.m_6836_(0, new ItemStack(Items.f_42415_, 5));
        // Placement with a null player must overwrite the obstacle, which the check for a
        // StreetlightEntity at that position confirms.
        helper.m_246336_(StreetlightStructure.place(level, origin, 1, 0, null, new ItemStack(Streetlights.block(1)), Direction.UP)
                        && level.m_7702_(obstacle) instanceof StreetlightEntity,
                "Force placement did not replace an obstacle");
        StreetlightStructure.remove(level, (StreetlightEntity) level.m_7702_(origin), false);

        Cancel cancel = new Cancel();
        // With a player present the placement raises the multi-place event, which Cancel vetoes.
        FakePlayer builder = WaterRootGameTests.player(level);
        builder.m_6034_(origin.m_123341_() + 5, origin.m_123342_(), origin.m_123343_() + 5);
        MinecraftForge.EVENT_BUS.register(cancel);
        try {
            helper.m_246336_(!StreetlightStructure.place(level, origin, 1, 0, builder,
                            new ItemStack(Streetlights.block(1)), Direction.UP) && cancel.count == 1,
                    "Cancelled multi-place succeeded: events=" + cancel.count);
        } finally {
            // Unregistering in finally keeps a failed assertion from leaving the cancelling
            // listener live for later placements.
            MinecraftForge.EVENT_BUS.unregister(cancel);
        }
        // All-or-nothing: after the veto, no cell of the plan may hold any part.
        for (BlockPos cellPos : StreetlightGeometry.plan(1, 0).cells().keySet()) {
            helper.m_246336_(level.m_8055_(origin.m_121955_(cellPos)).m_60795_(), "Cancelled place left geometry");
        }

        StreetlightEntity entity = put(helper, origin, 1, 0);
        UUID id = entity.identity;
        // Identity and revision are captured so the check after the veto can show the old lamp's
        // saved data survived.
        int revision = entity.revision;
        MinecraftForge.EVENT_BUS.register(cancel);
        try {
            // Rotating to 91 would need new cells, so the same listener vetoes it; count keeps
            // climbing but is not checked again.
            helper.m_246336_(!StreetlightStructure.rotate(level, entity, 91, WaterRootGameTests.player(level)),
                    "Cancelled rotation succeeded");
        } finally {
            MinecraftForge.EVENT_BUS.unregister(cancel);
        }
        // Re-read from the level rather than reusing entity, so the check sees whatever now sits
        // at the origin.
        StreetlightEntity restored = (StreetlightEntity) level.m_7702_(origin);
        helper.m_246336_(restored.identity.equals(id) && restored.step == 0 && restored.revision == revision,
                "Cancelled rotation lost saved metadata");
        // Only cells that exist in the 91 plan but not the 0 plan must be air; shared cells still
        // legitimately hold the old lamp.
        for (BlockPos cellPos : StreetlightGeometry.plan(1, 91).cells().keySet()) {
            if (!StreetlightGeometry.plan(1, 0).cells().containsKey(cellPos)) {
                helper.m_246336_(level.m_8055_(origin.m_121955_(cellPos)).m_60795_(),
                        "Cancelled rotation left new parts");
            }
        }
        StreetlightStructure.remove(level, restored, false);
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 300)
    public static void everyHalfDegreeIsRepresentableAndAppliedAnglesPersist(GameTestHelper helper) {
        // Steps are half-degrees, so 720 steps cover one full turn, and each must survive degrees
        // → parseAngle unchanged.
        for (int step = 0; step < 720; step++) {
            helper.m_246336_(StreetlightGeometry.parseAngle(StreetlightGeometry.degrees(step)) == step,
                    "Lost a half-degree setting");
        }
        // "360" wraps to step 0. "22.7" doubles to 45.4 and rounds to 45, while "22.8" doubles to
        // 45.6 and rounds to 46.
        helper.m_246336_(StreetlightGeometry.parseAngle("360") == 0
                && StreetlightGeometry.parseAngle("22.7") == 45
                && StreetlightGeometry.parseAngle("22.8") == 46, "Angle wrapping/rounding incorrect");
        // Non-finite, negative, out-of-range (360.5), empty and non-numeric text must all give
        // null rather than a clamped step.
        for (String bad : List.of("NaN", "Infinity", "-0.5", "360.5", "", "abc")) {
            helper.m_246336_(StreetlightGeometry.parseAngle(bad) == null, "Invalid numeric input accepted");
        }

        ServerLevel level = helper.m_177100_();
        BlockPos origin = site(level, 2);
        StreetlightEntity entity = put(helper, origin, 3, 0);
        FakePlayer player = WaterRootGameTests.player(level);
        player.m_6034_(origin.m_123341_() + 5, origin.m_123342_(), origin.m_123343_() + 5);
        // The list covers odd steps, both halves of the turn and the last step 719. It ends at 0
        // so the lamp returns to its starting angle.
        for (int angle : new int[]{1, 45, 90, 181, 359, 540, 719, 0}) {
            helper.m_246336_(StreetlightStructure.rotate(level, entity, angle, player), "Valid rotation failed");
            // Rotation may leave a different block entity at the origin, so it is looked up again
            // before saving.
            entity = (StreetlightEntity) level.m_7702_(origin);
            CompoundTag saved = entity.m_187480_();
            // Saving and then loading into a fresh entity proves that step and identity are
            // stored, not merely held in memory.
            StreetlightEntity loaded = new StreetlightEntity(origin, entity.m_58900_());
            loaded.m_142466_(saved);
            helper.m_246336_(loaded.step == angle && loaded.identity.equals(entity.identity),
                    "Angle lost on serialization");
            // Every cell of the rotated plan must carry the same step, so the parts cannot drift
            // apart.
            for (BlockPos offset : StreetlightGeometry.plan(3, angle).cells().keySet()) {
                helper.m_246336_(((StreetlightEntity) level.m_7702_(origin.m_121955_(offset))).step == angle,
                        "Parts did not rotate together");
            }
        }
        StreetlightStructure.remove(level, entity, false);
        System.out.println("FUDU_STREETLIGHT_ANGLES_PASS settings=720 half_degree_roundtrip=true applied=8 saved=true");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 300)
    public static void rotationMenuRejectsStaleRemoteInvalidAndUnarmedEdits(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos origin = site(level, 3);
        StreetlightEntity root = put(helper, origin, 7, 0);
        FakePlayer player = WaterRootGameTests.player(level);
        player.m_6034_(origin.m_123341_() + 2, origin.m_123342_(), origin.m_123343_() + 2);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Streetlights.WRENCH.get()));
        // The menu is built with container id 41 and the root's current revision; packets are
        // checked against both.
        StreetlightMenu menu = new StreetlightMenu(41, player.m_150109_(), origin, origin, 7, 0, root.identity, root.revision);
        player.f_36096_ = menu;

        // Id 40 does not match the open menu, and step 720 is one past the last valid step 719, so
        // both must be denied.
        helper.m_246336_(StreetlightNetwork.apply(player, new StreetlightNetwork.Rotate(40, 1)).equals("denied")
                        && StreetlightNetwork.apply(player, new StreetlightNetwork.Rotate(41, 720)).equals("denied"),
                "Invalid edit packet accepted");
        // The empty hand removes the wrench, which the server must also require.
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        helper.m_246336_(StreetlightNetwork.apply(player, new StreetlightNetwork.Rotate(41, 1)).equals("denied"),
                "No wrench accepted");
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Streetlights.WRENCH.get()));
        // An empty result string means the edit was applied.
        helper.m_246336_(StreetlightNetwork.apply(player, new StreetlightNetwork.Rotate(41, 91)).isEmpty(),
                "Valid GUI edit failed");
        // The menu still carries the revision from when it opened, so a second edit after a
        // successful one must be reported as "stale" rather than overwrite the angle.
        helper.m_246336_(StreetlightNetwork.apply(player, new StreetlightNetwork.Rotate(41, 180)).equals("stale"),
                "Concurrent stale edit overwrote another angle");
        // At 100 blocks away the menu must report itself invalid, and edits through it must be
        // denied.
        player.m_6034_(origin.m_123341_() + 100, origin.m_123342_(), origin.m_123343_());
        helper.m_246336_(!menu.m_6875_(player)
                        && StreetlightNetwork.apply(player, new StreetlightNetwork.Rotate(41, 10)).equals("denied"),
                "Remote edit accepted");
        // Putting back the player's own inventory menu keeps this test's menu from staying
        // attached to the shared fake player.
        player.f_36096_ = player.f_36095_;
        StreetlightStructure.remove(level, (StreetlightEntity) level.m_7702_(origin), false);
        System.out.println("FUDU_STREETLIGHT_MENU_PASS revision=true range=true wrench=true packet_bounds=true");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 400)
    public static void actualBlockLightReachesTheGroundAndDisappearsAfterRemoval(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        ArrayList<BlockPos> origins = new ArrayList<>();
        for (int style = 0; style < 8; style++) {
            // Indices 10–17 give each style its own pad, so no two lamps' light overlaps at the
            // sampled points.
            BlockPos origin = site(level, 10 + style);
            put(helper, origin, style, 0);
            origins.add(origin);
        }
        // After 40 ticks for light to spread, the block light two blocks off each origin at floor
        // height must be at least 6. Each lamp is removed in the same step.
        helper.m_177425_().m_177544_(40).m_177562_(() -> {
            for (int style = 0; style < 8; style++) {
                BlockPos origin = origins.get(style);
                int light = level.m_45517_(LightLayer.BLOCK, origin.m_122030_(2));
                helper.m_246336_(light >= 6, "Lamp does not actually illuminate ground: " + style
                        + " level=" + light);
                System.out.println("FUDU_STREETLIGHT_GROUND style=" + style + " block_light=" + light);
                StreetlightStructure.remove(level, (StreetlightEntity) level.m_7702_(origin), false);
            }
        }).m_177544_(40).m_177562_(() -> {
            for (BlockPos origin : origins) {
                helper.m_246336_(level.m_45517_(LightLayer.BLOCK, origin.m_122030_(2)) == 0,
                        "Ghost illumination after removal");
            }
        }).m_177543_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 300)
    public static void breakingAnySegmentDropsOnlyOneLampAndSupportRemovalCleansAllParts(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos origin = site(level, 4);
        // Waits until the pad's chunk passes the level's readiness check before any lamp is
        // placed.
        helper.m_177425_().m_177552_(() -> helper.m_246336_(level.m_143319_(ChunkPos.m_151388_(origin)),
                        "Lamp entities not ready"))
                .m_177562_(() -> {
                    // Only five of the eight styles are harvested here.
                    for (int style : new int[]{0, 1, 2, 3, 7}) {
                        put(helper, origin, style, 0);
                        Set<BlockPos> offsets = StreetlightGeometry.plan(style, 0).cells().keySet();
                        // The highest cell is broken, so the test covers breaking a segment away
                        // from the root.
                        BlockPos highest = offsets.stream().max(
                                Comparator.comparingInt(Vec3i::m_123342_)).orElseThrow();
                        // Passing an item that matches no drop still discards every item entity
                        // nearby, clearing stale drops before the count.
                        lampDrops(level, origin, Items.f_41852_);
                        level.m_46961_(origin.m_121955_(highest), true);
                        // Breaking one segment must yield exactly one lamp item, not one per cell
                        // and not none.
                        helper.m_246336_(lampDrops(level, origin, Streetlights.block(style).m_5456_()) == 1,
                                "Segment harvesting duplicated/lost the whole light");
                        for (BlockPos offset : offsets) {
                            helper.m_246336_(level.m_8055_(origin.m_121955_(offset)).m_60795_(),
                                    "Harvest left an invisible fragment");
                        }
                    }
                    put(helper, origin, 1, 181);
                    Set<BlockPos> offsets = StreetlightGeometry.plan(1, 181).cells().keySet();
                    // Replacing the floor under a rotated lamp at step 181 must take down the
                    // whole structure and drop one lamp.
                    level.m_7731_(origin.m_7495_(), Blocks.f_50016_.m_49966_(), 3);
                    for (BlockPos offset : offsets) {
                        helper.m_246336_(level.m_8055_(origin.m_121955_(offset)).m_60795_(),
                                "Missing foundation leaves floating lamp");
                    }
                    helper.m_246336_(lampDrops(level, origin, Streetlights.block(1).m_5456_()) == 1,
                            "Foundation failure duplicated/lost lamp");
                }).m_177543_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 300)
    public static void allLightsAndTheWrenchHaveSurvivalRecipesAndDeliberateTabs(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        FakePlayer player = WaterRootGameTests.player(level);
        // Recipe lookup needs a crafting menu tied to a level position; the test origin is used.
        CraftingMenu menu = new CraftingMenu(0, player.m_150109_(),
                ContainerLevelAccess.m_39289_(level, helper.m_177449_(BlockPos.f_121853_)));
        Map<GardenCreativeTabs.Category, List<Item>> groups = GardenCreativeTabs.layout().groups();
        // Accent items in style order, looked up by name in the vanilla namespace.
        String[] accents = {"glass", "red_terracotta", "gold_ingot", "dark_oak_planks",
                "copper_ingot", "glass_pane", "quartz", "smooth_stone"};
        // Each lamp recipe shares one 3×3 pattern with row-major slots 0–8: the accent in the top
        // corners (0, 2), one fixed item between them, and the other two fixed items in the middle
        // column (4, 7) and bottom corners (6, 8). Only the accent changes per style.
        for (int i = 0; i < 8; i++) {
            TransientCraftingContainer grid = new TransientCraftingContainer(menu, 3, 3);
            Item accent = ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft", accents[i]));
            for (int slot : new int[]{0, 2}) grid.m_6836_(slot, new ItemStack(accent));
            grid.m_6836_(1, new ItemStack(Items.f_42054_));
            for (int slot : new int[]{4, 7}) grid.m_6836_(slot, new ItemStack(Items.f_42416_));
            for (int slot : new int[]{6, 8}) grid.m_6836_(slot, new ItemStack(Items.f_41905_));
            // orElseThrow fails the test if no recipe matches the grid.
            ItemStack output = level.m_7465_()
                    .m_44015_(RecipeType.f_44107_, grid, level)
                    .orElseThrow().m_5874_(grid, level.m_9598_());
            // The result must be the lamp for style i and must also be listed in the lighting tab
            // group.
            helper.m_246336_(output.m_150930_(Streetlights.block(i).m_5456_())
                    && groups.get(GardenCreativeTabs.Category.LIGHTING).contains(output.m_41720_()),
                    "Lamp survival recipe or tab missing");
        }

        TransientCraftingContainer grid = new TransientCraftingContainer(menu, 3, 3);
        // Wrench pattern: one item in slots 0, 2, 4 and 5 and another in slot 7.
        for (int slot : new int[]{0, 2, 4, 5}) grid.m_6836_(slot, new ItemStack(Items.f_42416_));
        grid.m_6836_(7, new ItemStack(Items.f_42398_));
        ItemStack wrench = level.m_7465_()
                .m_44015_(RecipeType.f_44107_, grid, level)
                .orElseThrow().m_5874_(grid, level.m_9598_());
        helper.m_246336_(wrench.m_150930_(Streetlights.WRENCH.get()), "Wrench cannot be crafted");
        helper.m_246336_(groups.get(GardenCreativeTabs.Category.LIGHTING).contains(Streetlights.WRENCH.get()),
                "Wrench missing from materials");
        helper.m_177412_();
    }

    // Counts matching dropped items around the lamp and discards every item entity found there.
    private static int lampDrops(ServerLevel level, BlockPos origin, Item item) {
        // The search box starts at the origin block, extends 9 up to reach the top of any lamp,
        // then grows by 5 on all sides to catch scattered drops.
        int count = 0;
        for (ItemEntity entity : level.m_45976_(ItemEntity.class,
                new AABB(origin).m_82363_(0, 9, 0).m_82400_(5))) {
            // Stack sizes are summed, so one entity carrying two lamps counts as 2.
            if (entity.m_32055_().m_150930_(item)) count += entity.m_32055_().m_41613_();
            // Every item entity in the box is discarded, matching or not, so later counts start
            // from zero.
            entity.m_146870_();
        }
        return count;
    }

    @GameTest(m_177046_ = "empty", m_177043_ = "streetlight-repairs")
    public static void lotusLanternSuspensionActuallyTouchesTheArm(GameTestHelper helper) {
        // Checks only static geometry for style 4 and never touches the level.
        var boxes = StreetlightGeometry.STYLES.get(4).boxes();
        // Picks the gold box by its exact lower corner at x 1.305 and y 5.16; orElseThrow fails if
        // that box is absent.
        StreetlightGeometry.Box hook = boxes.stream().filter(b -> b.material().equals("gold")
                && Math.abs(b.x0() - 1.305) < 1e-6 && Math.abs(b.y0() - 5.16) < 1e-6).findFirst().orElseThrow();
        // The hook must overlap some dark box by more than 0.02 on all three axes; mere face
        // contact does not count.
        helper.m_246336_(boxes.stream().filter(b -> b.material().equals("dark")).anyMatch(b ->
                Math.min(hook.x1(), b.x1()) - Math.max(hook.x0(), b.x0()) > 0.02
                        && Math.min(hook.y1(), b.y1()) - Math.max(hook.y0(), b.y0()) > 0.02
                        && Math.min(hook.z1(), b.z1()) - Math.max(hook.z0(), b.z0()) > 0.02),
                "Suspension rod still floats below arm");
        System.out.println("FUDU_STREETLIGHT_SUSPENSION_PASS actual_solid_overlap=true");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 400, m_177043_ = "streetlight-repairs")
    public static void importedLampsRestoreLostLightFlagsAndRelightWithoutReload(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        ArrayList<BlockPos> targets = new ArrayList<>();
        // The source pad is reused for all eight styles, while indices 31–38 give each copy its
        // own target pad.
        BlockPos source = site(level, 30);
        for (int style = 0; style < 8; style++) targets.add(site(level, 31 + style));
        // Polls until every target chunk passes the readiness check, so pasted block entities are
        // handled before any check.
        helper.m_177425_().m_177552_(() -> {
            for (BlockPos origin : targets) {
                helper.m_246336_(level.m_143319_(ChunkPos.m_151388_(origin)), "Copy fixture chunk is not tickable yet");
            }
        }).m_177562_(() -> {
            for (int style = 0; style < 8; style++) {
                // Step 247 is an odd half-degree, so the copy is tested at a non-grid rotation.
                StreetlightEntity original = put(helper, source, style, 247);
                BlockPos target = targets.get(style);
                // Every captured state has its LIT flag cleared to simulate an import that lost
                // light flags, while offsets and tags are kept.
                var cells = StreetlightCopyGameTests.capture(level, source, false).stream()
                        .map(c -> new StreetlightCopyGameTests.Cell(c.offset(),
                                c.state().m_61124_(StreetlightBlock.LIT, false), c.tag())).toList();
                StreetlightCopyGameTests.paste(level, target, cells, Rotation.NONE, true);
                // reconcile must accept the pasted lamp and set LIT back to true exactly on cells
                // the plan marks luminous.
                helper.m_246336_(StreetlightCopyRepair.reconcile(level,
                        (StreetlightEntity) level.m_7702_(target)), "Imported lamp rejected");
                for (var entry : StreetlightGeometry.plan(style, 247).cells().entrySet()) {
                    helper.m_246336_(level.m_8055_(target.m_121955_(entry.getKey()))
                            .m_61143_(StreetlightBlock.LIT) == entry.getValue().luminous(),
                            "Lost native light flag was not repaired");
                }
                // Removing the source lamp frees the pad for the next style.
                StreetlightStructure.remove(level, original, false);
            }
        }).m_177552_(() -> {
            // Polls until each copy lights the ground to at least 6, without reloading the chunk.
            for (BlockPos origin : targets) helper.m_246336_(level.m_45517_(
                    LightLayer.BLOCK, origin.m_122030_(2)) >= 6, "Copied lamp is dark before reload at " + origin);
        }).m_177562_(() -> {
            for (BlockPos origin : targets) {
                StreetlightStructure.remove(level, (StreetlightEntity) level.m_7702_(origin), false);
            }
        }).m_177552_(() -> {
            // After the copies are removed, the same sample points must fall back to 0.
            for (BlockPos origin : targets) helper.m_246336_(level.m_45517_(
                    LightLayer.BLOCK, origin.m_122030_(2)) == 0, "Repaired copy left ghost light");
        }).m_177562_(() -> System.out.println("FUDU_STREETLIGHT_COPY_RELIGHT_PASS styles=8 "
                + "missing_flags_repaired=true ground_light_before_reload=true removed_light_zero=true"
        )).m_177543_();
    }
}
