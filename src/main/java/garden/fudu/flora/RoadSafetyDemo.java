/*
 * Stages a scripted road scene on the server and drives its camera. The scene runs only when the
 * `fudu.roadSafetyPreview` property is set, the packaged world checks have finished and a player
 * is online. The first tick either rebuilds a ramp, its Mishang markings and a ceiling, then
 * snapshots them to NBT, or, in reload mode, checks the loaded world against that snapshot. After
 * that, `stage` moves forward one step each time the client sets `ack` to match it. The client
 * publishes `ack` from the render thread, which is why `stage`, `ack` and `finished` are volatile.
 */
package garden.fudu.flora;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public final class RoadSafetyDemo {
    /**
     * Scene anchor. Every block, preview edge and camera position is an offset from this point.
     */
    public static final BlockPos P = new BlockPos(-4096, 220, -4096);
    /**
     * Positions of the road cells the builder created, or that were confirmed on reload. The
     * client scene reads these to inspect meshes.
     */
    public static final List<BlockPos> CELLS = new ArrayList<>();
    /**
     * Both start at -1. The server advances `stage` only once `ack >= stage`, so the two threads
     * move in lockstep.
     */
    public static volatile int stage = -1;
    public static volatile int ack = -1;
    public static volatile boolean finished;
    /**
     * Ceiling states kept in insertion order. They are checked after building, written to the
     * snapshot and compared again on reload.
     */
    private static final Map<BlockPos, BlockState> ROOF = new LinkedHashMap<>();

    static Vec3 v(double x, double y, double z) {
        return new Vec3(P.m_123341_()+x, P.m_123342_()+y, P.m_123343_()+z);
    }
    /**
     * The left and right edges of the preview run along x=0.5 and x=7.5, from y+1 at z=0.5 up to
     * y+3 at z=15.5.
     */
    static List<Vec3> previewLeft() {
        return List.of(v(.5,1,.5), v(.5,3,15.5));
    }
    static List<Vec3> previewRight() {
        return List.of(v(7.5,1,.5), v(7.5,3,15.5));
    }

    /**
     * Views 0 and 1 are fixed overview shots. Views 3 to 7 share one position and pick their yaw
     * and pitch from the arrays below. For example, view 4 uses index 1, giving yaw 0 and pitch
     * 28.
     */
    private static void camera(MinecraftServer s, int view) {
        ServerPlayer p = s.m_6846_().m_11314_().get(0);
        // The curb and diagonal fixtures take over view 1 when their system properties are set.
        if (view == 1 && System.getProperty("fudu.curbFitFixture") != null) {
            RoadCurbDemo.camera(p); return; }
        if (view == 1 && Boolean.getBoolean("fudu.diagonalJoinPreview")) {
            p.m_8999_(s.m_129783_(), RoadDiagonalDemo.P.m_123341_() + 10,
                    RoadDiagonalDemo.P.m_123342_() + 10,
                    RoadDiagonalDemo.P.m_123343_() - 8, 16, 35); return; }
        if (view >= 3) {
            float[] pitch = {8,28,48,20,20};
            float[] yaw = {0,0,0,-16,16};
            p.m_8999_(s.m_129783_(), P.m_123341_()+4,
                    P.m_123342_()+4.2, P.m_123343_()-2,
                    yaw[view-3], pitch[view-3]); return;
        }
        // View 1 is a low shot near the front edge. Any other view below 3, which in practice is
        // view 0, is a high shot pulled back at yaw 28 and pitch 44.
        p.m_8999_(s.m_129783_(),
                P.m_123341_()+(view == 1 ? 4 : 12),
                P.m_123342_()+(view == 1 ? 4.2 : 13),
                P.m_123343_()+(view == 1 ? -1 : -5),
                view == 1 ? 0 : 28, view == 1 ? 24 : 44);
    }

    public static void tick(MinecraftServer s) {
        // Any missing precondition makes the tick return without doing anything, so the scene
        // simply waits until tests finish and a player joins.
        if (!Boolean.getBoolean("fudu.roadSafetyPreview")
                || finished || !PackagedWorldCheck.testsFinished()
                || s.m_6846_().m_11314_().isEmpty()) return;
        ServerLevel l = s.m_129783_();
        ServerPlayer player = s.m_6846_().m_11314_().get(0);
        if (stage < 0) {
            // Forces and loads the 4×4 chunk block around P's chunk. P.x>>4 is -256, so x runs
            // over chunks -257 to -254, and z does the same.
            for (int x=-1; x<=2; x++) for (int z=-1; z<=2; z++) {
                l.m_8602_((P.m_123341_()>>4)+x, (P.m_123343_()>>4)+z, true);
                l.m_6325_((P.m_123341_()>>4)+x, (P.m_123343_()>>4)+z);
            }
            player.m_143403_(GameType.SPECTATOR);
            // Fixes the scene at time 6000 with clear weather, and turns off the game rule
            // selected here so lighting stays constant across screenshots.
            l.m_8615_(6000);
            l.m_8606_(6000, 0, false, false);
            l.m_46469_().m_46170_(GameRules.f_46140_).m_46246_(false, s);
            RoadDiagonalDemo.setup(l,
                    Boolean.getBoolean("fudu.roadReload"));
            RoadCurbDemo.setup(l, Boolean.getBoolean("fudu.roadReload"));
            // Reload mode checks persistence instead of rebuilding. Each saved cell must still
            // hold a RoadEntity whose saved surface matches, and each ceiling block must match its
            // saved state. Any mismatch throws.
            if (Boolean.getBoolean("fudu.roadReload")) {
                try {
                    var root = net.minecraft.nbt.NbtIo
                            .m_128937_(java.nio.file.Path.of("road-safety-snapshot.nbt").toFile());
                    for (var tag : root.m_128437_("Cells", 10)) {
                        var row = (net.minecraft.nbt.CompoundTag) tag;
                        BlockPos pos = BlockPos.m_122022_(row.m_128454_("Pos"));
                        if (l.m_7702_(pos) instanceof RoadEntity e
                                && e.cell.save().equals(row.m_128469_("Surface"))) CELLS.add(pos);
                        else throw new IllegalStateException("Road decal changed on reload");
                    }
                    for (var tag : root.m_128437_("Roof", 10)) {
                        var row = (net.minecraft.nbt.CompoundTag) tag;
                        BlockPos pos = BlockPos.m_122022_(row.m_128454_("Pos"));
                        BlockState state = net.minecraft.nbt.NbtUtils
                                .m_247651_(l.m_246945_(Registries.f_256747_),
                                        row.m_128469_("State"));
                        if (!l.m_8055_(pos).equals(state)) throw new IllegalStateException("Ceiling changed on reload");
                        ROOF.put(pos, state);
                    }
                } catch (java.io.IOException ex) { throw new RuntimeException(ex); }
                // Goes straight to stage 2, the cache-check stage, with the overview camera,
                // skipping the close-up stage 1.
                stage = 2;
                camera(s,0);
                System.out.println("FUDU_ROAD_SAFETY_RELOAD_PASS cells="
                        + CELLS.size() + " roof=" + ROOF.size()
                        + " decals=true");
                return;
            }

            // Clear the area and lay the floor below the base height.
            for (BlockPos pos : BlockPos.m_121940_(P.m_7918_(-2,-2,-2),
                    P.m_7918_(11,7,20))) {
                // Flag 18 is passed on every placement in this method. Blocks below P's height
                // become the floor block and everything else in the box becomes the second block.
                l.m_7731_(pos, pos.m_123342_() < P.m_123342_()
                        ? Blocks.f_50222_.m_49966_() : Blocks.f_50016_.m_49966_(), 18);
            }
            var registry = ForgeRegistries.BLOCKS;
            BlockState road = registry.getValue(new ResourceLocation("mishanguc",
                    "road_block")).m_49966_();
            BlockState line = registry.getValue(new ResourceLocation("mishanguc",
                    "road_with_yellow_double_line")).m_49966_();
            // The double-line block's `axis` property is set to Z, so the line runs along the
            // ramp's length.
            line = line.m_61124_((EnumProperty<Direction.Axis>) line.m_60734_().m_49965_().m_61081_("axis"),
                    Direction.Axis.Z);
            BlockState arrow = registry.getValue(new ResourceLocation("mishanguc",
                    "arrow_straight_mark")).m_49966_();
            // Builds a stepped ramp: rows z=0–7 get one layer (y=0), and rows z=8–15 get two
            // layers (y=0–1). The yellow line runs down column x=4.
            for (int x=0; x<8; x++) for (int z=0; z<16; z++)
                for (int y=0; y<=z/8; y++)
                    l.m_7731_(P.m_7918_(x,y,z), x == 4 ? line : road, 18);
            // One arrow sits on the lower step. A second arrow, rotated 90°, sits on the upper
            // step, so the markings cover both heights and two orientations.
            l.m_7731_(P.m_7918_(2,1,3), arrow, 18);
            l.m_7731_(P.m_7918_(6,2,11),
                    arrow.m_60717_(Rotation.CLOCKWISE_90), 18);
            // Ceiling over the far end; the preview must leave it untouched.
            for (int x=0; x<8; x++) for (int z=12; z<16; z++) {
                BlockPos pos = P.m_7918_(x,3,z);
                l.m_7731_(pos, Blocks.f_50470_.m_49966_(), 18);
                // Records the state as it reads back from the world, so later comparisons use
                // exactly what was placed.
                ROOF.put(pos, l.m_8055_(pos));
            }
            List<Vec3> left = previewLeft(), right = previewRight();
            ServerPlayer builder = RoadGameTests.player(l, P, 120);
            // The cell positions come from the plan, which is made with the same edges and flags
            // as the build. The build itself happens through a helper player.
            RoadBuilder.Plan plan = RoadBuilder.plan(l, left, right,
                    false, true, road);
            RoadBuilder.build(builder, left, right, false, true, road);
            CELLS.addAll(plan.cells().keySet());
            // The build must not have altered any ceiling block above the far end.
            for (var row : ROOF.entrySet())
                if (!l.m_8055_(row.getKey()).equals(row.getValue()))
                    throw new IllegalStateException("Preview damaged ceiling");
            // The snapshot saves each cell's position and serialized surface, plus each ceiling
            // position and block state, for the reload check above.
            var root = new net.minecraft.nbt.CompoundTag();
            var cells = new net.minecraft.nbt.ListTag();
            for (BlockPos pos : CELLS) {
                net.minecraft.nbt.CompoundTag row = new net.minecraft.nbt.CompoundTag();
                row.m_128356_("Pos", pos.m_121878_());
                row.m_128365_("Surface", ((RoadEntity) l.m_7702_(pos)).cell.save());
                cells.add(row);
            }
            root.m_128365_("Cells", cells);
            var roof = new net.minecraft.nbt.ListTag();
            ROOF.forEach((pos, state) -> {
                net.minecraft.nbt.CompoundTag row = new net.minecraft.nbt.CompoundTag();
                row.m_128356_("Pos", pos.m_121878_());
                row.m_128365_("State", net.minecraft.nbt.NbtUtils.m_129202_(state));
                roof.add(row);
            });
            root.m_128365_("Roof", roof);
            try {
                net.minecraft.nbt.NbtIo.m_128944_(root,
                        java.nio.file.Path.of("road-safety-snapshot.nbt").toFile());
            } catch (java.io.IOException ex) { throw new RuntimeException(ex); }
            stage = 0; camera(s,0);
            System.out.println("FUDU_ROAD_SAFETY_PLACED cells="
                    + CELLS.size() + " roof=" + ROOF.size() + " source=mishanguc");
            return;
        }
        // Waits until the client has screenshotted the current stage.
        if (ack < stage) return;
        if (stage == 0) { stage = 1; camera(s,1); return; }
        if (stage == 1) { stage = 2; camera(s,0); return; }
        // Without the anchor-check property the run ends after stage 2. With it, stages 3 to 7 are
        // shown first, and the run ends once stage 7 has been acknowledged.
        if (!Boolean.getBoolean("fudu.previewAnchorCheck") || stage >= 7) {
            finished = true;
            System.out.println("FUDU_ROAD_SAFETY_PREVIEW_PASS cached=true saved=true roof=true");
            return;
        }
        stage++;
        // Each anchor stage hands the player a tool holding the same two preview edges and
        // switches to that stage's camera angle.
        ItemStack tool = new ItemStack(RoadRamps.TOOL.get());
        RoadTool.edges(tool.m_41784_(), previewLeft(), previewRight());
        player.m_21008_(InteractionHand.MAIN_HAND, tool);
        camera(s, stage);
    }
}
