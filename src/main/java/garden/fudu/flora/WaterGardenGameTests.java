/*
 * Runs server game tests for the fudu_flora water garden. Each test builds a throwaway pond at its
 * own distant site, places plants and stones through a fake survival player, and checks support,
 * drops, water retention, spread density and recipes. Most tests start by calling pond with a
 * unique slot and end by calling release with the position pond returned, so the chunks pond holds
 * are let go. The place helper chooses the clicked block from the item's type, so one call path
 * serves both floating and rooted plants.
 */
package garden.fudu.flora;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BoneMealItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PlaceOnWaterBlockItem;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.StonecutterRecipe;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/** Server integration coverage for natural ponds, survival drops, support rules, and growth density. */
@GameTestHolder("fudu_flora")
@PrefixGameTestTemplate(false)
public final class WaterGardenGameTests {
    /**
     * Resolves a registry entry from WaterGarden.BLOCKS by its id, so the tests hold the same
     * Block instances the game registered.
     */
    static Block block(String id) { return WaterGarden.BLOCKS.get(id).get(); }

    /** Builds a one-block-deep water pond over clay far from spawn and returns the surface position. */
    static BlockPos pond(ServerLevel level, int slot, int radius) {
        // Each slot sits 80 blocks further east: slot 0 is at x 40008 and slot 4 at x 40328. The
        // widest pond, radius 14, spans 29 blocks, so ponds never overlap.
        BlockPos origin = new BlockPos(40008 + slot * 80, 200, 40008);
        // Chunk coordinates come from x >> 4 and z >> 4. For slot 0 that is chunk 2500, so chunks
        // 2498 to 2502 are held, covering x 39968 to 40047. That is wide enough for any radius
        // these tests use.
        for (int chunkX = -2; chunkX <= 2; chunkX++) for (int chunkZ = -2; chunkZ <= 2; chunkZ++)
            level.m_8602_((origin.m_123341_() >> 4) + chunkX, (origin.m_123343_() >> 4) + chunkZ, true);
        // Visits a (2r+1) by (2r+1) square of columns. Radius 4 gives 81 columns.
        for (int x = -radius; x <= radius; x++) for (int z = -radius; z <= radius; z++) {
            BlockPos bottom = origin.m_7918_(x, 0, z);
            // Overwrites five cells from the origin height upward with the same state, so blocks
            // left by an earlier test at this site are wiped.
            for (int y = 0; y < 5; y++) level.m_7731_(bottom.m_6630_(y), Blocks.f_50016_.m_49966_(), 18);
            // The bottom layer sits two below the origin, leaving one cell between it and the
            // origin for water.
            level.m_7731_(bottom.m_6625_(2), Blocks.f_50129_.m_49966_(), 2);
            // The water layer is one below the origin, so the returned position is the open cell
            // just above the water surface.
            level.m_7731_(bottom.m_7495_(), Blocks.f_49990_.m_49966_(), 2);
        }
        return origin;
    }

    /** Releases the 5x5 chunks that pond forced around the given position. */
    static void release(ServerLevel level, BlockPos origin) {
        // Only x and z are used, so a caller may pass pond's result shifted vertically, as several
        // tests do with m_7495_, and still release the same 25 chunks.
        for (int chunkX = -2; chunkX <= 2; chunkX++) for (int chunkZ = -2; chunkZ <= 2; chunkZ++)
            level.m_8602_((origin.m_123341_() >> 4) + chunkX, (origin.m_123343_() >> 4) + chunkZ, false);
    }

    /** Places the held block as a survival player would, clicking the water surface or the block below. */
    static boolean place(ServerLevel level, BlockPos at, ItemStack stack) {
        // One fake player is fetched per call and reconfigured on each call. A game mode left by a
        // test is overwritten here, so placement always consumes items as in survival.
        FakePlayer player = FakePlayerFactory.getMinecraft(level);
        player.m_143403_(GameType.SURVIVAL);
        player.m_20260_(false);
        player.m_21008_(InteractionHand.MAIN_HAND, stack);
        // Floating items are aimed at the target cell itself. Other block items click the top face
        // of the block beneath, so the placement lands in `at`.
        boolean onWater = stack.m_41720_() instanceof PlaceOnWaterBlockItem;
        // The hit point is the centre of the clicked block raised by 0.5, which is its top face,
        // matching Direction.UP.
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(onWater ? at : at.m_7495_()).m_82520_(0.0, 0.5, 0.0),
                Direction.UP, onWater ? at : at.m_7495_(), false);
        // The context wraps the caller's own stack, so a successful placement reduces that stack's
        // count and the tests can check consumption.
        return ((BlockItem) stack.m_41720_()).m_40576_(new BlockPlaceContext(level, player, InteractionHand.MAIN_HAND,
                stack, hit)).m_19077_();
    }

    /** Floating plants need source water; rooted lotuses also reject excessive depth. */
    @GameTest(m_177046_ = "empty", m_177042_ = 140)
    public static void flowersRequireSourceWaterAndShallowNaturalBottoms(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos water = pond(level, 0, 4);
        // Runs the same sequence of checks for each floating species in turn. Every branch
        // restores the site before the next species starts.
        for (String id : WaterGarden.FLOATING) {
            Block plant = block(id);
            // Clears the cell above the surface so a previous species cannot block this placement.
            level.m_7731_(water.m_7494_(), Blocks.f_50016_.m_49966_(), 2);
            // A stack of two lets a successful placement be confirmed by the count dropping to
            // exactly one.
            ItemStack good = new ItemStack(plant, 2);
            helper.m_246336_(place(level, water, good) && good.m_41613_() == 1,
                    "Water flower survival placement failed " + id);
            helper.m_246336_(level.m_8055_(water).m_60710_(level, water)
                    && level.m_8055_(water).m_60812_(level, water).m_83281_(),
                    "Floating plant support or collision incorrect");

            // Removes the plant and the cell above it, so the next placement attempts start from
            // an empty surface.
            level.m_7731_(water, Blocks.f_50016_.m_49966_(), 2);
            level.m_7731_(water.m_7494_(), Blocks.f_50016_.m_49966_(), 2);
            // Sets the water's LiquidBlock.f_54688_ property to 2, making the cell non-source
            // water. A failed placement there must leave the count at one.
            level.m_7731_(water.m_7495_(), Blocks.f_49990_.m_49966_().m_61124_(
                    LiquidBlock.f_54688_, 2), 2);
            helper.m_246336_(!place(level, water, good) && good.m_41613_() == 1,
                    "Flowing water accepted or item consumed");

            // Replaces the water with a solid block, per the message, to show that placement needs
            // water and not only a surface to rest on.
            level.m_7731_(water.m_7495_(), Blocks.f_50069_.m_49966_(), 2);
            helper.m_246336_(!place(level, water, good), "Plant accepted dry stone");

            level.m_7731_(water.m_7495_(), Blocks.f_49990_.m_49966_(), 2);
            // Restores the surface water and fills two to seven below, making a water column seven
            // deep down to y minus 7.
            for (int y = 2; y <= 7; y++) level.m_7731_(water.m_6625_(y), Blocks.f_49990_.m_49966_(), 2);
            // Lotuses must refuse this deep column. Every other floating species must still accept
            // it, and its placed block is cleared at once so the next loop pass starts empty.
            if (plant instanceof LotusFlowerBlock) {
                helper.m_246336_(!place(level, water, good), "Rooted lotus accepted excessive depth");
            } else {
                helper.m_246336_(place(level, water, good),
                        "Floating lily still requires shallow water or a soil bottom");
                level.m_7731_(water, Blocks.f_50016_.m_49966_(), 2);
            }
            // Refills the deepened column with the bottom block, so the next species sees the
            // one-deep pond again.
            for (int y = 2; y <= 7; y++) level.m_7731_(water.m_6625_(y),
                    Blocks.f_50129_.m_49966_(), 2);
        }
        System.out.println("FUDU_POND_FLOWER_SUPPORT_PASS species=4 source_water=true depth_limit=true");
        release(level, water);
        helper.m_177412_();
    }

    /** Shearing consumes only bloom; bonemeal restores bloom without duplicating the plant. */
    @GameTest(m_177046_ = "empty", m_177042_ = 140)
    public static void shearsRemoveOnlyBloomAndBonemealRestoresItWithoutDuplicatingPlant(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos at = pond(level, 1, 5);
        for (String id : WaterGarden.FLOATING) {
            // Resets the surface cell and the cell above, because the previous species' flower
            // stays in place at the end of each pass.
            level.m_7731_(at, Blocks.f_50016_.m_49966_(), 2);
            level.m_7731_(at.m_7494_(), Blocks.f_50016_.m_49966_(), 2);
            helper.m_246336_(place(level, at, new ItemStack(block(id))), "Cannot place flower");
            // Harvesting must yield the species' cut flower and flip BLOOM to false. The block
            // itself stays in place.
            ItemStack cut = GardenHarvest.harvest(level, at);
            helper.m_246336_(cut.m_150930_(FuduFlora.CUT_FLOWERS.get(id).get())
                            && !level.m_8055_(at).m_61143_(PondFlowerBlock.BLOOM),
                    "Cut flower did not consume bloom");
            // A second harvest on the now bloomless plant must return an empty stack, so shearing
            // cannot repeat.
            helper.m_246336_(GardenHarvest.harvest(level, at).m_41619_(), "Repeat shearing duplicated bloom");
            // Two bone meal items: success means exactly one is consumed and BLOOM is set again.
            ItemStack meal = new ItemStack(Items.f_42499_, 2);
            helper.m_246336_(BoneMealItem.applyBonemeal(meal, level, at, helper.m_177368_())
                            && meal.m_41613_() == 1
                            && level.m_8055_(at).m_61143_(PondFlowerBlock.BLOOM),
                    "Bonemeal bloom restoration failed");
            // Drops are computed from the current state with no block entity. They must include
            // exactly one of the plant's own item, so the plant itself is recoverable.
            helper.m_246336_(Block.m_49869_(level.m_8055_(at), level, at, null).stream()
                            .anyMatch(drop -> drop.m_150930_(block(id).m_5456_()) && drop.m_41613_() == 1),
                    "Flower cannot be recovered in survival");
            // The fluid state below must still report a source, showing neither placement nor
            // harvest used up the pond water.
            helper.m_246336_(level.m_6425_(at.m_7495_()).m_76170_(), "Flower consumed water");
        }
        release(level, at);
        helper.m_177412_();
    }

    /** Reeds and cattails place in shallows or on wet banks, keep their halves, and leave source water behind. */
    @GameTest(m_177046_ = "empty", m_177042_ = 160)
    public static void marginalPlantsPlaceOnWetBanksOrShallowsKeepHalvesAndReturnWater(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        // Marginal plants are placed into the water cell itself, one below the surface position.
        BlockPos shallow = pond(level, 2, 5).m_7495_();
        // All checks run in the callback given 20L, so release and the final m_177412_ must stay
        // inside it.
        helper.m_177306_(20L, () -> {
            for (String id : List.of("cattail", "reed")) {
                Block plant = block(id);
                ItemStack stack = new ItemStack(plant, 2);
                // The stack of two must drop to one. The same stack is reused for the replacement
                // placement below.
                helper.m_246336_(place(level, shallow, stack) && stack.m_41613_() == 1, "Wet plant placement failed");
                BlockState lower = level.m_8055_(shallow);
                BlockState upper = level.m_8055_(shallow.m_7494_());
                // A correct pair has a waterlogged lower half and a non-waterlogged upper half
                // marked DoubleBlockHalf.UPPER.
                helper.m_246336_(lower.m_61143_(WatersidePlantBlock.WATERLOGGED)
                                && upper.m_61143_(DoublePlantBlock.f_52858_) == DoubleBlockHalf.UPPER
                                && !upper.m_61143_(WatersidePlantBlock.WATERLOGGED), "Invalid wet pair");
                // Only the lower half yields an item, exactly one in total. The upper half yields
                // none, so breaking both cannot give two.
                helper.m_246336_(Block.m_49869_(lower, level, shallow, null).stream()
                                .mapToInt(ItemStack::m_41613_).sum() == 1
                                && Block.m_49869_(upper, level, shallow.m_7494_(), null).isEmpty(),
                        "Tall plant duplicated drops");
                // Breaking the lower half must turn the cell back into the water block and also
                // remove the upper half.
                level.m_46961_(shallow, false);
                helper.m_246336_(level.m_8055_(shallow).m_60713_(Blocks.f_49990_)
                                && level.m_8055_(shallow.m_7494_()).m_60795_(),
                        "Breaking lower half drained source water or left upper half");

                helper.m_246336_(place(level, shallow, stack), "Cannot replace wet plant");
                FakePlayer player = FakePlayerFactory.getMinecraft(level);
                // The upper state is captured before removal, because after m_46961_ the position
                // no longer holds it and m_6240_ needs the original state.
                BlockState wholePair = level.m_8055_(shallow.m_7494_());
                // Calls m_5707_ before removal and m_6240_ after it, mirroring the order a player
                // break follows, so the plant's own drop logic runs.
                plant.m_5707_(level, shallow.m_7494_(), wholePair, player);
                level.m_46961_(shallow.m_7494_(), false);
                plant.m_6240_(level, player, shallow.m_7494_(), wholePair, null, ItemStack.f_41583_);
                helper.m_246336_(level.m_8055_(shallow).m_60713_(Blocks.f_49990_), "Breaking upper half drained water");
                int returned = 0;
                // Counts matching item entities within four blocks and discards every entity
                // found, so the creative check later starts with none nearby.
                for (ItemEntity drop : level.m_45976_(ItemEntity.class, new AABB(shallow).m_82400_(4.0))) {
                    if (drop.m_32055_().m_150930_(plant.m_5456_())) returned += drop.m_32055_().m_41613_();
                    drop.m_146870_();
                }
                helper.m_246336_(returned == 1,
                        "Survival upper-half harvest must return exactly one wet plant, got " + returned);

                // A fresh one-item stack is used because the earlier stack was consumed by the
                // replacement placement.
                helper.m_246336_(place(level, shallow, new ItemStack(plant)), "Cannot replace wet plant for creative check");
                player.m_143403_(GameType.CREATIVE);
                wholePair = level.m_8055_(shallow.m_7494_());
                // The creative break repeats the sequence without m_6240_. It must leave water and
                // spawn no item entity.
                plant.m_5707_(level, shallow.m_7494_(), wholePair, player);
                level.m_46961_(shallow.m_7494_(), false);
                helper.m_246336_(level.m_8055_(shallow).m_60713_(Blocks.f_49990_)
                                && level.m_45976_(ItemEntity.class, new AABB(shallow).m_82400_(4.0)).isEmpty(),
                        "Creative upper harvest dropped item or drained water");
                player.m_143403_(GameType.SURVIVAL);

                // Three blocks east of the water cell and one up, still inside the radius-5 pond.
                // Water surrounds the new soil cell on two sides.
                BlockPos bank = shallow.m_122030_(3).m_7494_();
                level.m_7731_(bank, Blocks.f_50016_.m_49966_(), 2);
                level.m_7731_(bank.m_7495_(), Blocks.f_50493_.m_49966_(), 2);
                helper.m_246336_(place(level, bank, new ItemStack(plant)), "Plant cannot grow on wet bank");
                // Clears the placed plant with flag 3 so the next species can use the same bank
                // cell.
                level.m_7731_(bank, Blocks.f_50016_.m_49966_(), 3);
            }
            System.out.println("FUDU_POND_MARGINAL_PASS wet=true bank=true halves=true water_retained=true upper_survival_drop=1 creative_drop=0");
            release(level, shallow);
            helper.m_177412_();
        });
    }

    /** Occupied upper halves are never overwritten and failed placement keeps the item. */
    @GameTest(m_177046_ = "empty", m_177042_ = 120)
    public static void blockedUpperHalvesAndExistingContainersAreNeverReplaced(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos shallow = pond(level, 3, 4).m_7495_();
        // The chest occupies the cell a tall plant's upper half would need. Its seven items show
        // whether anything replaced it.
        level.m_7731_(shallow.m_7494_(), Blocks.f_50087_.m_49966_(), 2);
        ChestBlockEntity chest = (ChestBlockEntity) level.m_7702_(shallow.m_7494_());
        chest.m_6836_(0, new ItemStack(Items.f_42415_, 7));
        for (String id : List.of("reed", "cattail")) {
            ItemStack stack = new ItemStack(block(id), 2);
            // Both manual placement and WaterGarden.growAt with true must fail. The stack must
            // stay at two, showing no item was consumed on failure.
            helper.m_246336_(!place(level, shallow, stack) && stack.m_41613_() == 2
                            && !WaterGarden.growAt(level, shallow, block(id), true),
                    "Obstacle overwritten or failed placement consumed item");
        }
        helper.m_246336_(chest.m_8020_(0).m_41613_() == 7
                && level.m_8055_(shallow).m_60713_(Blocks.f_49990_), "Container or water lost");
        release(level, shallow);
        helper.m_177412_();
    }

    /** The natural mask remains in the intended sparse band while manual planting remains creator-friendly. */
    @GameTest(m_177046_ = "empty", m_177042_ = 260)
    public static void thousandsOfGrowthAttemptsKeepOpenWaterAndManualPlacementIgnoresNaturalMask(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        // Radius 14 gives a 29 by 29 pond, the largest site, needed so spread has room to exceed
        // the density bounds if unchecked.
        BlockPos center = pond(level, 4, 14);
        level.m_8615_(6000L);
        Block pink = block("pink_lotus");
        // Seeds the centre plant through growAt with true. The later mask check exempts this
        // position for that reason.
        WaterGarden.growAt(level, center, pink, true);
        helper.m_177306_(20L, () -> {
        // A fixed seed of 17 makes the 150 growth rounds repeat the same way on every run.
        RandomSource random = RandomSource.m_216335_(17L);
        int attempts = 0;
        for (int tick = 0; tick < 150; tick++) {
            // Plants are listed before growth is applied, so plants spawned during a round only
            // grow from the next round on.
            List<BlockPos> snapshot = new ArrayList<>();
            for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-12, 0, -12), center.m_7918_(12, 0, 12)))
                if (level.m_8055_(pos).m_60713_(pink)) snapshot.add(pos.m_7949_());
            for (BlockPos pos : snapshot) {
                ((BonemealableBlock) pink).m_214148_(level, random, pos, level.m_8055_(pos));
                pink.m_213898_(level.m_8055_(pos), level, pos, random);
                attempts++;
            }
        }
        int grown = 0;
        BlockPos openWaterOutsideMask = null;
        // Scans all 841 cells of the pond surface. Each plant other than the centre must sit on a
        // mask-eligible cell.
        for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-14, 0, -14), center.m_7918_(14, 0, 14))) {
            if (level.m_8055_(pos).m_60713_(pink)) {
                ++grown;
                // The starting plant may be a test fixture; every spread must obey the mask.
                helper.m_246336_(pos.equals(center) || WaterGarden.eligible(level.m_7328_(), pos),
                        "Spread escaped fixed habitat mask");
            } else if (level.m_8055_(pos).m_60795_() && !WaterGarden.eligible(level.m_7328_(), pos)) {
                // Keeps the last empty, non-eligible cell seen, to prove manual placement works
                // where natural spread may not.
                openWaterOutsideMask = pos.m_7949_();
            }
        }
        // Between 5 and 99 plants out of 841 cells: growth must happen but must not fill the pond.
        helper.m_246336_(grown > 4 && grown < 100,
                "Growth stopped completely or crowded pond: " + grown);
        helper.m_246336_(openWaterOutsideMask != null
                        && place(level, openWaterOutsideMask, new ItemStack(pink)),
                "Manual planting was restricted by natural mask");
        int maskCells = 0;
        // Samples a 120 by 120 area, 14400 cells, independent of the pond.
        for (int x = -60; x < 60; x++) for (int z = -60; z < 60; z++)
            if (WaterGarden.eligible(level.m_7328_(), new BlockPos(x, 0, z))) ++maskCells;
        // The bounds 1001 to 1399 are about 7.0% to 9.7%. The ~8.3% target is about 1195 cells.
        helper.m_246336_(maskCells > 1000 && maskCells < 1400, "Fixed mask density is outside ~8.3%: " + maskCells);
        System.out.println("FUDU_POND_DENSITY_PASS attempts=" + attempts + " plants=" + grown
                + " fixed_mask_cells=" + maskCells + " total_cells=14400 manual_unrestricted=true");
        release(level, center);
        helper.m_177412_();
        });
    }

    /** Edging connects through corners, stepping stones keep source water, and both have stonecutter recipes. */
    @GameTest(m_177046_ = "empty", m_177042_ = 140)
    public static void edgingConnectsThroughCornersAndSteppingStonesPreserveWaterAndRecipes(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        // Edging is placed into the water cell, so it must become waterlogged rather than displace
        // the water.
        BlockPos center = pond(level, 5, 5).m_7495_();
        Block edging = block("pond_edging");
        // Placing at the centre, one east and then one south of that forms an L, so the east piece
        // is the corner joining west and south.
        for (BlockPos pos : List.of(center, center.m_122029_(), center.m_122029_().m_122019_()))
            helper.m_246336_(place(level, pos, new ItemStack(edging)), "Edging cannot waterlog");
        BlockState elbow = level.m_8055_(center.m_122029_());
        helper.m_246336_(elbow.m_61143_(PondStoneBlock.WEST) && elbow.m_61143_(PondStoneBlock.SOUTH)
                        && elbow.m_61143_(PondStoneBlock.WATERLOGGED), "Corner connection failed");
        // Removing the south piece must clear the corner's SOUTH connection, showing connections
        // update when a neighbour leaves.
        level.m_46961_(center.m_122029_().m_122019_(), false);
        helper.m_246336_(!level.m_8055_(center.m_122029_()).m_61143_(PondStoneBlock.SOUTH),
                "Removed edge left connector");

        BlockPos stepping = center.m_122025_(3);
        helper.m_246336_(place(level, stepping, new ItemStack(block("pond_stepping_stone")))
                        && level.m_8055_(stepping).m_60819_().m_76170_(),
                "Stepping stone lost water");
        // The collision top at exactly 1.0 means the stone's top is flush with the top of a full
        // block.
        helper.m_246336_(level.m_8055_(stepping).m_60812_(level, stepping).m_83215_().f_82292_ == 1.0,
                "Stepping stone is not level with source water");
        // Breaking the stone must leave the water block behind, not an empty cell.
        level.m_46961_(stepping, false);
        helper.m_246336_(level.m_8055_(stepping).m_60713_(Blocks.f_49990_), "Stepping stone drained source");

        SimpleContainer container = new SimpleContainer(new ItemStack(Items.f_41905_));
        // Stonecutter recipes are looked up from a single-item input. Both pond stones must appear
        // among their outputs.
        List<StonecutterRecipe> stonecuttingRecipes = level.m_7465_().m_44056_(
                RecipeType.f_44112_, container, level);
        for (String id : List.of("pond_edging", "pond_stepping_stone"))
            helper.m_246336_(stonecuttingRecipes.stream()
                            .anyMatch(recipe -> recipe.m_8043_(level.m_9598_()).m_150930_(block(id).m_5456_())),
                    "Missing survival stone recipe " + id);
        release(level, center);
        helper.m_177412_();
    }

    /** Each new cut flower is recognized by the vase, fits a mixed vase, and has a dye recipe. */
    @GameTest(m_177046_ = "empty", m_177042_ = 140)
    public static void allFourNewCutFlowersWorkInMixedVasesAndHaveDyeRecipes(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos pos = pond(level, 6, 3);
        // Flag 3 is used here, and the cast on the next line relies on this block creating a
        // VaseBlockEntity.
        level.m_7731_(pos, GardenDecor.VASE.get().m_49966_(), 3);
        VaseBlockEntity vase = (VaseBlockEntity) level.m_7702_(pos);
        int slot = 0;
        for (String id : WaterGarden.FLOATING) {
            ItemStack stack = new ItemStack(FuduFlora.CUT_FLOWERS.get(id).get());
            // flowerKey must map each cut flower stack back to its species id, which the vase uses
            // to recognise it.
            helper.m_246336_(GardenDecor.flowerKey(stack).equals(id), "New flower not recognized by vase");
            helper.m_246336_(vase.insert(stack), "Vase rejected flower");
            ++slot;
            // Dye recipes follow the id pattern <species>_flower_dye in the fudu_flora namespace.
            helper.m_246336_(level.m_7465_().m_44043_(new ResourceLocation("fudu_flora", id + "_flower_dye")).isPresent(),
                    "Missing flower dye recipe");
        }
        // Expects the first four vase slots to be filled, one per inserted flower, so mixed
        // species coexist.
        for (slot = 0; slot < 4; slot++) helper.m_246336_(!vase.flower(slot).m_41619_(), "Mixed vase lost flower");
        release(level, pos);
        helper.m_177412_();
    }

    /** Every species has a vanilla biome habitat, while deserts and frozen rivers have none. */
    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void habitatsUseVanillaBiomesAndAllSixSpeciesHaveNaturalSources(GameTestHelper helper) {
        Set<String> seen = new HashSet<>();
        // Collects species from nine biomes. Their union must equal every entry in
        // WaterGarden.PLANTS, leaving no species without a natural source.
        for (var biome : List.of("swamp", "mangrove_swamp", "river", "plains", "forest", "flower_forest",
                "birch_forest", "jungle", "sparse_jungle"))
            seen.addAll(WaterGardenFeature.species(biome));
        helper.m_246336_(seen.equals(new HashSet<>(WaterGarden.PLANTS))
                        && WaterGardenFeature.species("desert").isEmpty()
                        && WaterGardenFeature.species("frozen_river").isEmpty(),
                "Missing or inappropriate habitat");
        // No pond is built here, so there is nothing to release before this test finishes.
        helper.m_246336_(WaterGarden.FEATURE.isPresent(), "Natural feature was not registered");
        helper.m_177412_();
    }
}
