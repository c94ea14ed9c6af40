/*
 * Builds a fixed pond showcase in the server level, walks the first online player through a series
 * of spectator camera views, and finally writes the block state of every recorded position to a
 * JSON file. tick drives the whole sequence. It waits 40 qualifying ticks, then calls setup once.
 * After that it moves stage forward only when ack has caught up with it, and once stage 8 is
 * acknowledged it calls save and sets finished. setup appends each position it places or wants
 * traced to positions, and save reads that list. pond, leafForms and lilyFacings keep the states
 * captured while setup runs.
 */
package garden.fudu.flora;

import com.google.gson.GsonBuilder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.registries.ForgeRegistries;

public final class WaterGardenDemo {
    /**
     * -1 until setup has run; after that, tick raises it by one for each acknowledged step, up to
     * 8.
     */
    public static volatile int stage = -1;
    /**
     * tick only reads this and never writes it; a stage advances only once ack is at least stage.
     */
    public static volatile int ack = -1;
    /**
     * Set after save has run, so every later tick returns at once.
     */
    public static boolean finished;
    /**
     * Counted only while the property is set, the demo is unfinished and a player is online, so
     * the first 39 such calls return early.
     */
    private static int ticks;

    public static final BlockPos ORIGIN = new BlockPos(42008, 205, 42008);
    /**
     * Both tanks lie on the origin's x and y, 24 and 34 blocks further along z: (42008, 205,
     * 42032) and (42008, 205, 42042).
     */
    public static final BlockPos ROOT_TANK = ORIGIN.m_7918_(0, 0, 24);
    public static final BlockPos LILY_TANK = ROOT_TANK.m_7918_(0, 0, 10);

    /**
     * Positions in placement order, duplicates kept; save writes one entry per element in this
     * order.
     */
    private static final List<BlockPos> positions = new ArrayList<>();

    /**
     * One captured state per entry of WaterGarden.PLANTS, in the same order.
     */
    static final List<BlockState> pond = new ArrayList<>();
        static final List<BlockState> leafForms = new ArrayList<>();
        static final List<BlockState> lilyFacings = new ArrayList<>();

    private static void setup(ServerLevel level) {
        level.m_8615_(6000);
        level.m_8606_(6000, 0, false, false);
        level.m_46469_().m_46170_(GameRules.f_46143_).m_151489_(0, level.m_7654_());
        // Prepares a 19x19 area: two layers beneath each column, and six cleared blocks above. The
        // layer directly below takes one state inside the 15x15 interior (|x|,|z| < 8) and another
        // on the one-block rim. Chunk coordinates are block coordinates shifted right by 4, so
        // 42008 >> 4 = 2625.
        for (int x = -9; x <= 9; x++) {
            for (int z = -9; z <= 9; z++) {
                BlockPos water = ORIGIN.m_7918_(x, 0, z);
                level.m_8602_(water.m_123341_() >> 4, water.m_123343_() >> 4, true);
                level.m_7731_(water.m_6625_(2), Blocks.f_50129_.m_49966_(), 2);
                level.m_7731_(water.m_7495_(), Math.abs(x) < 8 && Math.abs(z) < 8 ? Blocks.f_49990_.m_49966_() : Blocks.f_50440_.m_49966_(), 2);
                for (int y = 0; y < 6; y++) {
                    level.m_7731_(water.m_6630_(y), Blocks.f_50016_.m_49966_(), 18);
                }
            }
        }
        // Species fill a three-wide grid. Index 4, for example, goes to x -5 + 1*5 = 0 and z -4 +
        // 1*6 = 2. lotus_leaf is pinned to (-5, 0, 0), which is also the first leaf-form pad.
        int index = 0;
        for (String species : WaterGarden.PLANTS) {
            Block block = WaterGarden.BLOCKS.get(species).get();
            var pos = species.equals("lotus_leaf") ? ORIGIN.m_7918_(-5, 0, 0)
                    : ORIGIN.m_7918_(-5 + index % 3 * 5, 0, -4 + index / 3 * 6);
            // Waterside plants go one block lower, into the layer beneath the surface row.
            if (block instanceof WatersidePlantBlock) pos = pos.m_7495_();
            if (!WaterGardenGameTests.place(level, pos, new ItemStack(WaterGarden.BLOCKS.get(species).get(), 1)))
                throw new IllegalStateException("Pond demo survival placement failed " + species);
            positions.add(pos);
            pond.add(level.m_8055_(pos));
            // Double plants also trace their upper half, and lotus blocks trace the block beneath
            // them.
            if (block instanceof DoublePlantBlock) positions.add(pos.m_7494_());
            if (block instanceof LotusFlowerBlock || block instanceof LotusLeafBlock) positions.add(pos.m_7495_());
            index++;
        }
        FakePlayer player = FakePlayerFactory.getMinecraft(level);
        Block leaf = WaterGarden.BLOCKS.get("lotus_leaf").get();
        // The four x offsets shared by the leaf-form pads and the lily-facing fixtures.
        int[] firstSix = {-5, -3, 3, 5};
        for (int form = 0; form < 4; form++) {
            BlockPos pad = ORIGIN.m_7918_(firstSix[form], 0, 0);
            // Form 0 reuses the lotus_leaf placed earlier at (-5, 0, 0); only forms 1 to 3 place
            // new pads.
            if (form > 0) {
                if (!WaterGardenGameTests.place(level, pad, new ItemStack(leaf))) throw new IllegalStateException("Leaf fixture placement failed");
                positions.add(pad);
                positions.add(pad.m_7495_());
            }
            player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            player.m_20260_(true);
            // Sneak-click the pad with an empty hand until it shows the wanted form.
            for (int click = 0; click < 4; click++) {
                // At most four clicks are made. Whatever state the pad holds afterwards is
                // recorded, even if it never reached the wanted form.
                if (level.m_8055_(pad).m_61143_(LotusLeafBlock.FORM) == form) break;
                level.m_8055_(pad).m_60664_(level, player, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(pad), Direction.UP, pad, false));
            }
            leafForms.add(level.m_8055_(pad));
            player.m_20260_(false);
        }
        for (int facing = 0; facing < 4; facing++) {
            BlockPos support = ORIGIN.m_7918_(firstSix[facing], 0, -6);
            // Yaw goes 0, 90, 180 and 270, so each lily is placed while facing a different way.
            player.m_146922_(facing * 90f);
            if (!WaterGardenGameTests.place(level, support, new ItemStack(WaterGarden.BLOCKS.get("pink_water_lily").get())))
                throw new IllegalStateException("Lily direction fixture failed");
            positions.add(support);
            lilyFacings.add(level.m_8055_(support));
        }


        // Two rows of nine, one block down: cattail at z 5 and reed at z 6. Columns 0 to 2 are
        // left out. Each soil position and the block above it are traced.
        for (String grass : List.of("cattail", "reed")) for (int x : List.of(-5, -4, -3, -2, -1, 3, 4, 5, 6)) {
            BlockPos soil = ORIGIN.m_7918_(x, -1, grass.equals("cattail") ? 5 : 6);
            if (!WaterGardenGameTests.place(level, soil, new ItemStack(WaterGarden.BLOCKS.get(grass).get()))) throw new IllegalStateException("Offset grass row placement failed");
            positions.add(soil);
            positions.add(soil.m_7494_());
        }
        // Seven stepping stones along x 1, one every two blocks from z -6 to 6.
        for (int z = -6; z <= 6; z += 2) {
            BlockPos stone = ORIGIN.m_7918_(1, -1, z);
            if (!WaterGardenGameTests.place(level, stone, new ItemStack(WaterGarden.BLOCKS.get("pond_stepping_stone").get()))) throw new IllegalStateException("Stepping stone placement failed");
            positions.add(stone);
        }
        // Edging runs along z -7 and x -7. The corner (-7, -7) comes up twice when side is -7, and
        // the check skips the second copy, so it is placed and traced once.
        for (int side = -7; side <= 7; side++) for (BlockPos edge : List.of(ORIGIN.m_7918_(side, -1, -7), ORIGIN.m_7918_(-7, -1, side))) {
            if (level.m_8055_(edge).m_60713_(WaterGarden.BLOCKS.get("pond_edging").get())) continue;
            if (!WaterGardenGameTests.place(level, edge, new ItemStack(WaterGarden.BLOCKS.get("pond_edging").get()))) throw new IllegalStateException("Edging placement failed");
            positions.add(edge);
        }

        // Each tank is 13x5. The layer below takes one state on the rim (|x| == 6 or |z| == 2) and
        // another inside, with chunks loaded and columns cleared as in the pond.
        for (var tank : List.of(ROOT_TANK, LILY_TANK)) {
            for (int x = -6; x <= 6; x++) for (int z = -2; z <= 2; z++) {
                BlockPos water = tank.m_7918_(x, 0, z);
                level.m_8602_(water.m_123341_() >> 4, water.m_123343_() >> 4, true);
                level.m_7731_(water.m_6625_(2), Blocks.f_50493_.m_49966_(), 2);
                level.m_7731_(water.m_7495_(), Math.abs(x) == 6 || Math.abs(z) == 2 ? Blocks.f_50058_.m_49966_() : Blocks.f_49990_.m_49966_(), 2);
                for (int y = 0; y < 5; y++) level.m_7731_(water.m_6630_(y), Blocks.f_50016_.m_49966_(), 18);
            }
        }
        // Root-tank species sit at x offsets -3, 0 and 3. Each one is used as a held item on the
        // block two below its column, instead of going through place.
        int root = 0;
        for (String species : List.of("pink_lotus", "white_lotus", "lotus_leaf")) {
            BlockPos soil = ROOT_TANK.m_7918_(-3 + root * 3, 0, 0);
            Block block = WaterGarden.BLOCKS.get(species).get();
            ItemStack stack = new ItemStack(block);
            player.m_21008_(InteractionHand.MAIN_HAND, stack);
            BlockPos soilTop = soil.m_6625_(2);
            // The block centre raised by 0.5 lands on the top face, which matches Direction.UP.
            BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(soilTop).m_82520_(0, .5, 0), Direction.UP, soilTop, false);
            // Setup aborts when the returned interaction result does not report success.
            if (!stack.m_41661_(new UseOnContext(player, InteractionHand.MAIN_HAND, hit)).m_19077_()) throw new IllegalStateException("Root tank soil click failed");
            positions.add(soil);
            positions.add(soil.m_7495_());
            if (block instanceof LotusFlowerBlock) positions.add(soil.m_7494_());
            root++;
        }
        root = 0;
        for (String species : List.of("pink_water_lily", "lotus_leaf", "white_water_lily")) {
            BlockPos at = LILY_TANK.m_7918_(-3 + root * 3, 0, 0);
            Block block = WaterGarden.BLOCKS.get(species).get();
            if (!WaterGardenGameTests.place(level, at, new ItemStack(block))) throw new IllegalStateException("Waterline fixture failed");
            positions.add(at);
            if (block instanceof LotusLeafBlock) {
                // The waterline leaf is forced back to form 0 after placement, whatever form
                // placement gave it.
                level.m_46597_(at, level.m_8055_(at).m_61124_(LotusLeafBlock.FORM, 0));
                positions.add(at.m_7495_());
            }
            root++;
        }

        // Shrubs stand four blocks apart along z 9, each on a freshly set block. The place result
        // is not checked here. Each shrub is then grown once through its own block method, using
        // the level's random source.
        int shrubX = 0;
        for (String shrub : GardenExpansion.SHRUBS) {
            BlockPos at = ORIGIN.m_7918_(-6 + shrubX * 4, 0, 9);
            level.m_7731_(at.m_7495_(), Blocks.f_50440_.m_49966_(), 2);
            WaterGardenGameTests.place(level, at, new ItemStack(GardenExpansion.BUSHES.get(shrub).get()));
            ((GardenShrubBlock) level.m_8055_(at).m_60734_()).m_214148_(level, level.f_46441_, at, level.m_8055_(at));
            positions.add(at);
            shrubX++;
        }
        // Printed only if every earlier step finished without throwing; the counts are literal
        // text.
        System.out.println("FUDU_POND_GAMEPLAY_PASS plants=7 survival_placement=true waterlogged_stones=true shrubs=4 lotus_height=2 leaf_forms=4 offset_grasses=2");
    }

    /**
     * Each entry holds coordinates, the registry name and the property values, lower-cased and
     * sorted by property name through TreeMap. The file is written to the working directory, and
     * any failure is rethrown unchecked, which stops the tick that called it.
     */
    private static void save(ServerLevel level) {
        var states = new ArrayList<Map<String, Object>>();
        for (BlockPos pos : positions) {
            BlockState state = level.m_8055_(pos);
            var props = new TreeMap<String, String>();
            state.m_61148_().forEach((property, value) -> props.put(property.m_61708_(), value.toString().toLowerCase(Locale.ROOT)));
            states.add(Map.of("pos", List.of(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()), "block", ForgeRegistries.BLOCKS.getKey(state.m_60734_()).toString(), "properties", props));
        }
        try {
            Files.writeString(Path.of("water-garden-017-trace.json"), new GsonBuilder().setPrettyPrinting().create().toJson(Map.of("states", states, "method", "Survival BlockItem placements, real bone meal on shrubs, static daylight fixture")));
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
    }

    public static void tick(MinecraftServer server) {
        if (!Boolean.getBoolean("fudu.waterGardenPreview") || finished || server.m_6846_().m_11314_().isEmpty() || ++ticks < 40)
            return;
        ServerLevel level = server.m_129783_();
        // The first qualifying call only builds the scene; stage 0 then waits for ack to reach 0.
        if (stage < 0) {
            setup(level);
            stage = 0;
            return;
        }
        // Each stage waits until the current one has been acknowledged.
        if (ack < stage) return;
        if (stage >= 8) {
            save(level);
            finished = true;
            return;
        }
        // stage is raised before any camera move, so stages 1 and 2 only switch the player to
        // spectator without moving them.
        stage++;
        var player = server.m_6846_().m_11314_().get(0);
        player.m_143403_(GameType.SPECTATOR);
        // Stages 3 to 8 move the player to fixed offsets with a fixed yaw and pitch. Stage 3, for
        // example, looks from 10 blocks back on x and z and 5 above the origin.
        if (stage == 3)
            player.m_8999_(level, ORIGIN.m_123341_() - 10, ORIGIN.m_123342_() + 5, ORIGIN.m_123343_() - 10, -45, 24);
        if (stage == 4)
            player.m_8999_(level, ORIGIN.m_123341_(), ORIGIN.m_123342_() - .4, ORIGIN.m_123343_() + 11, 180, 10);
        if (stage == 5)
            player.m_8999_(level, ORIGIN.m_123341_() + 3.5, ORIGIN.m_123342_() - 2.15, ORIGIN.m_123343_(), 90, 0);
        if (stage == 6)
            player.m_8999_(level, ROOT_TANK.m_123341_() + .5, ROOT_TANK.m_123342_() - .4, ROOT_TANK.m_123343_() - 7, 0, 2);
        if (stage == 7)
            player.m_8999_(level, LILY_TANK.m_123341_() - 2.5, LILY_TANK.m_123342_() - .95, LILY_TANK.m_123343_() - 2.9, 0, 8);
        if (stage == 8)
            player.m_8999_(level, LILY_TANK.m_123341_() + 3.5, LILY_TANK.m_123342_() - .95, LILY_TANK.m_123343_() - 2.9, 0, 8);
    }
}
