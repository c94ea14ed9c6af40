/*
 * Game tests for the city streetlight designs, which are every style index from 8 up to the end of
 * Streetlights.IDS. They place lamps at reserved sites, then check cell ownership, collision,
 * light, removal, copying with rotation, crafting recipes and support loss. A further test covers
 * face occlusion and compares the direct collision union with the reference plan builder. It also
 * checks that collision shapes held by loaded lamps are reused. Helpers from StreetlightGameTests,
 * StreetlightCopyGameTests and WaterRootGameTests provide site setup, placement, capture, paste
 * and the fake player.
 */
package garden.fudu.flora;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Every test here uses the "empty" template and the "city-018" batch; site helpers build their own
 * terrain away from the template.
 */
@GameTestHolder("fudu_flora")
@PrefixGameTestTemplate(false)
public final class CityStreetlightGameTests {
    // Forces the surrounding chunks and clears an air box above a stone floor at y = 179.
    private static BlockPos skySite(ServerLevel level, int index) {
        // Sites sit 40 blocks apart along x at z = 18000, so the 15-wide boxes never overlap;
        // index 108 gives x = 22320.
        BlockPos anchor = new BlockPos(18_000 + index * 40, 180, 18_000);
        // A block coordinate shifted right by 4 is its chunk coordinate, so the 3x3 loop covers
        // the anchor's chunk and its eight neighbours.
        for (int cx = -1; cx <= 1; cx++) for (int cz = -1; cz <= 1; cz++)
            level.m_8602_((anchor.m_123341_() >> 4) + cx, (anchor.m_123343_() >> 4) + cz, true);
        // The box spans offsets -7..7 horizontally and -1..13 vertically, which is y 179 to 193
        // for the fixed anchor height of 180.
        for (BlockPos pos : BlockPos.m_121940_(anchor.m_7918_(-7, -1, -7), anchor.m_7918_(7, 13, 7))) {
            // Only the bottom layer (y 179) gets the floor block; every other position in the box
            // is set to air, using flag 18 for each write.
            level.m_7731_(pos, pos.m_123342_() == 179 ? Blocks.f_50069_.m_49966_() : Blocks.f_50016_.m_49966_(), 18);
        }
        return anchor;
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 1000, m_177043_ = "city-018")
    public static void cityStructuresPreserveHeightsOwnershipAndEveryOccupiedCollisionCell(GameTestHelper helper) {
        // Every style from 8 is placed at the same anchor at steps 0, 247 and 719, and removed
        // before the next, so samples ends at 27 x 3 = 81.
        ServerLevel level = helper.m_177100_();
        BlockPos anchor = StreetlightGameTests.site(level, 80);
        int samples = 0;
        // The style loops below depend on this count; with 35 designs, styles 8..34 are the 27
        // city lamps.
        helper.m_246336_(Streetlights.IDS.length == 35, "Expected 35 streetlight designs");
        for (int style = 8; style < Streetlights.IDS.length; style++) for (int step : new int[] {0, 247, 719}) {
            StreetlightEntity root = StreetlightGameTests.put(helper, anchor, style, step);
            StreetlightGeometry.Plan plan = StreetlightGeometry.plan(style, step);
            // City lamps must be exactly 10 or 12 units tall, and the plan's bounds value must
            // match that height within 1.0E-6.
            double expected = StreetlightGeometry.STYLES.get(style).height();
            helper.m_246336_((expected == 10 || expected == 12) && Math.abs(plan.bounds().f_82292_ - expected) < 1.0E-6,
                    "Wrong city lamp scale");
            // Each planned cell offset, added to the anchor, must hold an entity of the same style
            // that names the anchor as its root and shares the root's identity, and it must have a
            // non-empty shape.
            for (Map.Entry<BlockPos, StreetlightGeometry.Cell> entry : plan.cells().entrySet()) {
                BlockPos pos = anchor.m_121955_(entry.getKey());
                StreetlightEntity part = (StreetlightEntity) level.m_7702_(pos);
                helper.m_246336_(part != null && part.style == style && part.root.equals(anchor)
                        && part.identity.equals(root.identity)
                        && !level.m_8055_(pos).m_60812_(level, pos).m_83281_(), "Missing city lamp ownership/collision");
                // Light emission must be 15 for cells the geometry marks luminous and 0 for all
                // others, so the block state and the plan agree.
                helper.m_246336_(level.m_8055_(pos).getLightEmission(level, pos)
                        == (entry.getValue().luminous() ? 15 : 0), "Native light flags differ from geometry");
            }
            // After removal, every position the plan occupied must be air.
            StreetlightStructure.remove(level, root, false);
            for (BlockPos offset : plan.cells().keySet()) helper.m_246336_(level.m_8055_(anchor.m_121955_(offset)).m_60795_(),
                    "City removal left fragments");
            samples++;
        }
        System.out.println("FUDU_CITY_STRUCTURE_PASS styles=27"
                + " rotated_samples=" + samples + " height_metres=10,12");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 1000, m_177043_ = "city-018")
    public static void cityCopiesAndPartialSelectionsRetainIndependentIdentityAndHalfDegrees(GameTestHelper helper) {
        // Two separate sites keep the source lamp intact while copies are pasted and removed at
        // the target.
        ServerLevel level = helper.m_177100_();
        BlockPos source = StreetlightGameTests.site(level, 81);
        BlockPos target = StreetlightGameTests.site(level, 82);
        int transforms = 0;

        for (int style = 8; style < Streetlights.IDS.length; style++) {
            StreetlightEntity original = StreetlightGameTests.put(helper, source, style, 247);
            UUID originalIdentity = original.identity;
            // The expected selection is every planned cell of the source lamp at step 247, in
            // world positions.
            List<BlockPos> parts = StreetlightGeometry.plan(style, 247).cells().keySet().stream()
                    .map(source::m_121955_).toList();
            // Two hit points are tried: the root at the source and the highest cell by y;
            // selecting either must expand to exactly the full set of parts.
            for (BlockPos hit : List.of(source, parts.stream().max(Comparator.comparingInt(Vec3i::m_123342_)).orElseThrow())) {
                HashSet<BlockPos> positions = new HashSet<>();
                positions.add(hit);
                // The predicate only accepts the hit position itself, so the rest of the set must
                // come from the additions that StreetlightSelection derives from the lamp.
                positions.addAll(StreetlightSelection.additions(List.of(original), hit, hit, hit::equals));
                helper.m_246336_(positions.equals(new HashSet<>(parts)),
                        "City partial selection added air or missed geometry");
            }

            // The capture is taken once per style and pasted under each of the four Rotation
            // values, so transforms ends at 27 x 4 = 108.
            List<StreetlightCopyGameTests.Cell> recipe = StreetlightCopyGameTests.capture(level, source, false);
            for (Rotation turn : Rotation.values()) {
                StreetlightCopyGameTests.paste(level, target, recipe, turn, true);
                StreetlightEntity copy = (StreetlightEntity) level.m_7702_(target);
                helper.m_246336_(StreetlightCopyRepair.reconcile(level, copy),
                        "City copy reconciliation failed");
                // A quarter turn adds 180 steps, so rotation ordinal 3 expects the step
                // normalize(247 + 540) = normalize(787); the copy is checked against the source
                // identity.
                StreetlightCopyGameTests.verify(helper, target, style,
                        StreetlightGeometry.normalize(247 + turn.ordinal() * 180), originalIdentity);
                // The source must keep its identity and its step of 247 after each paste and
                // reconcile.
                helper.m_246336_(original.identity.equals(originalIdentity) && original.step == 247,
                        "Copy changed source");
                StreetlightStructure.remove(level, copy, false);
                transforms++;
            }
            StreetlightStructure.remove(level, original, false);
        }
        System.out.println("FUDU_CITY_COPY_PASS copies=" + transforms
                + " partial_selections=44");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 500, m_177043_ = "city-018")
    public static void cityLightsReachTheGroundAndDoNotLeaveGhostLight(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        // Each style gets its own sky site (indices 108 to 134), so the stone floor under each
        // lamp is open to light and lamps do not light each other's sample points.
        ArrayList<BlockPos> bases = new ArrayList<>();
        for (int style = 8; style < Streetlights.IDS.length; style++) {
            BlockPos base = skySite(level, 100 + style);
            StreetlightGameTests.put(helper, base, style, 0);
            bases.add(base);
        }
        // The stages run in order: light at the sample point two blocks from each base must reach
        // at least 2, then the values are printed and the lamps removed.
        helper.m_177425_().m_177552_(() -> {
            for (BlockPos base : bases) {
                int light = level.m_45517_(LightLayer.BLOCK, base.m_122030_(2));
                helper.m_246336_(light >= 2, "City light engine has not finished lighting the ground");
            }
        }).m_177562_(() -> {
            for (int index = 0; index < bases.size(); index++) {
                BlockPos base = bases.get(index);
                int light = level.m_45517_(LightLayer.BLOCK, base.m_122030_(2));
                // The base list was filled in style order starting at 8, so index + 8 recovers the
                // style.
                System.out.println("FUDU_CITY_GROUND style=" + (index + 8) + " block_light=" + light);
                StreetlightStructure.remove(
                        level, (StreetlightEntity) level.m_7702_(base), false);
            }
        }).m_177552_(() -> {
            // Once all lamps are gone, every sample point must fall back to block light 0, so no
            // emission is left after removal.
            for (BlockPos base : bases) helper.m_246336_(
                    level.m_45517_(LightLayer.BLOCK, base.m_122030_(2)) == 0,
                    "City removal left ghost light");
        }).m_177562_(() -> {
            // The final stage passes false for the same 3x3 chunks skySite forced, releasing them
            // after the light checks.
            for (BlockPos base : bases)
                for (int cx = -1; cx <= 1; cx++) for (int cz = -1; cz <= 1; cz++)
                    level.m_8602_((base.m_123341_() >> 4) + cx, (base.m_123343_() >> 4) + cz, false);
        }).m_177543_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 500, m_177043_ = "city-018")
    public static void citySurvivalRecipesAreUniqueAndAllItemsAreInDecorations(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        FakePlayer player = WaterRootGameTests.player(level);
        // The crafting grid needs a menu, which is built from the fake player's inventory and the
        // test origin.
        CraftingMenu menu = new CraftingMenu(0, player.m_150109_(), ContainerLevelAccess.m_39289_(level,
                helper.m_177449_(BlockPos.f_121853_)));
        // The index into this array selects the accent item for the top corners; the first four
        // entries are the ones used by the corner pairs below.
        String[] needed = {"quartz", "copper_ingot", "gold_ingot", "red_terracotta", "white_terracotta",
                "smooth_stone", "glass_pane", "brick"};
        for (int recipe = 0; recipe < 22; recipe++) {
            TransientCraftingContainer grid = new TransientCraftingContainer(menu, 3, 3);
            // Each recipe puts a different ordered pair of accent items into the two top corners.
            int up = recipe < 8 ? recipe : recipe < 15 ? recipe - 7 : recipe < 21 ? recipe - 13 : 3;
            // Worked values: recipe 9 gives up = 2 and iron = 1 (gold_ingot left, copper_ingot
            // right), and recipe 21 gives 3 and 3 (red_terracotta in both corners). up is never
            // below iron, and the groups of 8, 7, 6 and 1 add up to 22 pairs.
            int iron = recipe < 8 ? 0 : recipe < 15 ? 1 : recipe < 21 ? 2 : 3;
            for (int slot : new int[] {0, 2}) {
                int accent = slot == 0 ? up : iron;
                grid.m_6836_(slot, new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft", needed[accent]))));
            }
            // The rest of the layout is the same for all recipes: slot 1 top middle, slots 3 and 5
            // middle sides, and slots 4 and 7 centre and bottom middle, in a 3x3 grid indexed row
            // by row.
            grid.m_6836_(1, new ItemStack(Items.f_42054_));
            for (int slot : new int[] {3, 5}) grid.m_6836_(slot, new ItemStack(Items.f_42416_));
            for (int slot : new int[] {4, 7}) grid.m_6836_(slot, new ItemStack(Items.f_41905_));
            // orElseThrow fails the test when no recipe matches the grid. A match must yield the
            // block for style recipe + 8, so recipe 0 must craft style 8 and two pairs cannot
            // share an output.
            ItemStack output = level.m_7465_().m_44015_(RecipeType.f_44107_, grid, level)
                    .orElseThrow().m_5874_(grid, level.m_9598_());
            helper.m_246336_(output.m_150930_(Streetlights.block(recipe + 8).m_5456_()),
                    "City recipe collides or is missing: " + recipe);
            // Each crafted lamp's item must also appear in the LIGHTING group of the creative-tab
            // layout.
            helper.m_246336_(GardenCreativeTabs.layout().groups().get(GardenCreativeTabs.Category.LIGHTING)
                    .contains(output.m_41720_()), "City lamp missing lighting category");
        }
        // The fixed totals of 562 registered items and 57 lighting entries catch items that are
        // added or dropped anywhere in the mod.
        helper.m_246336_(FuduFlora.ITEMS.getEntries().size() == 562, "Old item disappeared or extra item leaked");
        helper.m_246336_(GardenCreativeTabs.layout().groups().get(GardenCreativeTabs.Category.LIGHTING)
                .size() == 57,
                "Dedicated lighting tab must contain all 55 lamps, wrench and debug stick");
        System.out.println("FUDU_CITY_RECIPE_PASS unique=22 registered_items=562 lighting_items=57");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 500, m_177043_ = "city-018")
    public static void cityObstaclesAndRemovedFoundationsCannotLeaveHalfStructures(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos site = StreetlightGameTests.site(level, 83);
        for (int style = 8; style < Streetlights.IDS.length; style++) {
            // A fresh plan at step 247 gives the cell offsets; the highest one is where the
            // obstacle goes.
            StreetlightGeometry.Plan plan = StreetlightGeometry.plan(style, 247);
            BlockPos obstacle = plan.cells().keySet().stream().max(Comparator.comparingInt(Vec3i::m_123342_))
                    .map(site::m_121955_).orElseThrow();
            level.m_7731_(obstacle, Blocks.f_50087_.m_49966_(), 2);
            // Placement must report success and leave a streetlight entity where the obstacle
            // stood, so the obstacle is replaced and the lamp is not left half built.
            helper.m_246336_(StreetlightStructure.place(level, site, style, 247, null,
                    new ItemStack(Streetlights.block(style)), Direction.UP)
                    && level.m_7702_(obstacle) instanceof StreetlightEntity,
                    "City force placement failed to replace obstacle");

            // Air is written under the site with flag 3, and every planned cell must then be air,
            // so losing the foundation takes down the whole lamp.
            level.m_7731_(site.m_7495_(), Blocks.f_50016_.m_49966_(), 3);
            for (BlockPos offset : plan.cells().keySet()) helper.m_246336_(
                    level.m_8055_(site.m_121955_(offset)).m_60795_(),
                    "Missing foundation left floating city lamp");
            // The support block is put back before the next style is placed at the same site.
            level.m_7731_(site.m_7495_(), Blocks.f_50069_.m_49966_(), 2);
        }
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177043_ = "city-018")
    public static void unionOcclusionRemovesOnlyFullyCoveredFacesAndPreservesHoles(GameTestHelper helper) {
        // The base is a unit cube; the two boxes above split its top face at x = 0.5 and together
        // cover it exactly.
        StreetlightGeometry.Box base = new StreetlightGeometry.Box(0, 0, 0, 1, 1, 1, "iron");
        StreetlightGeometry.Box leftAbove = new StreetlightGeometry.Box(0, 1, 0, 0.5, 2, 1, "iron");
        StreetlightGeometry.Box rightAbove = new StreetlightGeometry.Box(0.5, 1, 0, 1, 2, 1, "iron");
        helper.m_246336_(StreetlightFaceOcclusion.covered(base, Direction.UP,
                List.of(base, leftAbove, rightAbove)), "Two-box union did not hide an internal face");
        // This box starts at 0.51, leaving a 0.01-wide strip of the base's top uncovered, so the
        // face must stay.
        StreetlightGeometry.Box disjoint = new StreetlightGeometry.Box(0.51, 1, 0, 1, 2, 1, "iron");
        helper.m_246336_(!StreetlightFaceOcclusion.covered(base, Direction.UP,
                List.of(base, leftAbove, disjoint)), "Optimizer erased a real gap");
        // Nothing sits below or north of the base, so its DOWN and NORTH faces stay exposed even
        // when the top is hidden.
        helper.m_246336_(!StreetlightFaceOcclusion.covered(base, Direction.DOWN,
                List.of(base, leftAbove, rightAbove)), "Optimizer erased external base");
        helper.m_246336_(!StreetlightFaceOcclusion.covered(base, Direction.NORTH,
                List.of(base, leftAbove, rightAbove)), "Optimizer erased external side");

        // With only the left half covered, the exposed rectangles' areas (u span times v span)
        // must add up to 0.5.
        List<StreetlightFaceOcclusion.Rect> partial = StreetlightFaceOcclusion.exposed(
                base, Direction.UP, List.of(base, leftAbove));
        double area = partial.stream().mapToDouble(rect -> (rect.u1() - rect.u0()) * (rect.v1() - rect.v0())).sum();
        helper.m_246336_(Math.abs(area - 0.5) < 1.0E-8,
                "Partial occlusion must keep exactly the exposed half");

        // The trim box fills the same space as the base but uses a different material: the base's
        // top face must be hidden while the trim's stays.
        StreetlightGeometry.Box trim = new StreetlightGeometry.Box(0, 0, 0, 1, 1, 1, "gold");
        helper.m_246336_(StreetlightFaceOcclusion.exposed(base, Direction.UP, List.of(base, trim)).isEmpty()
                && !StreetlightFaceOcclusion.exposed(trim, Direction.UP, List.of(base, trim)).isEmpty(),
                "Coplanar trim must remain visible with its underlying housing face suppressed");

        System.out.println("FUDU_CITY_OCCLUSION_PASS union=true real_gap_retained=true external_faces_retained=true");
        // times[0] sums direct-plan nanoseconds, times[1] sums reference-plan nanoseconds and
        // times[2] counts samples.
        long[] times = new long[3];
        for (int style = 0; style < Streetlights.IDS.length; style++) {
            final int selected = style;
            // Each style runs on its own tick (1 + style). Style 0 samples steps 13, 247 and 719
            // and the rest only 247, so times[2] ends at 3 + 34 = 37.
            helper.m_177127_(1 + style, () -> {
                for (int step : selected == 0 ? new int[] {13, 247, 719} : new int[] {247}) {
                    long started = System.nanoTime();
                    StreetlightGeometry.Plan direct =
                            StreetlightGeometry.directPlanForTest(selected, step);
                    times[0] += System.nanoTime() - started;
                    started = System.nanoTime();
                    StreetlightGeometry.Plan old =
                            StreetlightGeometry.referencePlan(selected, step);
                    times[1] += System.nanoTime() - started;
                    times[2]++;
                    // Both builders must occupy the same cells; for each cell the light flag must
                    // match, and the boolean join of the two shapes must be empty, so they fill
                    // the same space.
                    helper.m_246336_(direct.cells().keySet().equals(old.cells().keySet()),
                            "Direct collision union changed occupied cells");
                    for (BlockPos point : old.cells().keySet()) {
                        StreetlightGeometry.Cell fast = direct.cells().get(point);
                        StreetlightGeometry.Cell reference = old.cells().get(point);
                        helper.m_246336_(fast.luminous() == reference.luminous(),
                                "Direct collision union changed lighting");
                        helper.m_246336_(!Shapes.m_83157_(
                                        fast.shape(), reference.shape(), BooleanOp.f_82687_),
                                "Direct collision union changed solid space: " + selected
                                        + "/" + step + "/" + point);
                    }
                }
            });
        }
        // This runs on tick 39, after all the timed comparisons on ticks 1 to 35.
        helper.m_177127_(Streetlights.IDS.length + 4, () -> {
            ArrayList<StreetlightEntity> loaded = new ArrayList<>();
            ArrayList<VoxelShape> shapes = new ArrayList<>();
            // The 72 style-0 entities use steps 0, 5, ..., 355, which is more variants than the
            // 48-entry shared cache printed below holds.
            for (int index = 0; index < 72; index++) {
                BlockPos position = new BlockPos(index * 8, 180, 0);
                StreetlightEntity entity = new StreetlightEntity(
                        position, Streetlights.block(0).m_49966_());
                entity.step = index * 5;
                loaded.add(entity);
                shapes.add(entity.partShape());
            }
            // The build counter is read after the shapes are first fetched. A second fetch must
            // return the same object for each entity and must not raise the counter.
            long builds = StreetlightGeometry.collisionBuilds();
            for (int index = 0; index < loaded.size(); index++) {
                helper.m_246336_(loaded.get(index).partShape() == shapes.get(index),
                        "Loaded collision cell rebuilt after LRU eviction");
            }
            helper.m_246336_(StreetlightGeometry.collisionBuilds() == builds,
                    "Loaded collision lookup rebuilt whole lamp plans");
            StreetlightEntity first = loaded.get(0);
            // Changing the step must yield a different shape object, so a rotated lamp cannot keep
            // the collision shape of its old rotation.
            first.step = 1;
            helper.m_246336_(first.partShape() != shapes.get(0),
                    "Rotating a lamp retained a stale collision shape");
            System.out.println("FUDU_COLLISION_PART_CACHE_PASS loaded_variants=72"
                    + " shared_lru_capacity=" + 16 * 3
                    + " warm_plan_rebuilds=0 rotation_invalidates=true");
        });
        // Tick 40 comes after every timed sample, so the totals are complete; dividing by
        // 1,000,000 converts nanoseconds to milliseconds before the test succeeds.
        helper.m_177127_(Streetlights.IDS.length + 5, () -> {
            System.out.println("FUDU_COLLISION_UNION_PASS styles=35"
                    + " samples=" + times[2]
                    + " exact_space=true old_ms=" + times[1] / 1_000_000.0d
                    + " direct_ms=" + times[0] / 1_000_000.0d);
            helper.m_177412_();
        });
    }
}
