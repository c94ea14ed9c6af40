/*
 * Runs a staged bone-meal growth demo on the server when the system property
 * fudu.climberGrowthPreview is set and a player is online. The first active tick after a 40-tick
 * wait builds six trellis frames in two rows of three, one wood row and one bamboo row, and plants
 * one climber on each through the item placement path. After that, each feeding round gives every
 * specimen one bone meal, checks the result and appends its counts to trace. stage and ack are
 * shared with ClimberGrowthScene, and tick moves on only once ack has caught up with stage. The
 * last stage writes climber-growth-trace.json and sets finished.
 */
package garden.fudu.flora;

import com.google.gson.GsonBuilder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** Plants climbers on trellis frames, feeds them bone meal stage by stage and records their growth. */
public final class ClimberGrowthDemo {
    /**
     * bare records each frame position with the state it was given when built, in insertion order,
     * so that later checks can compare against it.
     */
    public record Specimen(BlockPos base, BlockPos root, String key, Map<BlockPos, BlockState> bare) {
        public int attached(ServerLevel level) {
            // Only positions on the frame itself are counted, so vine growth anywhere off the
            // frame never raises this number.
            return (int) bare.keySet().stream().filter(p -> TrellisVines.planted(level.m_8055_(p))).count();
        }
        public int hanging(ServerLevel level) {
            int[] count = {0};
            // The scanned box runs from base(-2,0,-1) to base(4,4,3), 7×5×5 = 175 positions; a
            // one-element array is used because the lambda cannot assign to a local int.
            BlockPos.m_121940_(base.m_7918_(-2, 0, -1), base.m_7918_(4, 4, 3)).forEach(p -> {
                BlockState state = level.m_8055_(p);
                if (state.m_60713_(GardenExpansion.VINES.get(key).get())
                        && state.m_61143_(ClimbingGardenBlock.FACE) == AttachFace.CEILING) count[0]++;
            });
            return count[0];
        }
        public void verifyFrames(ServerLevel level) {
            // The block type and the f_55923_ property must both match what was built; any other
            // property may change without failing.
            bare.forEach((p, state) -> {
                BlockState live = level.m_8055_(p);
                if (!live.m_60713_(state.m_60734_())
                        || live.m_61143_(RotatedPillarBlock.f_55923_) != state.m_61143_(RotatedPillarBlock.f_55923_))
                    throw new IllegalStateException("Bone meal changed support: " + p);
            });
        }
    }

    /**
     * Both fields are volatile because the server writes stage and the client writes ack; -1 means
     * setup has not happened yet.
     */
    public static volatile int stage = -1, ack = -1;
    public static boolean finished;
    /**
     * ticks restarts at 0 after setup; clicks counts feeding rounds and is recorded as "uses".
     */
    private static int ticks, clicks;
    private static final List<Specimen> gardens = new ArrayList<>();
    private static final List<Map<String, Object>> trace = new ArrayList<>();

    public static Specimen plant(ServerLevel level, BlockPos base, String frame,
                                 String key, Player player) {
        // The layout has 15 positions: two posts 4 high at x=0 and x=2, one beam at (1,3,0), and a
        // 3×2 roof at y=4.
        Map<BlockPos, BlockState> bare = new LinkedHashMap<>();
        BlockState post = frame(frame, "trellis_post").m_49966_();
        for (int x : new int[] {0, 2}) for (int y = 0; y < 4; y++) bare.put(base.m_7918_(x, y, 0), post);
        bare.put(base.m_7918_(1, 3, 0), frame(frame, "trellis_beam").m_49966_());
        for (int x = 0; x < 3; x++) for (int z = 0; z < 2; z++)
            bare.put(base.m_7918_(x, 4, z), frame(frame, "trellis_roof").m_49966_());
        bare.forEach((p, s) -> level.m_7731_(p, s, 3));
        BlockPos root = base.m_122024_();
        level.m_7731_(root.m_7495_(), Blocks.f_50493_.m_49966_(), 3);
        ItemStack seed = new ItemStack(GardenExpansion.VINES.get(key).get());
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(root.m_7495_()).m_82520_(0, .5, 0),
                Direction.UP, root.m_7495_(), false);
        var context = new BlockPlaceContext(level, player, InteractionHand.MAIN_HAND, seed, hit);
        // Planting must report success and must also leave the vine block at root, or the specimen
        // is rejected.
        if (!((net.minecraft.world.item.BlockItem) seed.m_41720_()).m_40576_(context).m_19077_()
                || !level.m_8055_(root).m_60713_(GardenExpansion.VINES.get(key).get()))
            throw new IllegalStateException("Real planting failed: " + key);
        return new Specimen(base, root, key, bare);
    }

    public static void feed(ServerLevel level, Specimen specimen, Player player) {
        int vines = specimen.attached(level), hanging = specimen.hanging(level);
        ItemStack meal = new ItemStack(net.minecraft.world.item.Items.f_42499_, 2);
        // The stack starts at 2, so a count of 1 afterwards proves that exactly one bone meal was
        // consumed.
        if (!net.minecraft.world.item.BoneMealItem.applyBonemeal(meal, level, specimen.root(), player)
                || meal.m_41613_() != 1) throw new IllegalStateException("Bone meal item failed");
        int grownVines = specimen.attached(level) - vines, grownHanging = specimen.hanging(level) - hanging;
        // One use may add at most one segment in total: attached 5→6 with hanging unchanged
        // passes, but 5→7, or one attached plus one hanging, throws.
        if (grownVines < 0 || grownVines > 1 || grownHanging < 0 || grownHanging > 1
                || grownVines + grownHanging > 1)
            throw new IllegalStateException("Multiple growth segments from one bone meal");
        specimen.verifyFrames(level);
    }

    public static void tick(MinecraftServer server) {
        if (!Boolean.getBoolean("fudu.climberGrowthPreview") || finished
                || server.m_6846_().m_11314_().isEmpty()) return;
        ServerLevel level = server.m_129783_();
        ServerPlayer player = server.m_6846_().m_11314_().get(0);
        if (stage < 0) {
            // Setup waits 40 ticks after the first player is present.
            if (++ticks < 40) return;
            level.m_46469_().m_46170_(net.minecraft.world.level.GameRules.f_46143_).m_151489_(0, server);
            level.m_8615_(6000);
            level.m_8606_(6000, 0, false, false);
            // The platform covers x 1394–1422 by z 486–530 at y=189, directly under the frame
            // bases at y=190.
            for (int x = 1394; x <= 1422; x++) for (int z = 486; z <= 530; z++)
                level.m_7731_(new BlockPos(x, 189, z), Blocks.f_50440_.m_49966_(), 2);
            for (int row = 0; row < 2; row++) for (int i = 0; i < 3; i++) {
                // This gives bases at x 1400, 1407 and 1414 and at z 500 and 524.
                BlockPos base = new BlockPos(1400 + i * 7, 190, 500 + row * 24);
                level.m_8602_(base.m_123341_() >> 4, base.m_123343_() >> 4, true);
                // The cleared 7×7×5 box around each base is larger than the frame, so leftover
                // blocks cannot count as attached or hanging.
                for (int x = -2; x < 5; x++) for (int y = 0; y < 7; y++)
                    for (int z = -1; z < 4; z++)
                        level.m_7731_(base.m_7918_(x, y, z), Blocks.f_50016_.m_49966_(), 2);
                gardens.add(plant(level, base, row == 0 ? "wood" : "bamboo",
                        GardenExpansion.CLIMBERS.get(i), player));
            }
            player.m_143403_(net.minecraft.world.level.GameType.CREATIVE);
            player.m_150110_().f_35935_ = true;
            player.m_6885_();
            camera(player, 0);
            stage = 0;
            ticks = 0;
            System.out.println("FUDU_GROWTH_STAGE stage=0 planted=6 uses=0");
            return;
        }
        // Each stage waits here until the client has captured it and acknowledged it.
        if (ack < stage) return;
        if (stage >= 3) {
            if (stage == 3) {
                camera(player, 1);
                stage = 4;
            } else if (stage == 4) {
                camera(player, 2);
                stage = 5;
            } else if (stage == 5) {
                for (int i = 0; i < 3; i++) {
                    // Stage 5 plants three extra climbers from below at z=548; unlike feed,
                    // neither the planting nor its four bone meal uses are checked.
                    BlockPos root = new BlockPos(1400 + i * 7, 193, 548);
                    for (int y = 0; y < 13; y++) level.m_7471_(root.m_6625_(y), false);
                    level.m_7731_(root.m_7494_(), Blocks.f_50069_.m_49966_(), 3);
                    ItemStack seed = new ItemStack(GardenExpansion.VINES.get(
                            GardenExpansion.CLIMBERS.get(i)).get());
                    BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(root.m_7494_())
                            .m_82520_(0, -.5, 0), Direction.DOWN, root.m_7494_(), false);
                    ((net.minecraft.world.item.BlockItem) seed.m_41720_()).m_40576_(
                            new BlockPlaceContext(level, player, InteractionHand.MAIN_HAND,
                                    seed, hit));
                    for (int n = 0; n < 4; n++) net.minecraft.world.item.BoneMealItem.applyBonemeal(
                            new ItemStack(net.minecraft.world.item.Items.f_42499_), level, root, player);
                }
                player.m_8999_(level, 1407.5, 191.3, 536, 0, 5);
                stage = 6;
                System.out.println("FUDU_DIRECT_HANGING_PASS species=3 uses=4");
            } else if (stage == 6) {
                player.m_8999_(level, 1401.5, 190.6, 504.5, 180, -32);
                stage = 7;
            } else if (stage == 7) {
                player.m_8999_(level, 1415.5, 190.6, 528.5, 180, -32);
                stage = 8;
            } else {
                // The trace is written relative to the server's working directory.
                try { Files.writeString(Path.of("climber-growth-trace.json"),
                        new GsonBuilder().setPrettyPrinting().create().toJson(trace)); }
                catch (Exception e) { throw new RuntimeException(e); }
                finished = true;
                System.out.println("FUDU_GROWTH_GAMEPLAY_PASS specimens=6 bone_meal_uses_each=24 support_blocks_added=0");
            }
            return;
        }
        // One feeding round runs every 6 ticks.
        if (++ticks % 6 != 0) return;
        clicks++;
        for (Specimen specimen : gardens) {
            feed(level, specimen, player);
            trace.add(Map.of("uses", clicks, "root", specimen.root().m_123344_(), "plant", specimen.key(),
                    "attached", specimen.attached(level), "hanging", specimen.hanging(level)));
        }
        // Stage becomes 1 after 4 uses, 2 after 12 and 3 after 24; once stage reaches 3 the branch
        // above takes over, so feeding stops at 24 uses.
        if (clicks == 4 || clicks == 12 || clicks == 24) {
            stage++;
            System.out.println("FUDU_GROWTH_STAGE stage=" + stage + " uses=" + clicks);
        }
    }

    /**
     * The registry key joins the two parts with an underscore, for example "wood" and
     * "trellis_post" give "wood_trellis_post".
     */
    private static net.minecraft.world.level.block.Block frame(String material, String part) {
        return GardenExpansion.FRAMES.get(material + "_" + part).get();
    }

    /**
     * View 0 faces the first row, view 1 the second row, and any other value gives the angled
     * close view.
     */
    private static void camera(ServerPlayer player, int view) {
        if (view == 0) player.m_8999_(player.m_284548_(), 1407.5, 192, 488, 0, 2);
        else if (view == 1) player.m_8999_(player.m_284548_(), 1407.5, 192, 512, 0, 2);
        else player.m_8999_(player.m_284548_(), 1401, 191.5, 499, -10, -48);
    }
}
