/*
 * Game tests for the garden expansion: ground and ceiling climbers, wood and bamboo trellis
 * frames, hanging wisteria, herbs, shrubs, flowering trees, frame and dye recipes, and the
 * migration of older saved vine states. Each test first calls plot with its own index, so every
 * test builds in a separate, freshly cleared area far from the others. Loops over species or frame
 * variants either call plot again or undo the previous pass by hand, because otherwise cells left
 * by one species would decide the next one's checks. Growth is driven directly with seeded
 * RandomSource values so each run repeats the same steps. The two random-tick tests first process
 * the plot chunk's lighting and then run their body 25 ticks later. Each failed check aborts with
 * the message passed to it.
 */
package garden.fudu.flora;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BoneMealItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * The tests are grouped under the fudu_flora namespace; with prefixing turned off, the "empty"
 * template name on each test is used unchanged instead of being prefixed with the class name.
 */
@GameTestHolder("fudu_flora")
@PrefixGameTestTemplate(false)
public final class ExpansionGameTests {
    // Forces the chunk of a numbered test plot, clears the area above it and puts a single ground block under the origin.
    private static BlockPos plot(GameTestHelper helper, int index) {
        // Plots are spaced 48 blocks apart along x at height 180; for example, index 5 gives x =
        // 17000 + 240 = 17240. The cleared box is only 8 blocks wide, so neighbouring plots never
        // touch.
        BlockPos origin = new BlockPos(17_000 + index * 48, 180, 17_000);
        ServerLevel level = helper.m_177100_();
        // Only the origin's chunk is forced, at chunk coordinates origin >> 4. For index 0 that is
        // 17000 >> 4 = 1062 on both axes, a chunk covering 16992 to 17007. The box from 16997 to
        // 17005 fits inside it.
        level.m_8602_(origin.m_123341_() >> 4, origin.m_123343_() >> 4, true);
        // The cleared box covers x -3..4, z -3..5 and y 0..15, which is 8 * 9 * 16 = 1152 cells.
        // Because of it, each repeated call to plot wipes trellises, vines and chests built by an
        // earlier pass.
        for (int x = -3; x <= 4; x++) {
            for (int z = -3; z <= 5; z++) {
                for (int y = 0; y <= 15; y++) {
                    level.m_7731_(origin.m_7918_(x, y, z), Blocks.f_50016_.m_49966_(), 2);
                }
            }
        }
        // The box starts at y = 0, so the layer below the origin is not cleared. Only this one
        // cell is given as ground, which is why tests that root a plant anywhere else place their
        // own ground block.
        level.m_7731_(origin.m_7495_(), Blocks.f_50493_.m_49966_(), 3);
        return origin;
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 120)
    public static void groundPlantedClimbersClimbWallsAndStopAtBlockedTargets(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos pos = plot(helper, 0);
        // Each registered vine runs the same sequence in the same plot, so each pass must rebuild
        // its column before planting.
        for (var entry : GardenExpansion.VINES.entrySet()) {
            // Clearing y 0..5 also removes the chest that the previous pass left at height 5, and
            // rebuilding the wall beside it restores the surface the vine must face east onto.
            for (int y = 0; y < 6; y++) {
                level.m_7731_(pos.m_6630_(y), Blocks.f_50016_.m_49966_(), 2);
                level.m_7731_(pos.m_122029_().m_6630_(y), Blocks.f_50069_.m_49966_(), 3);
            }
            ClimbingGardenBlock vine = (ClimbingGardenBlock) entry.getValue().get();
            // The root uses the vine's default state directly on the ground block that plot placed
            // under the origin.
            level.m_7731_(pos, vine.m_49966_(), 3);
            // Each call is made at the current top cell, y = 0..3, with the same seed, and must
            // return true. Four successful calls fill cells 1..4, which the next loop checks.
            for (int y = 0; y < 4; y++) {
                helper.m_246336_(vine.grow(level, pos.m_6630_(y), level.m_8055_(pos.m_6630_(y)),
                                RandomSource.m_216335_(2L)),
                        "Ground root failed to climb wall " + entry.getKey());
            }
            // Every new segment must be this vine and face EAST, the side where the wall column
            // stands.
            for (int y = 1; y <= 4; y++) {
                helper.m_246336_(level.m_8055_(pos.m_6630_(y)).m_60713_(vine)
                                && level.m_8055_(pos.m_6630_(y)).m_61143_(ClimbingGardenBlock.FACING) == Direction.EAST,
                        "Wrong attachment face");
            }

            // A chest holding three items is set directly above the tip at height 4, so the next
            // growth target is an occupied container.
            level.m_7731_(pos.m_6630_(5), Blocks.f_50087_.m_49966_(), 3);
            ChestBlockEntity chest = (ChestBlockEntity) level.m_7702_(pos.m_6630_(5));
            chest.m_6836_(0, new ItemStack(Items.f_42415_, 3));
            // The return value is ignored here. Only the result counts: the chest must still be
            // there with exactly 3 items.
            vine.grow(level, pos.m_6630_(4), level.m_8055_(pos.m_6630_(4)), RandomSource.m_216335_(2L));
            helper.m_246336_(level.m_8055_(pos.m_6630_(5)).m_60713_(Blocks.f_50087_)
                            && chest.m_8020_(0).m_41613_() == 3,
                    "Climber overwrote container");
            // The cell above the chest must stay free of this vine, so growth must not jump past a
            // blocked target and continue higher.
            helper.m_246336_(!level.m_8055_(pos.m_6630_(6)).m_60713_(vine),
                    "Climber restarted beyond obstruction");
        }
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void climbersShareFrameCellsAndTurnAcrossAllFourDirections(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        // The loops run 2 materials * 4 horizontal directions * every climber key, and each
        // combination is rebuilt from scratch.
        BlockPos pos = plot(helper, 7);
        for (String material : new String[]{"wood", "bamboo"}) {
            for (Direction dir : Direction.Plane.HORIZONTAL) {
                for (String key : GardenExpansion.CLIMBERS) {
                    // Re-calling plot clears the frame and vine left by the previous combination,
                    // and the returned origin is the same pos because the index is the same.
                    plot(helper, 7);
                    Block post = GardenExpansion.FRAMES.get(material + "_trellis_post").get();
                    Block beam = GardenExpansion.FRAMES.get(material + "_trellis_beam").get();
                    Block roof = GardenExpansion.FRAMES.get(material + "_trellis_roof").get();
                    // A four-tall post fills y 0..3. The beam at y 3 sits one step toward dir,
                    // with its axis set to dir's axis, and three roof cells at y 4 run 1..3 steps
                    // toward dir.
                    for (int y = 0; y < 4; y++) {
                        level.m_7731_(pos.m_6630_(y), post.m_49966_(), 3);
                    }
                    level.m_7731_(pos.m_6630_(3).m_121945_(dir), beam.m_49966_()
                            .m_61124_(RotatedPillarBlock.f_55923_, dir.m_122434_()), 3);
                    for (int n = 1; n <= 3; n++) {
                        level.m_7731_(pos.m_6630_(4).m_5484_(dir, n), roof.m_49966_(), 3);
                    }
                    // The root is one step on the side opposite the beam, so the vine must climb
                    // the post and then turn along dir. plot gives ground only under the origin,
                    // so this cell needs its own ground block.
                    BlockPos root = pos.m_121945_(dir.m_122424_());
                    level.m_7731_(root.m_7495_(), Blocks.f_50493_.m_49966_(), 3);
                    ClimbingGardenBlock vine = (ClimbingGardenBlock) GardenExpansion.VINES.get(key).get();
                    level.m_7731_(root, vine.m_49966_(), 3);
                    // All 24 bonemeal calls are made on the root with seeds 0..23, so the growth
                    // they cause must be passed along the connected plant rather than only to the
                    // root cell.
                    for (int n = 0; n < 24; n++) {
                        vine.m_214148_(level, RandomSource.m_216335_(n), root, level.m_8055_(root));
                    }

                    // The posts must remain posts and also carry this species, which shows that
                    // the frame and the plant share the same cells.
                    for (int y = 0; y < 4; y++) {
                        helper.m_246336_(level.m_8055_(pos.m_6630_(y)).m_60713_(post)
                                        && TrellisVines.matches(level.m_8055_(pos.m_6630_(y)), key),
                                "Lost post or vertical attachment " + key + " " + dir);
                    }
                    helper.m_246336_(TrellisVines.matches(level.m_8055_(pos.m_6630_(3).m_121945_(dir)), key),
                            "Could not turn onto beam");
                    // Two steps toward dir at y 3 lies directly under the middle roof cell, where
                    // the climber must exist as its own vine block.
                    helper.m_246336_(level.m_8055_(pos.m_6630_(3).m_5484_(dir, 2)).m_60713_(vine),
                            "Could not spread below connected roof");
                    // Attaching the plant to the beam must keep the beam's axis. The check would
                    // fail if attachment rebuilt the beam from its default state.
                    helper.m_246336_(level.m_8055_(pos.m_6630_(3).m_121945_(dir))
                                    .m_61143_(RotatedPillarBlock.f_55923_) == dir.m_122434_(),
                            "Attachment changed frame orientation");
                }
            }
        }
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 120)
    public static void bonemealAtGroundRootsFeedsTheConnectedGrowingTip(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos pos = plot(helper, 8);
        // The seven-cell wall is built once, because the vine loop below only clears the planting
        // column.
        for (int y = 0; y < 7; y++) {
            level.m_7731_(pos.m_122029_().m_6630_(y), Blocks.f_50069_.m_49966_(), 3);
        }
        for (var entry : GardenExpansion.VINES.entrySet()) {
            ClimbingGardenBlock vine = (ClimbingGardenBlock) entry.getValue().get();
            // Removes whatever the previous vine grew in the column, up to height 6, before the
            // next species is rooted.
            for (int y = 0; y < 7; y++) {
                level.m_7471_(pos.m_6630_(y), false);
            }
            level.m_7731_(pos, vine.m_49966_(), 3);
            // Four bonemeal calls are all made on the root. The check at height 3 then needs at
            // least three segments, which only happens if the root keeps passing growth to the
            // current tip after the first segment.
            for (int i = 0; i < 4; i++) {
                vine.m_214148_(level, RandomSource.m_216335_(i), pos, level.m_8055_(pos));
            }
            helper.m_246336_(level.m_8055_(pos.m_6630_(3)).m_60713_(vine),
                    "Root bonemeal stopped feeding growth after first segment: " + entry.getKey());
        }
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void embeddedWisteriaHangsAndShearsOnceWithoutRemovingRoof(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        // The roof floats five blocks above the ground block, so the cells below it start empty
        // and any hanging flower must come from the roof.
        BlockPos pos = plot(helper, 1).m_6630_(5);
        Block roof = GardenExpansion.FRAMES.get("bamboo_trellis_roof").get();
        level.m_7731_(pos, roof.m_49966_(), 3);
        // Wisteria is attached directly into the roof's state with the value 6, so no separate
        // vine block is ever planted.
        TrellisVines.attach(level, pos, "wisteria", 6);
        ((BonemealableBlock) roof).m_214148_(level, RandomSource.m_216335_(1L), pos, level.m_8055_(pos));
        // Exactly one hanging block must appear: one cell below holds the hanging wisteria and two
        // cells below is empty.
        helper.m_246336_(level.m_8055_(pos.m_7495_()).m_60713_(GardenExpansion.WISTERIA_HANGING.get())
                        && level.m_8055_(pos.m_6625_(2)).m_60795_(),
                "Embedded roof has no hanging flower");
        // The hanging block is harvested. The roof keeps the plant but loses its BLOOM flag, as
        // the next check requires.
        ItemStack flower = GardenHarvest.harvest(level, pos.m_7495_());
        helper.m_246336_(flower.m_150930_(FuduFlora.CUT_FLOWERS.get("wisteria").get()),
                "Wrong hanging harvest");
        helper.m_246336_(level.m_8055_(pos).m_60713_(roof)
                        && TrellisVines.matches(level.m_8055_(pos), "wisteria")
                        && !level.m_8055_(pos).m_61143_(TrellisVines.BLOOM),
                "Shearing removed supporting frame or plant");
        // After the harvest the hanging cell is empty and harvesting the roof itself returns an
        // empty stack, so one bloom cannot yield two flowers.
        helper.m_246336_(level.m_8055_(pos.m_7495_()).m_60795_()
                        && level.m_8055_(pos.m_6625_(2)).m_60795_()
                        && GardenHarvest.harvest(level, pos).m_41619_(),
                "Duplicate hanging flower");
        ((BonemealableBlock) roof).m_214148_(level, RandomSource.m_216335_(1L), pos, level.m_8055_(pos));
        // The roof is re-bloomed and then removed, and the hanging cells must vanish with it
        // instead of staying behind unsupported.
        level.m_7471_(pos, false);
        helper.m_246336_(level.m_8055_(pos.m_7495_()).m_60795_()
                        && level.m_8055_(pos.m_6625_(2)).m_60795_(),
                "Raceme survived frame removal");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void unsupportedClimbersCannotGrowAndReachLimitPersistsInBlockState(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos pos = plot(helper, 2);
        for (var entry : GardenExpansion.VINES.entrySet()) {
            ClimbingGardenBlock vine = (ClimbingGardenBlock) entry.getValue().get();
            // The default state stands alone on the ground with nothing to climb, so growing must
            // return false and leave the cell above empty.
            BlockState root = vine.m_49966_();
            level.m_7731_(pos, root, 3);
            helper.m_246336_(!vine.grow(level, pos, root, RandomSource.m_216335_(1L))
                            && level.m_8055_(pos.m_7494_()).m_60795_(),
                    "Unsupported plant climbed into air");

            // The same state switched to a wall face has no wall yet, so the survival check must
            // fail.
            BlockState wall = root.m_61124_(ClimbingGardenBlock.FACE, AttachFace.WALL);
            helper.m_246336_(!wall.m_60710_(level, pos), "Wall vine survived with no wall");
            // Two stacked support blocks give the wall vine something to climb. REACH 12 is used
            // as the limit: growth from it must fail, and the stored value must still be 12
            // afterwards.
            level.m_7731_(pos.m_122012_(), Blocks.f_50069_.m_49966_(), 3);
            level.m_7731_(pos.m_122012_().m_7494_(), Blocks.f_50069_.m_49966_(), 3);
            BlockState max = wall.m_61124_(ClimbingGardenBlock.REACH, 12);
            level.m_7731_(pos, max, 3);
            helper.m_246336_(!vine.grow(level, pos, max, RandomSource.m_216335_(1L)), "Reach cap ignored");
            helper.m_246336_(level.m_8055_(pos).m_61143_(ClimbingGardenBlock.REACH) == 12, "Reach not retained");
            // Removing both supports resets the plot for the next species. The root cell itself is
            // simply overwritten at the top of the next pass.
            level.m_7471_(pos.m_122012_(), false);
            level.m_7471_(pos.m_122012_().m_7494_(), false);
        }
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 120)
    public static void newHerbsShearIntoPlainFormsAndBonemealRestoresBothHalves(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos pos = plot(helper, 3);
        for (String key : new String[]{"purple_iris", "blue_iris", "daylily"}) {
            Block block = FuduFlora.FLOWERS.get(key).get();
            BlockState state = block.m_49966_();
            // The lower cell is set first. For the two-block daylily the upper half is placed
            // separately, because setting a state this way does not add it.
            level.m_7731_(pos, state, 18);
            if (block instanceof DoublePlantBlock) {
                level.m_7731_(pos.m_7494_(), state.m_61124_(DoublePlantBlock.f_52858_, DoubleBlockHalf.UPPER),
                        18);
            }

            // Shearing must return the flowering block's own item and swap the base to the
            // matching non-flowering block. A second harvest must then give nothing.
            ItemStack flower = GardenHarvest.harvest(level, pos);
            helper.m_246336_(flower.m_150930_(block.m_5456_())
                            && level.m_8055_(pos).m_60713_(FuduFlora.NONFLOWERING_FLOWERS.get(key).get()),
                    "New herb shear failed " + key);
            helper.m_246336_(GardenHarvest.harvest(level, pos).m_41619_(), "Plain herb gave a flower");
            ((BonemealableBlock) level.m_8055_(pos).m_60734_())
                    .m_214148_(level, RandomSource.m_216335_(1L), pos, level.m_8055_(pos));
            helper.m_246336_(level.m_8055_(pos).m_60713_(block), "Herb did not rebloom");
            // The upper half must be the flowering block too, and its shape must end below 0.6 of
            // a block. With the full lower block, the plant stays under 1.6 blocks tall.
            if (block instanceof DoublePlantBlock) {
                helper.m_246336_(level.m_8055_(pos.m_7494_()).m_60713_(block)
                                && level.m_8055_(pos.m_7494_()).m_60808_(level, pos.m_7494_()).m_83215_().f_82292_ < 0.6,
                        "Daylily is not 1.5 blocks or halves differ");
            }
            // Both cells are removed so the next herb starts from an empty spot. For single-block
            // herbs the upper removal affects an already empty cell.
            level.m_7471_(pos, false);
            level.m_7471_(pos.m_7494_(), false);
        }
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void hydrangeasAndGardeniaBloomShearAndRemainLowShrubs(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos pos = plot(helper, 4);
        for (var entry : GardenExpansion.BUSHES.entrySet()) {
            GardenShrubBlock block = (GardenShrubBlock) entry.getValue().get();
            level.m_7731_(pos, block.m_49966_(), 3);
            // The first bonemeal must set MATURE. The second one must leave the same block in
            // place, so a shrub never grows into something else.
            block.m_214148_(level, RandomSource.m_216335_(1L), pos, level.m_8055_(pos));
            helper.m_246336_(level.m_8055_(pos).m_61143_(GardenShrubBlock.MATURE), "Shrub did not bloom");
            block.m_214148_(level, RandomSource.m_216335_(1L), pos, level.m_8055_(pos));
            helper.m_246336_(level.m_8055_(pos).m_60713_(block), "Decorative shrub became tree");
            // Harvesting must give that species' cut flower and clear MATURE again.
            helper.m_246336_(GardenHarvest.harvest(level, pos).m_150930_(
                            FuduFlora.CUT_FLOWERS.get(entry.getKey()).get())
                            && !level.m_8055_(pos).m_61143_(GardenShrubBlock.MATURE),
                    "Wrong shrub flower");

            // The privet plant serves as the reference. Both the outline and the collision shape
            // of the new shrub must match it exactly.
            BlockState old = FuduFlora.PLANTS.get("privet").plant().get().m_49966_();
            helper.m_246336_(!Shapes.m_83157_(block.m_49966_().m_60808_(level, pos),
                            old.m_60808_(level, pos), BooleanOp.f_82687_),
                    "Outline differs from existing shrub");
            helper.m_246336_(!Shapes.m_83157_(block.m_49966_().m_60812_(level, pos),
                            old.m_60812_(level, pos), BooleanOp.f_82687_),
                    "Collision differs from existing shrub");
        }
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 160)
    public static void newTreesHavePartialFloweringAndMatchingLitterAndHarvest(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos pos = plot(helper, 5);
        for (String key : new String[]{"crape_myrtle", "magnolia"}) {
            FuduFlora.PlantSet set = FuduFlora.PLANTS.get(key);
            // plan only returns a map of positions to states for seed 11; nothing is placed in the
            // level. The crown is judged by counting the states in it.
            Map<BlockPos, BlockState> plan = GardenTrees.plan(pos, key, RandomSource.m_216335_(11L));
            Block bloom = FuduFlora.FLOWERING_LEAVES.get(key).get();
            // The plain leaves must outnumber the flowering ones, and at least one flowering leaf
            // must exist. For example, 30 plain and 8 flowering passes, while 0 flowering or 20
            // and 20 fails.
            long plain = plan.values().stream().filter(state -> state.m_60713_(set.leaves().get())).count();
            long colored = plan.values().stream().filter(state -> state.m_60713_(bloom)).count();
            helper.m_246336_(plain > colored && colored > 0,
                    "Entire crown flowers or no flower leaves: " + key);

            // Both leaf kinds, flowering and plain, need a leaf litter mapping, so the checks are
            // done on the source blocks.
            helper.m_246336_(LeafLitterContent.forSource(bloom) != null
                            && LeafLitterContent.forSource(set.leaves().get()) != null,
                    "Missing new leaf litter");
            // A single flowering leaf is placed with the leaves property set to true. Harvesting
            // it must give the cut flower and leave that species' own plain leaves.
            BlockState leaf = bloom.m_49966_().m_61124_(LeavesBlock.f_54419_, true);
            level.m_7731_(pos, leaf, 3);
            helper.m_246336_(GardenHarvest.harvest(level, pos).m_150930_(FuduFlora.CUT_FLOWERS.get(key).get())
                            && level.m_8055_(pos).m_60713_(set.leaves().get()),
                    "Flower leaf did not become its own species plain leaf");
        }
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void allSixFrameRecipesAndNewFlowerDyesAreRegistered(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        // Every frame key also names a recipe in the namespace. orElseThrow fails the test if one
        // is missing, and the recipe's result item must be that frame's item.
        for (String key : GardenExpansion.FRAMES.keySet()) {
            Recipe<?> recipe = level.m_7465_().m_44043_(new ResourceLocation("fudu_flora", key)).orElseThrow();
            helper.m_246336_(recipe.m_8043_(level.m_9598_()).m_150930_(
                            GardenExpansion.FRAMES.get(key).get().m_5456_()),
                    "Wrong frame recipe result");
        }
        // Only these nine flower keys are checked for a dye recipe, using the id key +
        // "_flower_dye".
        for (String key : new String[]{"wisteria", "climbing_rose", "trumpet_vine",
                "blue_hydrangea", "pink_hydrangea", "white_hydrangea", "gardenia",
                "crape_myrtle", "magnolia"}) {
            helper.m_246336_(level.m_7465_().m_44043_(
                            new ResourceLocation("fudu_flora", key + "_flower_dye")).isPresent(),
                    "Missing dye recipe " + key);
        }
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 160)
    public static void groundClimbersAdvanceThroughNaturalRandomTicks(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos pos = plot(helper, 6);
        level.m_8615_(6000L);
        // A four-block wall is placed beside the origin, and the same climbing surface is reused
        // for every vine.
        for (int y = 0; y < 4; y++) {
            level.m_7731_(pos.m_122029_().m_6630_(y), Blocks.f_50069_.m_49966_(), 3);
        }
        level.m_7731_(pos.m_6625_(2), Blocks.f_50141_.m_49966_(), 3);
        // Have the light engine process the plot chunk before the random ticks run.
        var engine = level.m_7726_().m_7827_();
        engine.m_9335_(new ChunkPos(pos), true);
        engine.m_142519_(new ChunkPos(pos));
        engine.m_9409_();

        // The body runs 25 ticks later, after the lighting work queued above.
        helper.m_177306_(25L, () -> {
            for (var vineEntry : GardenExpansion.VINES.entrySet()) {
                // Clears the cell above, where the previous vine may have climbed. The root cell
                // itself is overwritten on the next line.
                level.m_7471_(pos.m_7494_(), false);
                ClimbingGardenBlock vine = (ClimbingGardenBlock) vineEntry.getValue().get();
                level.m_7731_(pos, vine.m_49966_(), 3);
                // Up to 200 random ticks are run with seeds 0..199, stopping as soon as the cell
                // above holds the vine. A species that never climbs within those seeds fails the
                // test.
                for (int seed = 0; seed < 200 && !level.m_8055_(pos.m_7494_()).m_60713_(vine); seed++) {
                    vine.m_213898_(level.m_8055_(pos), level, pos, RandomSource.m_216335_(seed));
                }
                helper.m_246336_(level.m_8055_(pos.m_7494_()).m_60713_(vine),
                        "Natural random ticks never climbed wall " + vineEntry.getKey());
            }
            helper.m_177412_();
        });
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void directPlantingSharesFrameAndPreservesItsCollision(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos pos = plot(helper, 9);
        Player player = helper.m_177368_();
        // Every frame variant is combined with every climber key. The same cell is reset to a bare
        // frame on each pass.
        for (var frameEntry : GardenExpansion.FRAMES.entrySet()) {
            for (String key : GardenExpansion.CLIMBERS) {
                TrellisBlock frame = (TrellisBlock) frameEntry.getValue().get();
                BlockState bare = frame.m_49966_();
                level.m_7731_(pos, bare, 3);
                // Two items are held so that consuming exactly one can be seen as a remaining
                // count of 1.
                ItemStack stack = new ItemStack(GardenExpansion.VINES.get(key).get(), 2);
                player.m_21008_(InteractionHand.MAIN_HAND, stack);
                // The hit targets the block centre on its top face. The interaction must report
                // that it acted.
                BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false);
                helper.m_246336_(frame.m_6227_(bare, level, pos, player, InteractionHand.MAIN_HAND, hit).m_19077_(),
                        "Planting frame failed");
                BlockState grown = level.m_8055_(pos);
                helper.m_246336_(TrellisVines.matches(grown, key)
                                && stack.m_41613_() == 1,
                        "Wrong frame species or item consumption");
                // The planted frame must keep exactly the bare frame's collision shape.
                helper.m_246336_(!Shapes.m_83157_(bare.m_60812_(level, pos),
                                grown.m_60812_(level, pos), BooleanOp.f_82687_),
                        "Plant changed frame collision");
                // A second planting with wisteria on the occupied frame must not act. This holds
                // even when the frame already carries wisteria.
                player.m_21008_(InteractionHand.MAIN_HAND,
                        new ItemStack(GardenExpansion.VINES.get("wisteria").get()));
                helper.m_246336_(!frame.m_6227_(grown, level, pos, player, InteractionHand.MAIN_HAND, hit)
                                .m_19077_(),
                        "Overwrote attached climber");
            }
        }
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void framesStopAtOccupiedPlantsSolidBlocksAndReachLimit(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos pos = plot(helper, 10);
        Block post = GardenExpansion.FRAMES.get("wood_trellis_post").get();
        level.m_7731_(pos, post.m_49966_(), 3);
        level.m_7731_(pos.m_7494_(), post.m_49966_(), 3);
        // Wisteria is attached at the value 12, the same value the vine tests use as the reach
        // limit. Growth toward the post above must therefore fail and leave it unplanted.
        TrellisVines.attach(level, pos, "wisteria", 12);
        helper.m_246336_(!TrellisVines.grow(level, pos,
                        level.m_8055_(pos), RandomSource.m_216335_(0L))
                        && !TrellisVines.planted(level.m_8055_(pos.m_7494_())),
                "Frame reach limit ignored");

        // Resetting the post clears the earlier plant, and attaching again at 0 makes the root
        // able to grow. The post above already holds climbing rose, so growth must fail rather
        // than replace it.
        level.m_7731_(pos, post.m_49966_(), 3);
        TrellisVines.attach(level, pos, "wisteria", 0);
        TrellisVines.attach(level, pos.m_7494_(), "climbing_rose", 3);
        helper.m_246336_(!TrellisVines.grow(level, pos,
                        level.m_8055_(pos), RandomSource.m_216335_(0L))
                        && TrellisVines.matches(level.m_8055_(pos.m_7494_()), "climbing_rose"),
                "Replaced another species");

        // A chest with three items sits above and a fresh post two cells up. Growth must fail, the
        // chest must keep its contents, and the higher post must not be planted past the chest.
        level.m_7731_(pos.m_7494_(), Blocks.f_50087_.m_49966_(), 3);
        ChestBlockEntity chest = (ChestBlockEntity) level.m_7702_(pos.m_7494_());
        chest.m_6836_(0, new ItemStack(Items.f_42415_, 3));
        level.m_7731_(pos.m_6630_(2), post.m_49966_(), 3);
        helper.m_246336_(!TrellisVines.grow(level, pos, level.m_8055_(pos), RandomSource.m_216335_(0L))
                        && chest.m_8020_(0).m_41613_() == 3
                        && !TrellisVines.planted(level.m_8055_(pos.m_6630_(2))),
                "Grew through container");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void plantedFrameDropsSupportAndOnePlantOnly(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos pos = plot(helper, 11);
        for (var frameEntry : GardenExpansion.FRAMES.entrySet()) {
            for (String key : GardenExpansion.CLIMBERS) {
                Block frame = frameEntry.getValue().get();
                // The frame state carries the plant and BLOOM set to true. The drops, taken with
                // no breaking entity, must be exactly one frame item and one vine item, with no
                // cut flower added for the bloom.
                BlockState state = frame.m_49966_()
                        .m_61124_(TrellisVines.PLANT,
                                TrellisVines.Plant.of(key))
                        .m_61124_(TrellisVines.BLOOM, true);
                level.m_7731_(pos, state, 3);
                List<ItemStack> drops = Block.m_49869_(state, level, pos, null);
                // Amounts are summed across stacks, so two stacks of one item each would also fail
                // the check.
                helper.m_246336_(drops.stream().filter(stack -> stack.m_150930_(frame.m_5456_())).mapToInt(ItemStack::m_41613_).sum() == 1,
                        "Wrong support drop");
                helper.m_246336_(drops.stream()
                                .filter(stack -> stack.m_150930_(GardenExpansion.VINES.get(key).get().m_5456_()))
                                .mapToInt(ItemStack::m_41613_).sum() == 1,
                        "Wrong planting material drop");
                helper.m_246336_(drops.size() == 2, "Unexpected duplicated flower drop");
            }
        }
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 160)
    public static void plantedFramesAdvanceByRandomTicks(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos pos = plot(helper, 12);
        Block post = GardenExpansion.FRAMES.get("wood_trellis_post").get();
        level.m_8615_(6000L);
        // A block is placed beside the origin before the light engine processes the chunk.
        level.m_7731_(pos.m_122024_(), Blocks.f_50141_.m_49966_(), 3);
        // Have the light engine process the plot chunk before the random ticks run.
        var engine = level.m_7726_().m_7827_();
        engine.m_9335_(new ChunkPos(pos), true);
        engine.m_142519_(new ChunkPos(pos));
        engine.m_9409_();
        helper.m_177306_(25L, () -> {
            for (String key : GardenExpansion.CLIMBERS) {
                // The two posts are rebuilt for each climber, which also clears the plant the
                // previous climber grew into them.
                level.m_7731_(pos, post.m_49966_(), 3);
                level.m_7731_(pos.m_7494_(), post.m_49966_(), 3);
                TrellisVines.attach(level, pos, key, 0);
                // Up to 200 seeded random ticks are sent to the lower post, stopping once the post
                // above is planted. The species there must be the one attached below.
                for (int seed = 0; seed < 200 && !TrellisVines.planted(level.m_8055_(pos.m_7494_())); seed++) {
                    TrellisVines.randomTick(level, pos, level.m_8055_(pos),
                            RandomSource.m_216335_(seed));
                }
                helper.m_246336_(TrellisVines.matches(level.m_8055_(pos.m_7494_()), key),
                        "Random ticks did not grow embedded climber");
            }
            helper.m_177412_();
        });
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void legacySideAndCeilingVinesMigrateWithoutLeavingAnOccupiedAirCell(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos pos = plot(helper, 13);
        for (String material : new String[]{"wood", "bamboo"}) {
            for (String key : GardenExpansion.CLIMBERS) {
                plot(helper, 13);
                ClimbingGardenBlock vine = (ClimbingGardenBlock) GardenExpansion.VINES.get(key).get();
                Block post = GardenExpansion.FRAMES.get(material + "_trellis_post").get();
                // Each pass re-calls plot and puts a post next to the origin, the same side the
                // old wall vine below faces.
                level.m_7731_(pos.m_122029_(), post.m_49966_(), 3);
                // The state imitates an older saved wall vine facing EAST, with BLOOM true and
                // REACH 12.
                BlockState old = vine.m_49966_()
                        .m_61124_(ClimbingGardenBlock.FACE, AttachFace.WALL)
                        .m_61124_(ClimbingGardenBlock.FACING, Direction.EAST)
                        .m_61124_(ClimbingGardenBlock.BLOOM, true)
                        .m_61124_(ClimbingGardenBlock.REACH, 12);
                level.m_7731_(pos, old, 3);
                // grow must return true, empty the origin, and move the plant into the post with
                // its bloom kept.
                helper.m_246336_(vine.grow(level, pos, old, RandomSource.m_216335_(0L))
                                && level.m_8055_(pos).m_60795_()
                                && TrellisVines.matches(level.m_8055_(pos.m_122029_()), key)
                                && level.m_8055_(pos.m_122029_()).m_61143_(TrellisVines.BLOOM),
                        "Legacy side vine did not migrate");

                Block roof = GardenExpansion.FRAMES.get(material + "_trellis_roof").get();
                // The second case is five cells up with a roof directly above, and the old state
                // turned into a ceiling vine.
                BlockPos top = pos.m_6630_(5);
                level.m_7731_(top.m_7494_(), roof.m_49966_(), 3);
                old = old.m_61124_(ClimbingGardenBlock.FACE, AttachFace.CEILING);
                level.m_7731_(top, old, 3);
                // Growing must not move a ceiling vine into the roof. It stays a vine block and
                // keeps REACH 12.
                helper.m_246336_(!vine.grow(level, top, old, RandomSource.m_216335_(0L))
                                && level.m_8055_(top).m_60713_(vine)
                                && !TrellisVines.planted(level.m_8055_(top.m_7494_())),
                        "Ceiling vine moved into lattice");
                helper.m_246336_(level.m_8055_(top).m_61143_(ClimbingGardenBlock.REACH) == 12,
                        "Migration reset growth progress");
            }
        }
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 160)
    public static void realBoneMealFromPlantedRootsFillsFloweringRoofsOneStepAtATime(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        Player player = helper.m_177368_();
        for (String material : new String[]{"wood", "bamboo"}) {
            for (String key : GardenExpansion.CLIMBERS) {
                // Each material and climber pass rebuilds plot 14. The demo helper then plants a
                // specimen and is fed 24 times.
                BlockPos pos = plot(helper, 14);
                ClimberGrowthDemo.Specimen specimen = ClimberGrowthDemo.plant(level, pos, material, key, player);
                for (int i = 0; i < 24; i++) {
                    ClimberGrowthDemo.feed(level, specimen, player);
                }
                // The roof band at height 4 (x 0..2, z 0..1) must not contain any plant.
                for (int x = 0; x < 3; x++) {
                    for (int z = 0; z < 2; z++) {
                        helper.m_246336_(!TrellisVines.planted(level.m_8055_(pos.m_7918_(x, 4, z))),
                                "Plant grew inside roof");
                    }
                }
                // The row at height 3, z 1, x 0..2 must be blooming vine blocks hanging under the
                // roof, and more than three hanging cells must exist in total.
                for (int x = 0; x < 3; x++) {
                    BlockState suspended = level.m_8055_(pos.m_7918_(x, 3, 1));
                    helper.m_246336_(suspended.m_60713_(GardenExpansion.VINES.get(key).get())
                                    && suspended.m_61143_(ClimbingGardenBlock.BLOOM),
                            "Root bone meal did not produce flowering hanging canopy " + key);
                }
                helper.m_246336_(specimen.hanging(level) > 3, "Vines never grew down from roof");
            }
        }
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 160)
    public static void ceilingPlantingGrowsDownLikeCaveVinesAndLosesSupportAsAChain(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        Player player = helper.m_177368_();
        for (boolean trellis : new boolean[]{false, true}) {
            for (String key : GardenExpansion.CLIMBERS) {
                // The vine cell is five above the ground. Its support above is a plain solid block
                // on the first pass and a bamboo roof on the second.
                BlockPos pos = plot(helper, 15).m_6630_(5);
                BlockState support = trellis
                        ? GardenExpansion.FRAMES.get("bamboo_trellis_roof").get().m_49966_()
                        : Blocks.f_50069_.m_49966_();
                level.m_7731_(pos.m_7494_(), support, 3);
                ItemStack item = new ItemStack(GardenExpansion.VINES.get(key).get());
                // The hit point is the support's centre moved down half a block, which is its
                // bottom face hit from below with Direction.DOWN. This places the item as a
                // ceiling planting in the cell under the support.
                BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(pos.m_7494_()).m_82520_(0.0, -0.5, 0.0),
                        Direction.DOWN, pos.m_7494_(), false);
                helper.m_246336_(((BlockItem) item.m_41720_()).m_40576_(new BlockPlaceContext(
                                level, player, InteractionHand.MAIN_HAND, item, hit)).m_19077_(),
                        "Cannot plant on underside");
                // Five bone meal uses on the planted cell must produce four ceiling-face vine
                // cells, from pos down to three below it.
                for (int i = 0; i < 5; i++) {
                    BoneMealItem.applyBonemeal(new ItemStack(Items.f_42499_), level, pos, player);
                }
                for (int i = 0; i < 4; i++) {
                    helper.m_246336_(level.m_8055_(pos.m_6625_(i)).m_60713_(GardenExpansion.VINES.get(key).get())
                                    && level.m_8055_(pos.m_6625_(i)).m_61143_(ClimbingGardenBlock.FACE) == AttachFace.CEILING,
                            "No suspended vine chain " + key);
                }
                // The support state must stay exactly equal to what was placed, so the roof gains
                // no plant data.
                helper.m_246336_(level.m_8055_(pos.m_7494_()).equals(support), "Hanging plant altered ceiling");
                // Removing the support must clear all four cells of the chain.
                level.m_7471_(pos.m_7494_(), false);
                for (int i = 0; i < 4; i++) {
                    helper.m_246336_(level.m_8055_(pos.m_6625_(i)).m_60795_(), "Floating chain after support removal");
                }
            }
        }
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void oldOccupiedLatticeMovesItsVineBelowWithoutAddingFrames(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos pos = plot(helper, 16).m_6630_(5);
        Block roof = GardenExpansion.FRAMES.get("wood_trellis_roof").get();
        for (String key : GardenExpansion.CLIMBERS) {
            // Each pass resets the roof and clears the cell beneath it before attaching the old
            // occupied state, using value 12 and the extra true argument.
            level.m_7731_(pos, roof.m_49966_(), 3);
            level.m_7471_(pos.m_7495_(), false);
            TrellisVines.attach(level, pos, key, 12, true);
            // Applying bone meal to the roof must report success, leave a bare roof, and move the
            // vine into the cell below. That vine keeps REACH 12 and BLOOM.
            helper.m_246336_(BoneMealItem.applyBonemeal(new ItemStack(
                                    Items.f_42499_), level, pos,
                            helper.m_177368_()),
                    "Legacy roof did not release plant");
            helper.m_246336_(level.m_8055_(pos).m_60713_(roof)
                            && !TrellisVines.planted(level.m_8055_(pos))
                            && level.m_8055_(pos.m_7495_()).m_60713_(GardenExpansion.VINES.get(key).get()),
                    "Legacy roof changed support");
            helper.m_246336_(level.m_8055_(pos.m_7495_()).m_61143_(ClimbingGardenBlock.REACH) == 12
                            && level.m_8055_(pos.m_7495_()).m_61143_(ClimbingGardenBlock.BLOOM),
                    "Lost saved bloom or reach");
        }
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 120)
    public static void ceilingCanopyFlagFollowsRealSupportAndRepairsOldSavedStates(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        for (String key : GardenExpansion.CLIMBERS) {
            // Each climber re-calls plot 17, which clears the roofs, the vines and the extra
            // support left by the previous pass.
            BlockPos pos = plot(helper, 17).m_6630_(5);
            ClimbingGardenBlock vine = (ClimbingGardenBlock) GardenExpansion.VINES.get(key).get();
            // Three cells in a row get a roof above and a blooming ceiling vine below with THIN
            // false, imitating older saved states. REACH takes the values 0, 1 and 2.
            for (int x = 0; x < 3; x++) {
                level.m_7731_(pos.m_122030_(x).m_7494_(), GardenExpansion.FRAMES.get("wood_trellis_roof")
                        .get().m_49966_(), 2);
                level.m_7731_(pos.m_122030_(x), vine.m_49966_()
                        .m_61124_(ClimbingGardenBlock.FACE, AttachFace.CEILING)
                        .m_61124_(ClimbingGardenBlock.BLOOM, true)
                        .m_61124_(ClimbingGardenBlock.REACH, x)
                        .m_61124_(ClimbingGardenBlock.THIN, false), 2);
            }
            // A single bone meal use at the first cell must set THIN on all three cells of the
            // canopy.
            BoneMealItem.applyBonemeal(new ItemStack(Items.f_42499_), level, pos,
                    helper.m_177368_());
            for (int x = 0; x < 3; x++) {
                helper.m_246336_(level.m_8055_(pos.m_122030_(x)).m_61143_(ClimbingGardenBlock.THIN),
                        "Old canopy did not update horizontal underside layer");
            }

            // The hanging child under the third cell is made only if bone meal did not already
            // grow one there. Its THIN must be false because it hangs from a vine, not from the
            // roof.
            BlockPos child = pos.m_122030_(2).m_7495_();
            if (!level.m_8055_(child).m_60713_(vine)) {
                vine.hang(level, child, 4, true);
            }
            helper.m_246336_(!level.m_8055_(child).m_61143_(ClimbingGardenBlock.THIN),
                    "Hanging chain has floating horizontal canopy");
            // A solid block two cells up and a ceiling vine replacing the roof make the first cell
            // hang from a vine. Its THIN flag must therefore become false.
            level.m_7731_(pos.m_6630_(2), Blocks.f_50069_.m_49966_(), 3);
            level.m_7731_(pos.m_7494_(), vine.m_49966_().m_61124_(ClimbingGardenBlock.FACE, AttachFace.CEILING), 3);
            helper.m_246336_(!level.m_8055_(pos).m_61143_(ClimbingGardenBlock.THIN),
                    "Canopy remained after support changed to vine");
        }
        helper.m_177412_();
    }
}
