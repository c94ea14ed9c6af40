/*
 * Builds a fixed gallery of scholar stone groups by placing each stone through the item's own
 * placement call, then steps the first online player through seven camera views and finally writes
 * every placed block state to a JSON trace. tick drives everything: after a warm-up it builds all
 * groups in one pass, then moves to the next view only once ack has caught up with stage. group
 * records each placed root in roots, and save reads that list back after the last view.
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
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Builds a gallery of scholar stone groups through real BlockItem.place calls,
 * steps the player's camera through fixed views and writes the placed states to a trace file.
 */
public final class ScholarStoneDemo {
    /**
     * Volatile so that values written by another thread are seen by tick; stage runs from -1 (not
     * built) through 0..6, one per camera view.
     */
    public static volatile int stage = -1;
    public static volatile int ack = -1;
    public static boolean finished;
    /**
     * Counts the ticks spent waiting before the build, while stage is still negative.
     */
    private static int ticks;
    /**
     * Root position of every stone in placement order; the full build adds 4 + 12 + 12 + 24 = 52
     * entries.
     */
    private static final List<BlockPos> roots = new ArrayList<>();

    private static void group(ServerLevel level, ServerPlayer player, int x, int z,
                              int[] kinds, int[][] layout) {
        BlockPos origin = new BlockPos(x, 190, z);
        // Lays a floor one block below y 190 and clears four layers above it over an 8 by 8 square
        // from -2 to +5, so that layouts up to 4 blocks wide fit with a margin.
        for (int dx = -2; dx <= 5; dx++) for (int dz = -2; dz <= 5; dz++) {
            level.m_7731_(origin.m_7918_(dx, -1, dz), Blocks.f_152544_.m_49966_(), 2);
            for (int y = 0; y < 4; y++)
                level.m_7731_(origin.m_7918_(dx, y, dz), Blocks.f_50016_.m_49966_(), 2);
        }
        for (int i = 0; i < kinds.length; i++) {
            BlockPos pos = origin.m_7918_(layout[i][0], 0, layout[i][1]);
            Block block = ScholarStones.BLOCKS.get(ScholarStones.KINDS.get(kinds[i])).get();
            ItemStack stack = new ItemStack(block);
            // Gives consecutive stones in a group rotations of 0, 90, 180 and 270, so one group is
            // placed from four different facings.
            player.m_146922_(i % 4 * 90);
            player.m_21008_(InteractionHand.MAIN_HAND, stack);
            // Aims at the centre of the top face of the block below, with face UP, so that the
            // placement lands exactly on pos.
            BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(pos.m_7495_()).m_82520_(0.0, 0.5, 0.0),
                Direction.UP, pos.m_7495_(), false);
            BlockItem item = (BlockItem) stack.m_41720_();
            // Fails the whole run if the placement result is not a success or the expected block
            // did not end up at pos.
            if (!item.m_40576_(new BlockPlaceContext(level, player, InteractionHand.MAIN_HAND, stack, hit)).m_19077_()
                || !level.m_8055_(pos).m_60713_(block))
                throw new IllegalStateException("Stone demonstration item placement failed: " + pos);
            roots.add(pos);
        }
    }

    private static void camera(ServerPlayer player, int index) {
        // Each row is x, y, z, then two rotation angles that are passed on as floats; index must
        // be 0..6.
        double[][] views = {
            {1644.5, 192.4, 650.8, 180.0, 13.0}, {1648.0, 197.5, 642.0, 0.0, 22.0},
            {1650.0, 195.0, 670.0, 0.0, 14.0}, {1650.0, 200.0, 688.0, 0.0, 23.0},
            {1637.5, 192.3, 701.8, -34.0, 29.0}, {1643.8, 191.1, 645.0, -155.0, 8.0},
            {1644.8, 192.2, 710.5, 145.0, 26.0}
        };
        double[] view = views[index];
        player.m_8999_(player.m_284548_(), view[0], view[1], view[2], (float) view[3], (float) view[4]);
    }

    private static void save(ServerLevel level) {
        List<Map<String, Object>> states = new ArrayList<>();
        for (BlockPos root : roots) {
            ScholarStoneBlock block = (ScholarStoneBlock) level.m_8055_(root).m_60734_();
            // Tall stones occupy the root and the block above it, so two states are written for
            // them.
            for (int y = 0; y < (block.tall ? 2 : 1); y++) {
                BlockPos pos = root.m_6630_(y);
                BlockState state = level.m_8055_(pos);
                Map<String, String> props = new TreeMap<>();
                // A TreeMap sorts the property names, and values are lowercased, which keeps the
                // output order stable between runs.
                state.m_61148_().forEach((property, value) ->
                    props.put(property.m_61708_(), value.toString().toLowerCase(Locale.ROOT)));
                states.add(Map.of("pos", List.of(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()),
                    "block", ForgeRegistries.BLOCKS.getKey(state.m_60734_()).toString(), "properties", props));
            }
        }
        try {
            Files.writeString(Path.of("scholar-stones-trace.json"),
                new GsonBuilder().setPrettyPrinting().create().toJson(Map.of(
                    "root_count", roots.size(), "states", states, "placement", "BlockItem.place")));
        } catch (Exception e) { throw new RuntimeException(e); }
        System.out.println("FUDU_STONE_GAMEPLAY_PASS roots=" + roots.size()
            + " states=" + states.size() + " actual_item_placement=true");
    }

    public static void tick(MinecraftServer server) {
        // Runs only when the system property is set, the demo has not finished and at least one
        // player is online.
        if (!Boolean.getBoolean("fudu.stonePreview") || finished || server.m_6846_().m_11314_().isEmpty()) return;
        ServerLevel level = server.m_129783_();
        ServerPlayer player = server.m_6846_().m_11314_().get(0);
        // Removes dropped items inside the gallery box on every tick.
        for (ItemEntity item : level.m_45976_(ItemEntity.class, new AABB(1638, 189, 636, 1690, 196, 726)))
            item.m_146870_();
        if (stage < 0) {
            if (++ticks < 40) return;
            level.m_46469_().m_46170_(GameRules.f_46143_).m_151489_(0, server);
            level.m_46469_().m_46170_(GameRules.f_46140_).m_46246_(false, server);
            level.m_8615_(6000); level.m_8606_(6000, 0, false, false);
            // Chunk columns 102..104 by 39..45 span block x 1632..1679 and z 624..735, which
            // covers every group built below.
            for (int cx = 102; cx <= 104; cx++) for (int cz = 39; cz <= 45; cz++) level.m_8602_(cx, cz, true);
            player.m_143403_(GameType.CREATIVE); player.m_150110_().f_35935_ = true; player.m_6885_();
            for (int x = 1638; x <= 1662; x++) for (int z = 638; z <= 645; z++)
                for (int y = 190; y <= 193; y++)
                    level.m_7731_(new BlockPos(x, y, z), Blocks.f_50016_.m_49966_(), 2);
            // Single stones, one per kind, at x 1640, 1643, 1646 and 1649.
            for (int i = 0; i < 4; i++) group(level, player, 1640 + i * 3, 640,
                new int[]{i}, new int[][]{{0, 0}});
            int n = 0;
            // Every unordered pair of the four kinds, six in all; for example n = 4 is the pair
            // {1,3} at x 1647 and z 666.
            for (int a = 0; a < 4; a++) for (int b = a + 1; b < 4; b++, n++)
                group(level, player, 1640 + n % 3 * 7, 658 + n / 3 * 8, new int[]{a, b},
                    new int[][]{{0, 0}, {1, 0}});
            for (int skip = 0; skip < 4; skip++) {
                int[] kinds = new int[3]; int j = 0;
                // Builds each triple by leaving one kind out; skip = 1 gives kinds {0,2,3}.
                for (int i = 0; i < 4; i++) if (i != skip) kinds[j++] = i;
                group(level, player, 1640 + skip * 6, 685, kinds, new int[][]{{0,0},{1,0},{0,1}});
            }
            int[][][] layouts = {
                {{0,0},{1,0},{0,1},{1,1}}, {{0,0},{1,0},{2,0},{3,0}}, {{0,0},{0,1},{0,2},{1,2}},
                {{0,0},{1,0},{2,0},{1,1}}, {{0,0},{1,0},{1,1},{2,1}}, {{0,0},{1,0},{1,1},{1,2}}
            };
            // All four kinds in each of the six shapes, three per row, with rows 10 blocks apart.
            for (int i = 0; i < 6; i++) group(level, player, 1640 + i % 3 * 9, 706 + i / 3 * 10,
                new int[]{0, 1, 2, 3}, layouts[i]);
            // Empties the main hand so that the last placed stack is not left held.
            player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            camera(player, 0);
            stage = 0;
        } else if (ack >= stage) {
            // advance only once the current stage has been acknowledged
            if (stage == 6) { save(level); finished = true; return; }
            stage++;
            camera(player, stage);
        }
    }
}
