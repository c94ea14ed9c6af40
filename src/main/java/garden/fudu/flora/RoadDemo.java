/*
 * Runs a staged road preview from the server tick. The first eligible tick builds three test roads
 * by driving the placement tool, then advances one camera view each time ack catches up with
 * stage. The final stage saves every road cell to road-snapshot.nbt. With fudu.roadReload set,
 * that first tick instead checks the saved cells against the world and jumps straight to the final
 * stage, which writes the snapshot again. stage, ack and finished are volatile statics; this class
 * only reads ack and only writes the other two.
 */
package garden.fudu.flora;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** Visual road builder preview; it drives the placement tool and is only active when the fudu.roadPreview property is set. */
public final class RoadDemo {
    /**
     * A fixed, far-off origin; every preview coordinate is an offset from it.
     */
    public static final BlockPos P = new BlockPos(-4096, 240, -4096);
    /**
     * A stage of -1 means the scene has not been built yet, and finished stops all further ticks.
     */
    public static volatile int stage = -1, ack = -1; public static volatile boolean finished;
    /**
     * Holds the cell positions that were built or verified, which the final stage saves.
     */
    public static final List<BlockPos> CELLS = new ArrayList<>();
    static Vec3 at(double x, double y, double z) { return new Vec3(P.m_123341_() + x, P.m_123342_() + y, P.m_123343_() + z); }
    static List<Vec3> fanLeft() { return List.of(at(51, 3, 20)); }
    /**
     * The right edge traces a half circle of radius about 8 around the single left point at
     * (51,20), rising 1.5 blocks per point from y 0 to y 6, so the road fans around a pivot.
     */
    static List<Vec3> fanRight() { return List.of(at(43, 0, 20), at(45.375, 1.5, 25.625), at(51, 3, 28), at(56.625, 4.5, 25.625), at(59, 6, 20)); }
    private static void camera(MinecraftServer server, int view) {
        ServerPlayer player = server.m_6846_().m_11314_().get(0); ServerLevel level = server.m_129783_();
        // Views 1 and 2 are fixed poses, and any other value, including 0, uses the overview pose.
        if (view == 1) player.m_8999_(level, P.m_123341_() + 9, P.m_123342_() + 3, P.m_123343_() - 3, 20, 12);
        else if (view == 2) player.m_8999_(level, P.m_123341_() + 51, P.m_123342_() + 13, P.m_123343_() + 8, 0, 35);
        else player.m_8999_(level, P.m_123341_() + 57, P.m_123342_() + 34, P.m_123343_() - 23, 34, 31);
    }
    /**
     * Uses the held tool on each point as if clicking the top face of the block under it. The
     * -0.01 shift makes a point at y=240.0 pick support y=239. A temporary block gives the click
     * something to hit, and the original state is put back afterwards.
     */
    private static void select(ServerPlayer player, List<Vec3> points) {
        ServerLevel level = player.m_284548_(); ItemStack tool = player.m_21205_();
        for (Vec3 point : points) { BlockPos support = BlockPos.m_274446_(point.m_82520_(0, -0.01, 0)); BlockState before = level.m_8055_(support); level.m_7731_(support, Blocks.f_50505_.m_49966_(), 18); tool.m_41661_(new UseOnContext(player, InteractionHand.MAIN_HAND, new BlockHitResult(point, Direction.UP, support, false))); level.m_7731_(support, before, 18); }
    }
    public static void tick(MinecraftServer server) {
        // This runs only for the road preview, once tests have finished, and only while a player
        // is online.
        if (Boolean.getBoolean("fudu.roadSafetyPreview") || !Boolean.getBoolean("fudu.roadPreview") || finished || !PackagedWorldCheck.testsFinished() || server.m_6846_().m_11314_().isEmpty()) return;
        ServerLevel level = server.m_129783_(); ServerPlayer player = server.m_6846_().m_11314_().get(0);
        if (stage < 0) {
            // Forces and loads a 6 by 5 chunk area around P's chunk so that the whole scene exists
            // before it is edited.
            for (int x = -1; x <= 4; x++) for (int z = -1; z <= 3; z++) { level.m_8602_((P.m_123341_()>>4)+x, (P.m_123343_()>>4)+z, true); level.m_6325_((P.m_123341_()>>4)+x, (P.m_123343_()>>4)+z); }
            level.m_8615_(6000); level.m_8606_(6000, 0, false, false); level.m_46469_().m_46170_(GameRules.f_46140_).m_46246_(false, server); level.m_46469_().m_46170_(GameRules.f_46143_).m_151489_(0, server); player.m_143403_(GameType.SPECTATOR);
            if (Boolean.getBoolean("fudu.roadReload")) {
                // Reload run: verify the saved cells instead of rebuilding the preview.
                try {
                    CompoundTag root = NbtIo.m_128937_(Path.of("road-snapshot.nbt").toFile());
                    for (Tag raw : root.m_128437_("Cells", 10)) {
                        CompoundTag tag = (CompoundTag) raw;
                        BlockPos pos = BlockPos.m_122022_(tag.m_128454_("Pos"));
                        if (level.m_7702_(pos) instanceof RoadEntity r && r.cell.save().equals(tag.m_128469_("Surface"))) CELLS.add(pos); else throw new IllegalStateException("Saved road changed: " + pos);
                    }
                } catch (IOException failure) { throw new RuntimeException(failure); }
                // Jumping to stage 5 means the next acknowledged tick goes straight to the saving
                // branch.
                camera(server, 0); stage = 5; System.out.println("FUDU_ROAD_RELOAD_PASS cells=" + CELLS.size() + " geometry_materials=true");
                return;
            }
            // Clears the box to a fixed layering: one block below P.y-2, another at P.y-2, and air
            // above.
            for (BlockPos pos : BlockPos.m_121940_(P.m_7918_(-3, -3, -5), P.m_7918_(63, 12, 44)))
                level.m_7731_(pos, pos.m_123342_() < P.m_123342_() - 2 ? Blocks.f_50222_.m_49966_() : pos.m_123342_() == P.m_123342_() - 2 ? Blocks.f_50470_.m_49966_() : Blocks.f_50016_.m_49966_(), 18);
            List<List<Vec3>> left = List.of(List.of(at(1, 0, 0), at(1, 4, 24)), List.of(at(16, 0, 0), at(19, 3, 20), at(30, 6, 40)), fanLeft());
            List<List<Vec3>> right = List.of(List.of(at(7, 0, 0), at(7, 4, 24)), List.of(at(22, 0, 0), at(22, 1.5, 10), at(25, 3, 20), at(31, 4.5, 30), at(36, 6, 40)), fanRight());
            for (int road = 0; road < left.size(); road++) {
                RoadGeometry.Surface surface = RoadGeometry.raster(left.get(road), right.get(road), true);
                HashSet<Long> source = new HashSet<>();
                // Raster samples are divided by 16 to get block columns, and each column is packed
                // with x in the high 32 bits and z, masked, in the low 32 bits.
                for (RoadGeometry.Sample sample : surface.samples()) source.add(((long) Math.floorDiv(sample.x(), 16)<<32) | (Math.floorDiv(sample.z(), 16)&0xffffffffL));
                for (long key : source) {
                    int x=(int)(key>>32), z=(int)key;
                    // A column counts as a stripe when its centre lies within 0.7 blocks of some
                    // section's midpoint.
                    boolean stripe=false; for (RoadGeometry.Section section : surface.sections()) { Vec3 center=section.left().m_165921_(section.right(), .5); if (Math.hypot(x+.5-center.f_82479_, z+.5-center.f_82481_)<.7) { stripe=true; break; } }
                    // The first road's source steps up one block every six; the others stay at deck level.
                    int y=road==0?P.m_123342_()+Math.floorDiv(z-P.m_123343_(),6)+1:P.m_123342_()-1;
                    // Stripe blocks appear only where floorMod(z,6) is below 4, giving dashes four
                    // blocks long with two-block breaks.
                    for (int yy=P.m_123342_()-1;yy<=y;yy++) level.m_7731_(new BlockPos(x,yy,z), (stripe&&Math.floorMod(z,6)<4?Blocks.f_50542_:Blocks.f_50505_).m_49966_(), 18);
                }
            }
            boolean framed = RoadGameTests.framed(level, P.m_7918_(4,1,4), Blocks.f_50542_.m_49966_());
            ServerPlayer builder = RoadGameTests.player(level, P, 99); int cleared=0;
            for (int i=0;i<left.size();i++) {
                // Each road gets a fresh tool. Between the left and right selections, using the
                // item in the air switches the tool to the second edge.
                ItemStack modeTool = new ItemStack(RoadRamps.TOOL.get()); builder.m_21008_(InteractionHand.MAIN_HAND, modeTool); select(builder, left.get(i)); modeTool.m_41720_().m_7203_(level, builder, InteractionHand.MAIN_HAND); select(builder, right.get(i));
                // The plan reads both edges back from the tool's NBT, is computed before the
                // action builds the road, and supplies the cleared count and the cell positions.
                RoadBuilder.Plan plan = RoadBuilder.plan(level, RoadTool.left(modeTool.m_41784_()), RoadTool.right(modeTool.m_41784_()), true, true, Blocks.f_50505_.m_49966_()); cleared += plan.cleared().size(); RoadTool.action(builder, 0); CELLS.addAll(plan.cells().keySet());
            }
            // The old stepped source of the first road must be gone or replaced by road blocks.
            for (int x=1;x<7;x++) for (int z=0;z<24;z++) { BlockPos pos=P.m_7918_(x,Math.floorDiv(z,6)+1,z); if (!level.m_8055_(pos).m_60795_() && !level.m_8055_(pos).m_60713_(RoadRamps.BLOCK.get())) throw new IllegalStateException("Old step was not cleared: "+pos); }
            camera(server,0); stage=0; System.out.println("FUDU_ROAD_PREVIEW_PLACED cells=" + CELLS.size() + " actual_air_switch=true uneven_edges=3_to_5 fan=1_to_5 old_steps_cleared=" + cleared + " framed_source=" + framed); return;
        }
        // Each view waits until ack reaches the current stage.
        if (ack < stage) return;
        if (stage==0) { stage=1; camera(server,1); }
        else if (stage==1) { stage=2; camera(server,2); }
        else if (stage==2) {
            // Gives the player a tool carrying the fan edges and the current dimension id.
            stage=3; camera(server,0); ItemStack tool=new ItemStack(RoadRamps.TOOL.get()); RoadTool.edges(tool.m_41784_(), fanLeft(), fanRight()); tool.m_41784_().m_128359_("Dimension", level.m_46472_().m_135782_().toString()); player.m_21008_(InteractionHand.MAIN_HAND, tool);
        } else if (stage==3) { stage=4; camera(server,2); }
        else if (stage==4) { stage=5; player.m_8999_(level, P.m_123341_() + 30, P.m_123342_() + 30, P.m_123343_() + 20, 0, 90); }
        else {
            CompoundTag root = new CompoundTag(); ListTag rows = new ListTag();
            // Every recorded cell must still hold a RoadEntity, or the preview fails before
            // anything is written.
            for (BlockPos pos : CELLS) if (level.m_7702_(pos) instanceof RoadEntity r) { CompoundTag row = new CompoundTag(); row.m_128356_("Pos", pos.m_121878_()); row.m_128365_("Surface", r.cell.save()); rows.add(row); } else throw new IllegalStateException("Preview road missing "+pos);
            root.m_128365_("Cells", rows); try { NbtIo.m_128944_(root, Path.of("road-snapshot.nbt").toFile()); } catch (IOException failure) { throw new RuntimeException(failure); }
            finished=true; System.out.println("FUDU_ROAD_PREVIEW_PASS cells=" + CELLS.size() + " views=6 saved=true");
        }
    }
}
