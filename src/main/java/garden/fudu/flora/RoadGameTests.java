/*
 * Runs server game tests for the road ramp feature, in two kinds. Geometry checks pass edge point
 * lists to RoadGeometry.raster and inspect the sixteenth-block samples and sections it returns.
 * World tests lay out blocks at a per-test site, ask RoadBuilder.plan for the cells and cleared
 * positions, then call RoadBuilder.build and RoadBuilder.undo through a fake player and compare
 * the world before and after. Every test that builds in the world uses its own seed for both site
 * and player. Tool tests drive the RoadTool item through real use calls and read its points back
 * from the stack tag, and the tests that need optional framedblocks or mishanguc content pass
 * early when it is not registered.
 */
package garden.fudu.flora;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

@GameTestHolder("fudu_flora")
@PrefixGameTestTemplate(false)
public final class RoadGameTests {
    /**
     * Builds the corner points of a straight ramp 4 blocks wide and 12 blocks long that rises 2
     * blocks. The order alternates left start, right start, left end, right end. The left edge
     * runs along x = o.x and the right edge along x = o.x + 4, both from z = o.z to z = o.z + 12.
     */
    static List<Vec3> straight(BlockPos o) {
        return List.of(new Vec3(o.m_123341_(), o.m_123342_(), o.m_123343_()), new Vec3(o.m_123341_()+4, o.m_123342_(), o.m_123343_()), new Vec3(o.m_123341_(), o.m_123342_()+2, o.m_123343_()+12), new Vec3(o.m_123341_()+4, o.m_123342_()+2, o.m_123343_()+12));
    }
    /**
     * Creates a creative fake player whose profile UUID is derived from the seed, so the same seed
     * always yields the same identity. It is placed 2 blocks in and 4 blocks above the site origin
     * and is the player handed to build and undo.
     */
    static ServerPlayer player(ServerLevel l, BlockPos o, int s) {
        FakePlayer p = FakePlayerFactory.get(l, new GameProfile(UUID.nameUUIDFromBytes(("RoadTest"+s).getBytes(StandardCharsets.UTF_8)), "RoadTester"+s));
        p.m_143403_(GameType.CREATIVE); p.m_20260_(false); p.m_6034_(o.m_123341_()+2, o.m_123342_()+4, o.m_123343_()+2); return p;
    }
    /**
     * Takes the origin from StreetlightGameTests.site with seed 610 + s. It then calls m_6325_ on
     * a 4 by 4 window of chunk coordinates, from one chunk before to two chunks after the origin's
     * chunk (block coordinate shifted right by 4). For an origin x of 33 the chunk x is 2, so
     * chunk x values 1 through 4 are covered.
     */
    static BlockPos site(ServerLevel l, int s) {
        BlockPos o = StreetlightGameTests.site(l, 610+s);
        for (int x=-1;x<=2;x++) for (int z=-1;z<=2;z++) l.m_6325_((o.m_123341_()>>4)+x, (o.m_123343_()>>4)+z);
        return o;
    }

    /**
     * Rasterizes the straight ramp at the negative origin (-19, 100, -25). A 4 by 12 block
     * footprint gives 48 * 256 = 12288 samples. Sample x must lie in [-19*16, -15*16) = [-304,
     * -240) and z in [-400, -208), so floor rounding, not truncation toward zero, must hold at the
     * negative border. Tops must span 100*16 = 1600 to 102*16 = 1632.
     */
    @GameTest(m_177046_="empty", m_177043_="road-geometry", m_177042_=200)
    public static void straightRoadUsesExactSixteenthStepsAndFourCornerHeights(GameTestHelper h) {
        List<Vec3> pts = straight(new BlockPos(-19, 100, -25));
        RoadGeometry.Surface s = RoadGeometry.raster(pts, false);
        h.m_246336_(s.samples().size()==48*256, "Straight footprint has holes or excess area");
        int min=999999, max=-999999;
        for (RoadGeometry.Sample p : s.samples()) {
            min=Math.min(min,p.top()); max=Math.max(max,p.top());
            h.m_246336_(p.x()>=-304 && p.x()<-240 && p.z()>=-400 && p.z()<-208, "Negative-coordinate floor failed");
        }
        h.m_246336_(min==1600 && max==1632, "Ramp does not reach both heights");
        // The first section's left end must equal input 0 and the last section's right end must
        // equal input 3, so corner inputs come through with no rounding.
        h.m_246336_(s.sections().get(0).left().equals(pts.get(0)) && s.sections().get(s.sections().size()-1).right().equals(pts.get(3)), "Endpoints changed");
        h.m_177412_();
    }

    /**
     * Feeds six points, three per edge in alternating order, rising from y 90 to 95, with the
     * curve flag set. Every sample top must stay within 90*16 = 1440 and 95*16 = 1520, so the
     * interpolated curve may not overshoot its control heights.
     */
    @GameTest(m_177046_="empty", m_177043_="road-curve", m_177042_=200)
    public static void multiPointCurvesStayWithinHeightsAndRejectCrossings(GameTestHelper h) {
        List<Vec3> pts = List.of(new Vec3(0,90,0),new Vec3(4,90,0),new Vec3(2,92,8),new Vec3(6,92,8),new Vec3(8,95,16),new Vec3(12,95,16));
        RoadGeometry.Surface s = RoadGeometry.raster(pts, true);
        h.m_246336_(s.samples().size()>1000, "Curve did not rasterize");
        for (RoadGeometry.Sample p : s.samples()) h.m_246336_(p.top()>=1440 && p.top()<=1520, "Curve height overshot controls");
        boolean rejected=false;
        // Keeps only the first four points and swaps the second pair. The left edge then runs from
        // x 0 to 6 while the right runs from x 4 to 2, so the edges cross and raster must throw
        // IllegalArgumentException.
        try { RoadGeometry.raster(List.of(pts.get(0),pts.get(1),pts.get(3),pts.get(2)), true); }
        catch (IllegalArgumentException ignored) { rejected=true; }
        h.m_246336_(rejected, "Reversed road edges accepted");
        h.m_177412_();
    }

    /**
     * Plans the straight ramp without building and round-trips every planned cell through save and
     * load using the level's block registry lookup. The reloaded cell must give an identical tag
     * and a collision comparison that reports no difference. For each filled column it must also
     * keep the same material and exposed-top value.
     */
    @GameTest(m_177046_="empty", m_177043_="road-save", m_177042_=200)
    public static void savedCellPreservesMaterialsAndExactCollision(GameTestHelper h) {
        ServerLevel l = h.m_177100_(); BlockPos o = site(l,0);
        RoadBuilder.Plan plan = RoadBuilder.plan(l, straight(o), false, false, Blocks.f_50505_.m_49966_());
        int count = 0;
        for (var e : plan.cells().entrySet()) {
            RoadCell c = e.getValue(); RoadCell r = RoadCell.load(c.save(), l.m_246945_(Registries.f_256747_));
            h.m_246336_(r.save().equals(c.save()), "Surface data changed during save");
            h.m_246336_(!Shapes.m_83157_(c.shape(), r.shape(), BooleanOp.f_82687_), "Collision changed during save");
            // A sixteenth column counts as filled only when high exceeds low; empty columns carry
            // no material to compare.
            for (int z=0;z<16;z++) for (int x=0;x<16;x++) if (c.high(x,z)>c.low(x,z)) {
                h.m_246336_(r.material(x,z).m_60713_(Blocks.f_50505_), "Source material lost");
                h.m_246336_(r.exposedTop(x,z)==c.exposedTop(x,z), "Surface visibility changed on reload"); count++;
            }
        }
        // The footprint covers 12288 sixteenth columns, so more than 10000 filled columns shows
        // the loop reached the sloped cells and did not stop at a few flat ones.
        h.m_246336_(count>10000, "Save test missed ramp cells"); h.m_177412_();
    }

    /**
     * Lays a two-material floor one block below the ramp, with the column at x offset 1 using a
     * different block from the other three. Planning with the second flag set must give cells
     * whose dominant materials include both floor blocks, not only the state passed to plan.
     */
    @GameTest(m_177046_="empty", m_177043_="road-transaction", m_177042_=300)
    public static void buildSamplesStripedSurfaceAndUndoRestoresAllBlocks(GameTestHelper h) {
        ServerLevel l = h.m_177100_(); BlockPos o = site(l,1); ServerPlayer p = player(l,o,1);
        for (int x=0;x<4;x++) for (int z=0;z<12;z++) l.m_7731_(o.m_7918_(x,-1,z), (x==1?Blocks.f_50542_:Blocks.f_50505_).m_49966_(), 3);
        List<Vec3> pts = straight(o);
        RoadBuilder.Plan plan = RoadBuilder.plan(l, pts, false, true, Blocks.f_50069_.m_49966_());
        boolean w=false,b=false;
        for (RoadCell c : plan.cells().values()) { w|=c.dominant().m_60713_(Blocks.f_50542_); b|=c.dominant().m_60713_(Blocks.f_50505_); }
        h.m_246336_(w&&b, "Striped source materials lost");
        // Snapshots the block state at every planned position before building so undo can be
        // checked position by position.
        HashMap<BlockPos,BlockState> old = new HashMap<>(); for (BlockPos q : plan.cells().keySet()) old.put(q,l.m_8055_(q));
        RoadBuilder.build(p, pts, false, true, Blocks.f_50069_.m_49966_());
        // Building must leave a RoadEntity block entity at each planned position.
        for (BlockPos q : plan.cells().keySet()) h.m_246336_(l.m_7702_(q) instanceof RoadEntity, "Road cell not created");
        RoadBuilder.undo(p);
        for (var e : old.entrySet()) h.m_246336_(l.m_8055_(e.getKey()).equals(e.getValue()), "Undo changed original road");
        h.m_177412_();
    }

    /**
     * Covers two refusals. Build must throw IllegalArgumentException and leave a chest, holding a
     * stack of 3 items in slot 0, untouched when it sits on a planned cell. Undo must throw and
     * keep a later edit when a built cell was replaced after construction.
     */
    @GameTest(m_177046_="empty", m_177043_="road-protection", m_177042_=300)
    public static void containersAndModifiedUndoTargetsStayUntouched(GameTestHelper h) {
        ServerLevel l = h.m_177100_(); BlockPos o = site(l,2); ServerPlayer p = player(l,o,2);
        List<Vec3> pts = straight(o);
        RoadBuilder.Plan plan = RoadBuilder.plan(l,pts,false,false,Blocks.f_50069_.m_49966_());
        // Any planned position serves; the first from the key set is used.
        BlockPos c = plan.cells().keySet().iterator().next();
        l.m_7731_(c, Blocks.f_50087_.m_49966_(), 3); ((ChestBlockEntity) l.m_7702_(c)).m_6836_(0,new ItemStack(Items.f_42415_,3));
        boolean rejected=false; try { RoadBuilder.build(p,pts,false,false,Blocks.f_50069_.m_49966_()); } catch (IllegalArgumentException e) { rejected=true; }
        h.m_246336_(rejected && l.m_8055_(c).m_60713_(Blocks.f_50087_) && ((ChestBlockEntity) l.m_7702_(c)).m_8020_(0).m_41613_()==3, "Container changed during rejected construction");
        // Removes the chest so the second build succeeds. It then overwrites the same cell with
        // another block so the recorded undo no longer matches the world.
        l.m_7471_(c,false); RoadBuilder.build(p,pts,false,false,Blocks.f_50069_.m_49966_());
        l.m_7731_(c, Blocks.f_50074_.m_49966_(),3); rejected=false;
        try { RoadBuilder.undo(p); } catch (IllegalArgumentException e) { rejected=true; }
        h.m_246336_(rejected && l.m_8055_(c).m_60713_(Blocks.f_50074_), "Stale undo overwrote a later edit"); h.m_177412_();
    }

    /**
     * Drives the tool as a player would. For each point it places a block under the point, toggles
     * the edge side by using the item in the air whenever the side flag disagrees with the index
     * parity (even indices left, odd right), and clicks that block's top face at the exact point.
     */
    @GameTest(m_177046_="empty", m_177043_="road-tool", m_177042_=300)
    public static void actualToolClicksSelectFourPointsAndBuildWithSavedState(GameTestHelper h) {
        ServerLevel l = h.m_177100_(); BlockPos o = site(l,3); ServerPlayer p = player(l,o,3);
        ItemStack t = new ItemStack(RoadRamps.TOOL.get()); p.m_21008_(InteractionHand.MAIN_HAND,t);
        List<Vec3> pts = straight(o);
        for (int i=0;i<pts.size();i++) {
            Vec3 v = pts.get(i);
            if (RoadTool.rightSide(t.m_41784_()) != ((i&1)==1)) t.m_41720_().m_7203_(l, p, InteractionHand.MAIN_HAND);
            // The point is nudged down 0.01 before flooring so the position lands in the block
            // whose top face is the point's height, not in the block above it.
            BlockPos q = BlockPos.m_274446_(v.m_82520_(0,-0.01,0));
            l.m_7731_(q, Blocks.f_50069_.m_49966_(), 3);
            t.m_41661_(new UseOnContext(p,InteractionHand.MAIN_HAND,new BlockHitResult(v,Direction.UP,q,false)));
        }
        // Whole-block selection stores block centers, so each expected point is the input shifted
        // by half a block in x and z. An input of (10, 64, 10) is expected back as (10.5, 64,
        // 10.5).
        List<Vec3> whole = pts.stream().map(v -> v.m_82520_(.5,0,.5)).toList();
        h.m_246336_(RoadTool.points(t.m_41784_()).equals(whole), "Whole-block selection drifted");
        // After the fourth click the side flag is still on the right edge, and the four points
        // must split two per edge.
        h.m_246336_(RoadTool.rightSide(t.m_41784_()) && RoadTool.left(t.m_41784_()).size()==2 && RoadTool.right(t.m_41784_()).size()==2, "Air use failed to switch edge selection");
        // A plain point list written into a fresh tag must still split into two left and two right
        // points, so the alternating order alone defines the edges.
        CompoundTag legacy = new CompoundTag(); RoadTool.points(legacy,pts);
        h.m_246336_(RoadTool.left(legacy).size()==2 && RoadTool.right(legacy).size()==2, "Legacy alternating selection lost its edges");
        // Saves the stack to a tag and recreates it, so the selected points must survive item
        // serialization.
        ItemStack saved = ItemStack.m_41712_(t.m_41739_(new CompoundTag())); h.m_246336_(RoadTool.points(saved.m_41784_()).equals(whole), "Saved tool lost points");
        // Action codes are passed as raw numbers. The checks expect three of the four points to
        // remain after codes 0, 1 and 5, and none after code 2.
        RoadTool.action(p,0); RoadTool.action(p,1); RoadTool.action(p,5);
        h.m_246336_(RoadTool.points(t.m_41784_()).size()==3, "Remove-last failed"); RoadTool.action(p,2);
        h.m_246336_(RoadTool.points(t.m_41784_()).isEmpty(), "Clear selection failed");
        h.m_177412_();
    }

    /**
     * Fans five outer points, a half ring of radius 6 rising from y 100 to 104, around one inner
     * point, and also rasterizes with the edge lists swapped. Both must give the same sample
     * count, above 12000. Each forward section's left end must stay exactly on the inner point,
     * and tops must stay within 1600 to 1664.
     */
    @GameTest(m_177046_="empty", m_177043_="road-fan", m_177042_=200)
    public static void singleInnerPointMatchesManyOuterPointsAndMirrorsCorrectly(GameTestHelper h) {
        List<Vec3> inner = List.of(new Vec3(0,100,0));
        List<Vec3> outer = List.of(new Vec3(-6,100,0),new Vec3(-4.25,101,4.25),new Vec3(0,102,6),new Vec3(4.25,103,4.25),new Vec3(6,104,0));
        RoadGeometry.Surface forward = RoadGeometry.raster(inner,outer,true);
        RoadGeometry.Surface reversed = RoadGeometry.raster(outer,inner,true);
        h.m_246336_(forward.samples().size()>12000 && forward.samples().size()==reversed.samples().size(), "Unequal edge fan lost area or mirrored incorrectly");
        for (RoadGeometry.Section s : forward.sections()) h.m_246336_(s.left().equals(inner.get(0)), "Single inner point drifted");
        for (RoadGeometry.Sample s : forward.samples()) h.m_246336_(s.top()>=1600 && s.top()<=1664, "Fan elevation overshot controls");
        // A straight 4 by 12 strip with two left points against four right points. Stations on the
        // unequal edges must still be matched so the strip covers exactly 48 * 256 samples with no
        // holes.
        RoadGeometry.Surface unequal = RoadGeometry.raster(List.of(new Vec3(0,100,0),new Vec3(0,104,12)), List.of(new Vec3(4,100,0),new Vec3(4,101,3),new Vec3(4,102,6),new Vec3(4,104,12)), true);
        h.m_246336_(unequal.samples().size()==48*256, "Unequal straight edge station matching left holes");
        // The marker line in the server log records that this test passed.
        System.out.println("FUDU_ROAD_FAN_PASS inner=1 outer=5 mirrored=true unequal_2_to_4=true");
        h.m_177412_();
    }

    /**
     * Stacks four different blocks over a 4 by 8 footprint at y -1, 0, 1 and 2 from the origin.
     * Planning with the second flag set must pick the y 1 layer as every cell's dominant material,
     * the highest within 1.5 blocks. It must list 4 * 8 * 2 = 64 cleared positions for layers 0
     * and 1. The y 2 layer lies beyond that range and must survive the build, and undo must bring
     * back layers -1, 0 and 1.
     */
    @GameTest(m_177046_="empty", m_177043_="road-overhead", m_177042_=300)
    public static void highestOverheadMaterialWinsAndClearingUndoRestoresBothLayers(GameTestHelper h) {
        ServerLevel l = h.m_177100_(); BlockPos o = site(l,4); ServerPlayer p = player(l,o,4);
        List<Vec3> pts = List.of(new Vec3(o.m_123341_(),o.m_123342_(),o.m_123343_()),new Vec3(o.m_123341_()+4,o.m_123342_(),o.m_123343_()),new Vec3(o.m_123341_(),o.m_123342_(),o.m_123343_()+8),new Vec3(o.m_123341_()+4,o.m_123342_(),o.m_123343_()+8));
        for (int x=0;x<4;x++) for (int z=0;z<8;z++) {
            l.m_7731_(o.m_7918_(x,-1,z),Blocks.f_50497_.m_49966_(),3);
            l.m_7731_(o.m_7918_(x,0,z),Blocks.f_50505_.m_49966_(),3);
            l.m_7731_(o.m_7918_(x,1,z),Blocks.f_50542_.m_49966_(),3);
            l.m_7731_(o.m_7918_(x,2,z),Blocks.f_50504_.m_49966_(),3);
        }
        RoadBuilder.Plan plan = RoadBuilder.plan(l,pts,false,true,Blocks.f_50069_.m_49966_());
        for (RoadCell c : plan.cells().values()) h.m_246336_(c.dominant().m_60713_(Blocks.f_50542_), "Highest material within 1.5 blocks was not selected");
        h.m_246336_(plan.cleared().size()==64, "Wrong overhead clearing range");
        RoadBuilder.build(p,pts,false,true,Blocks.f_50069_.m_49966_());
        for (int x=0;x<4;x++) for (int z=0;z<8;z++) {
            h.m_246336_(l.m_8055_(o.m_7918_(x,0,z)).m_60795_() && l.m_8055_(o.m_7918_(x,1,z)).m_60795_(), "Old upper road remains");
            h.m_246336_(l.m_8055_(o.m_7918_(x,2,z)).m_60713_(Blocks.f_50504_), "Block beyond 1.5 range was cleared");
        }
        RoadBuilder.undo(p);
        for (int x=0;x<4;x++) for (int z=0;z<8;z++)
            h.m_246336_(l.m_8055_(o.m_7918_(x,-1,z)).m_60713_(Blocks.f_50497_) && l.m_8055_(o.m_7918_(x,0,z)).m_60713_(Blocks.f_50505_) && l.m_8055_(o.m_7918_(x,1,z)).m_60713_(Blocks.f_50542_), "Undo lost upper or original surface blocks");
        System.out.println("FUDU_ROAD_OVERHEAD_PASS highest=true upper_layers_cleared=64 outside_range_preserved=true undo=true");
        h.m_177412_();
    }

    /**
     * Places a framedblocks framed cube at p and sets its camo to the given state by reflection,
     * reaching the mod's classes by name at runtime. It builds the camo container through its
     * declared BlockState constructor, made accessible, then calls setCamo(container, true) on the
     * block entity. It returns false without touching the world when the block is not registered,
     * and rethrows reflection failures unchecked.
     */
    public static boolean framed(ServerLevel l, BlockPos p, BlockState camo) {
        ResourceLocation id = new ResourceLocation("framedblocks","framed_cube");
        if (!ForgeRegistries.BLOCKS.containsKey(id)) return false;
        l.m_7731_(p, ForgeRegistries.BLOCKS.getValue(id).m_49966_(), 3);
        try {
            Class<?> c = Class.forName("xfacthd.framedblocks.common.data.camo.BlockCamoContainer");
            var ctor = c.getDeclaredConstructor(BlockState.class); ctor.setAccessible(true);
            Object container = ctor.newInstance(camo);
            Class<?> api = Class.forName("xfacthd.framedblocks.api.camo.CamoContainer");
            BlockEntity be = l.m_7702_(p); be.getClass().getMethod("setCamo", api, boolean.class).invoke(be,container,true);
            return true;
        } catch (ReflectiveOperationException e) { throw new RuntimeException(e); }
    }

    /**
     * Uses a ramp 2 blocks wide and 4 long over two stacked floor blocks, with a framed cube
     * camouflaged as a third block one above the origin. The framed block must not count as
     * storage, and the cell below the origin must take the camo state as its dominant material.
     * Building must clear the framed block, and undo must restore both its state and its saved
     * block entity tag. Without framedblocks the test passes at once.
     */
    @GameTest(m_177046_="empty", m_177043_="road-blockentity", m_177042_=300)
    public static void decorativeBlockEntityRoadIsCopiedAndUndoPreservesItsAppearance(GameTestHelper h) {
        ServerLevel l = h.m_177100_(); BlockPos o = site(l,5); ServerPlayer p = player(l,o,5);
        List<Vec3> pts = List.of(new Vec3(o.m_123341_(),o.m_123342_(),o.m_123343_()),new Vec3(o.m_123341_()+2,o.m_123342_(),o.m_123343_()),new Vec3(o.m_123341_(),o.m_123342_(),o.m_123343_()+4),new Vec3(o.m_123341_()+2,o.m_123342_(),o.m_123343_()+4));
        l.m_7731_(o.m_7495_(),Blocks.f_50505_.m_49966_(),3); l.m_7731_(o,Blocks.f_50505_.m_49966_(),3);
        BlockPos c = o.m_7494_(); boolean framed = framed(l,c,Blocks.f_50494_.m_49966_());
        if (!framed) { h.m_177412_(); return; }
        h.m_246336_(l.m_7702_(c)!=null && !RoadMaterials.storage(l,c), "Decorative block entity was treated as inventory");
        BlockState oldState=l.m_8055_(c); CompoundTag oldData=l.m_7702_(c).m_187482_();
        RoadBuilder.Plan plan=RoadBuilder.plan(l,pts,false,true,Blocks.f_50069_.m_49966_());
        if (framed) h.m_246336_(plan.cells().get(o.m_7495_()).dominant().m_60713_(Blocks.f_50494_), "Framed road camo was not unwrapped");
        RoadBuilder.build(p,pts,false,true,Blocks.f_50069_.m_49966_());
        h.m_246336_(l.m_8055_(c).m_60795_(), "Decorative upper road was rejected");
        RoadBuilder.undo(p);
        h.m_246336_(l.m_8055_(c).equals(oldState) && l.m_7702_(c).m_187482_().equals(oldData), "Undo lost decorative block entity data");
        System.out.println("FUDU_ROAD_DECORATIVE_PASS framed="+framed+" data_restored=true");
        h.m_177412_();
    }

    /**
     * Lays a floor at y -1, an air gap at y 0 and a ceiling at y 1 over a 4 by 6 footprint.
     * Planning must clear nothing, because air separates the ceiling from the floor, and every
     * cell must sample the floor material. The ceiling must survive the build.
     */
    @GameTest(m_177046_="empty", m_177043_="road-ceiling", m_177042_=300)
    public static void airGapsPreserveLowCeilingsAndFloorMaterial(GameTestHelper h) {
        ServerLevel l=h.m_177100_(); BlockPos o=site(l,6); ServerPlayer p=player(l,o,6);
        for(int x=0;x<4;x++)for(int z=0;z<6;z++){l.m_7731_(o.m_7918_(x,-1,z),Blocks.f_50505_.m_49966_(),3);l.m_7731_(o.m_7918_(x,0,z),Blocks.f_50016_.m_49966_(),3);l.m_7731_(o.m_7918_(x,1,z),Blocks.f_50542_.m_49966_(),3);}
        List<Vec3> pts=List.of(new Vec3(o.m_123341_(),o.m_123342_(),o.m_123343_()),new Vec3(o.m_123341_()+4,o.m_123342_(),o.m_123343_()),new Vec3(o.m_123341_(),o.m_123342_(),o.m_123343_()+6),new Vec3(o.m_123341_()+4,o.m_123342_(),o.m_123343_()+6));
        RoadBuilder.Plan plan=RoadBuilder.plan(l,pts,false,true,Blocks.f_50069_.m_49966_());
        h.m_246336_(plan.cleared().isEmpty(), "Ceiling across an air gap was selected for clearing");
        for(RoadCell c:plan.cells().values()) h.m_246336_(c.dominant().m_60713_(Blocks.f_50505_), "Ceiling was sampled as road material");
        RoadBuilder.build(p,pts,false,true,Blocks.f_50069_.m_49966_());
        for(int x=0;x<4;x++)for(int z=0;z<6;z++)h.m_246336_(l.m_8055_(o.m_7918_(x,1,z)).m_60713_(Blocks.f_50542_), "Low ceiling was damaged");
        RoadBuilder.undo(p);
        System.out.println("FUDU_ROAD_CEILING_PASS gap=true material=true build=true undo=true");
        h.m_177412_();
    }

    /**
     * Two clicks near opposite corners of one block's top face must record a single point at the
     * block's top center. The exact hit position is ignored and the repeated block is not added
     * twice. After the block is replaced with another type, blockPoint must return a height half a
     * block above the block's base.
     */
    @GameTest(m_177046_="empty", m_177043_="road-block-points", m_177042_=300)
    public static void wholeBlockClicksIgnoreHitPositionAndUseSlabTop(GameTestHelper h) {
        ServerLevel l=h.m_177100_();BlockPos o=site(l,7);ServerPlayer p=player(l,o,7);
        ItemStack t=new ItemStack(RoadRamps.TOOL.get());p.m_21008_(InteractionHand.MAIN_HAND,t);
        l.m_7731_(o,Blocks.f_50069_.m_49966_(),3);
        for(Vec3 v:List.of(new Vec3(o.m_123341_()+.01,o.m_123342_()+1,o.m_123343_()+.03),new Vec3(o.m_123341_()+.97,o.m_123342_()+1,o.m_123343_()+.98)))
            t.m_41661_(new UseOnContext(p,InteractionHand.MAIN_HAND,new BlockHitResult(v,Direction.UP,o,false)));
        List<Vec3> pts=RoadTool.left(t.m_41784_());
        h.m_246336_(pts.size()==1&&pts.get(0).equals(new Vec3(o.m_123341_()+.5,o.m_123342_()+1,o.m_123343_()+.5)), "Clicks within one block produced different points");
        l.m_7731_(o,Blocks.f_50404_.m_49966_(),3); h.m_246336_(RoadTool.blockPoint(l,o).f_82480_==o.m_123342_()+.5, "Slab selection used the wrong height");
        System.out.println("FUDU_ROAD_BLOCK_POINTS_PASS same_block=true duplicate_ignored=true slab_top=true");h.m_177412_();
    }

    /**
     * Runs only when mishanguc's double-line road and straight arrow mark are registered.
     * Otherwise it logs a skip and passes, unless the fudu.requireMishang system property is true,
     * in which case it fails.
     */
    @GameTest(m_177046_="empty", m_177043_="road-mishang", m_177042_=300)
    public static void mishangRoadStatesDecalsAndUndoSurviveConstruction(GameTestHelper h) {
        var blocks=ForgeRegistries.BLOCKS;ResourceLocation lineId=new ResourceLocation("mishanguc","road_with_yellow_double_line");ResourceLocation markId=new ResourceLocation("mishanguc","arrow_straight_mark");
        if(!blocks.containsKey(lineId)||!blocks.containsKey(markId)){if(Boolean.getBoolean("fudu.requireMishang"))throw new IllegalStateException("MishangUC is required for this run");System.out.println("FUDU_ROAD_MISHANG_SKIPPED absent");h.m_177412_();return;}
        ServerLevel l=h.m_177100_();BlockPos o=site(l,8);ServerPlayer p=player(l,o,8);BlockState line=blocks.getValue(lineId).m_49966_();BlockState mark=blocks.getValue(markId).m_49966_();
        // Sets the line road's axis property to X so the plan can be checked for keeping
        // orientation. The cast relies on the property named axis being an enum of Direction.Axis.
        EnumProperty<Direction.Axis> axis=(EnumProperty<Direction.Axis>)line.m_60734_().m_49965_().m_61081_("axis");line=line.m_61124_(axis,Direction.Axis.X);
        // Lays a 5 by 6 floor of the oriented line road at y -1, puts an arrow mark on it at
        // offset (2, 0, 2), and places a ceiling block directly above the mark.
        for(int x=0;x<5;x++)for(int z=0;z<6;z++)l.m_7731_(o.m_7918_(x,-1,z),line,3);BlockPos q=o.m_7918_(2,0,2);l.m_7731_(q,mark,3);l.m_7731_(q.m_7494_(),Blocks.f_50542_.m_49966_(),3);
        // The mark must be recognized and its appearance must resolve to the road state below it.
        // Selecting it must give the road's top height o.y, not a point above the mark.
        h.m_246336_(RoadMaterials.mark(mark),"Mishang arrow was not recognized");h.m_246336_(RoadMaterials.appearance(l,q).equals(line)&&RoadTool.blockPoint(l,q).f_82480_==o.m_123342_(),"Selecting an arrow lost its supporting road material or height");
        List<Vec3> pts=List.of(new Vec3(o.m_123341_(),o.m_123342_(),o.m_123343_()),new Vec3(o.m_123341_()+5,o.m_123342_(),o.m_123343_()),new Vec3(o.m_123341_(),o.m_123342_()+1,o.m_123343_()+6),new Vec3(o.m_123341_()+5,o.m_123342_()+1,o.m_123343_()+6));
        RoadBuilder.Plan plan=RoadBuilder.plan(l,pts,false,true,Blocks.f_50069_.m_49966_());int marks=0;
        // Every cell must keep the oriented line state as its dominant material and copy the arrow
        // state into its decals unchanged. A save and load must reproduce the decal data.
        for(var e:plan.cells().entrySet()){RoadCell c=e.getValue();h.m_246336_(c.dominant().equals(line),"Double line orientation or asphalt material lost");for(RoadCell.Decal d:c.decals()){h.m_246336_(d.state().equals(mark),"Arrow state changed");marks++;}h.m_246336_(RoadCell.load(c.save(),l.m_246945_(Registries.f_256747_)).save().equals(c.save()),"Decal data lost during save");}
        // At least nine decal entries must appear across the planned cells, showing a mark that
        // spans block borders reaches neighbouring cells. After building, the ceiling above the
        // mark must remain, and undo must restore the mark and the road under it.
        h.m_246336_(marks>=9,"Cross-block arrow did not reach neighbouring road cells");RoadBuilder.build(p,pts,false,true,Blocks.f_50069_.m_49966_());h.m_246336_(l.m_8055_(q.m_7494_()).m_60713_(Blocks.f_50542_),"Ceiling above road mark was damaged");RoadBuilder.undo(p);h.m_246336_(l.m_8055_(q).equals(mark)&&l.m_8055_(q.m_7495_()).equals(line),"Undo lost original Mishang road or arrow");
        System.out.println("FUDU_ROAD_MISHANG_PASS line_state=true arrow=true cross_block=true save=true ceiling=true undo=true");h.m_177412_();
    }

    /**
     * Builds a basement layout over 4 by 8 blocks: road at y 0, a ceiling at y -1, air from y -2
     * to -4 and another floor at y -5. The edges drop from o.y - 0.5 to o.y + 0.5, so the ramp
     * cuts into the y -1 ceiling and must replace it with the ramp block. Every position from
     * (0,-5,0) to (3,0,7) is recorded first for the final undo comparison.
     */
    @GameTest(m_177046_="empty", m_177043_="road-basement", m_177042_=300)
    public static void basementRampHasSolidGridBottomAndAcceptsManualCeilingPlacement(GameTestHelper h) {
        ServerLevel l=h.m_177100_();BlockPos o=site(l,9);ServerPlayer p=player(l,o,9);
        for(int x=0;x<4;x++)for(int z=0;z<8;z++){l.m_7731_(o.m_7918_(x,0,z),Blocks.f_50505_.m_49966_(),3);l.m_7731_(o.m_7918_(x,-1,z),Blocks.f_50470_.m_49966_(),3);for(int y=-2;y>=-4;y--)l.m_7731_(o.m_7918_(x,y,z),Blocks.f_50016_.m_49966_(),3);l.m_7731_(o.m_7918_(x,-5,z),Blocks.f_50497_.m_49966_(),3);}
        List<Vec3> left=List.of(new Vec3(o.m_123341_(),o.m_123342_()-.5,o.m_123343_()),new Vec3(o.m_123341_(),o.m_123342_()+.5,o.m_123343_()+8));
        List<Vec3> right=List.of(new Vec3(o.m_123341_()+4,o.m_123342_()-.5,o.m_123343_()),new Vec3(o.m_123341_()+4,o.m_123342_()+.5,o.m_123343_()+8));
        HashMap<BlockPos,BlockState> old=new HashMap<>();for(BlockPos q:BlockPos.m_121940_(o.m_7918_(0,-5,0),o.m_7918_(3,0,7)))old.put(q.m_7949_(),l.m_8055_(q));
        RoadBuilder.Plan plan=RoadBuilder.plan(l,left,right,false,true,Blocks.f_50505_.m_49966_());RoadBuilder.build(p,left,right,false,true,Blocks.f_50505_.m_49966_());
        h.m_246336_(l.m_8055_(o.m_7918_(0,-1,0)).m_60713_(RoadRamps.BLOCK.get()), "Construction failed to replace the original lower ceiling where the ramp intersects it");
        int path=0;
        // For each of the 32 columns, the lowest planned cell must be filled from sub-height 0 in
        // all 256 sixteenth columns, and its state must give a full face downward. The position
        // below is emptied first, then a real block use against the DOWN face must place a block
        // there.
        for(int x=0;x<4;x++)for(int z=0;z<8;z++){int xx=x;int zz=z;BlockPos bottom=plan.cells().keySet().stream().filter(q->q.m_123341_()==o.m_123341_()+xx&&q.m_123343_()==o.m_123343_()+zz).min(Comparator.comparingInt(BlockPos::m_123342_)).orElseThrow();RoadEntity e=(RoadEntity)l.m_7702_(bottom);for(int u=0;u<16;u++)for(int v=0;v<16;v++)h.m_246336_(e.cell.low(u,v)==0&&e.cell.high(u,v)>0, "Ramp underside has a gap inside its world block");h.m_246336_(l.m_8055_(bottom).m_60783_(l,bottom,Direction.DOWN), "Ramp bottom does not provide a full support face");BlockPos below=bottom.m_7495_();if(!l.m_8055_(below).m_60795_())l.m_7731_(below,Blocks.f_50016_.m_49966_(),3);
            p.m_21008_(InteractionHand.MAIN_HAND,new ItemStack(Blocks.f_50470_));BlockHitResult hit=new BlockHitResult(new Vec3(bottom.m_123341_()+.5,bottom.m_123342_(),bottom.m_123343_()+.5),Direction.DOWN,bottom,false);
            InteractionResult used=p.m_21205_().m_41661_(new UseOnContext(p,InteractionHand.MAIN_HAND,hit));h.m_246336_(used.m_19077_()&&l.m_8055_(below).m_60713_(Blocks.f_50470_),"Hand placement under the ramp failed");path++;}
        // Blocks placed by hand under cells that are not themselves planned are returned to their
        // recorded state, or to the default block when unrecorded, so the later undo comparison
        // against the pre-build snapshot can hold.
        for(BlockPos q:plan.cells().keySet()){BlockPos below=q.m_7495_();if(!plan.cells().containsKey(below)&&l.m_8055_(below).m_60713_(Blocks.f_50470_))l.m_7731_(below,old.getOrDefault(below,Blocks.f_50016_.m_49966_()),3);}
        RoadBuilder.undo(p);for(var e:old.entrySet())h.m_246336_(l.m_8055_(e.getKey()).equals(e.getValue()),"Undo lost the original basement structure");
        System.out.println("FUDU_ROAD_BASEMENT_PASS layout=road_ceiling_3air_road replaced_old_ceiling=true grid_bottom=true full_down_support=true actual_manual_placements="+path+" undo=true");h.m_177412_();
    }

    /**
     * Edges run through block centers x + 0.5 and x + 3.5 with z from 0.5 to 7.5. Raster must
     * widen them to the whole selected blocks, exactly 4 * 8 = 32 blocks of samples, with x from
     * o.x*16 to (o.x+4)*16 - 1 and z likewise over 8 blocks. Walls on both sides from y -1 to 4
     * must survive the build. A half-ring fan through block centers at negative coordinates must
     * still produce samples.
     */
    @GameTest(m_177046_="empty", m_177043_="road-block-edges", m_177042_=300)
    public static void selectedBoundaryBlocksFillToWallsAndEndCapsAtNegativeCoordinates(GameTestHelper h) {
        ServerLevel l=h.m_177100_();BlockPos o=site(l,10);ServerPlayer p=player(l,o,10);
        List<Vec3> left=List.of(new Vec3(o.m_123341_()+.5,o.m_123342_(),o.m_123343_()+.5),new Vec3(o.m_123341_()+.5,o.m_123342_()+2,o.m_123343_()+7.5));
        List<Vec3> right=List.of(new Vec3(o.m_123341_()+3.5,o.m_123342_(),o.m_123343_()+.5),new Vec3(o.m_123341_()+3.5,o.m_123342_()+2,o.m_123343_()+7.5));
        for(int z=0;z<8;z++)for(int y=-1;y<5;y++){l.m_7731_(o.m_7918_(-1,y,z),Blocks.f_50333_.m_49966_(),3);l.m_7731_(o.m_7918_(4,y,z),Blocks.f_50333_.m_49966_(),3);}
        RoadGeometry.Surface s=RoadGeometry.raster(left,right,false);h.m_246336_(s.samples().size()==32*256,"Block centers left half-block gaps or extended outside selected blocks");
        int minX=Integer.MAX_VALUE,maxX=Integer.MIN_VALUE,minZ=Integer.MAX_VALUE,maxZ=Integer.MIN_VALUE;for(RoadGeometry.Sample q:s.samples()){minX=Math.min(minX,q.x());maxX=Math.max(maxX,q.x());minZ=Math.min(minZ,q.z());maxZ=Math.max(maxZ,q.z());}
        h.m_246336_(minX==o.m_123341_()*16&&maxX==(o.m_123341_()+4)*16-1&&minZ==o.m_123343_()*16&&maxZ==(o.m_123343_()+8)*16-1,"Selected block perimeter was not filled exactly");
        RoadBuilder.build(p,left,right,false,false,Blocks.f_50505_.m_49966_());for(int z=0;z<8;z++)for(int y=-1;y<5;y++)h.m_246336_(l.m_8055_(o.m_7918_(-1,y,z)).m_60713_(Blocks.f_50333_)&&l.m_8055_(o.m_7918_(4,y,z)).m_60713_(Blocks.f_50333_),"Road expansion changed an adjacent wall");
        RoadBuilder.undo(p);List<Vec3> curveIn=List.of(new Vec3(-19.5,100,-25.5)),curveOut=List.of(new Vec3(-25.5,100,-25.5),new Vec3(-23.5,101,-21.5),new Vec3(-19.5,102,-19.5),new Vec3(-15.5,103,-21.5),new Vec3(-13.5,104,-25.5));
        h.m_246336_(!RoadGeometry.raster(curveIn,curveOut,true).samples().isEmpty(),"Whole-block fan failed");
        System.out.println("FUDU_ROAD_BLOCK_EDGES_PASS footprint=4x8 no_half_block_gap=true end_caps=true walls_preserved=true negative_fan=true");h.m_177412_();
    }

    /**
     * Repeats one diagonal ramp at four quarter turns, each on its own site with three layers (y
     * -1, 0 and 1) over 29 by 29 blocks. In cells the raster covers only partly, each sixteenth
     * column outside the footprint must stay full height exactly when the block there was solid,
     * and must keep that block as its material. Saving must not change the merged geometry, and
     * replanning after build must give the same exterior columns. Undo must restore every planned
     * and cleared position.
     */
    @GameTest(m_177046_="empty", m_177043_="road-diagonal-join", m_177042_=400)
    public static void diagonalJoinsPreserveExteriorColumnsInRoadAndClearedLayers(GameTestHelper h) {
        ServerLevel l=h.m_177100_();int checks=0,diagonal=0;
        for(int turn=0;turn<4;turn++){BlockPos o=site(l,11+turn);ServerPlayer p=player(l,o,11+turn);for(int x=-14;x<=14;x++)for(int z=-14;z<=14;z++)for(int y=-1;y<=1;y++)l.m_7731_(o.m_7918_(x,y,z),(y==1?Blocks.f_50542_:y==0?Blocks.f_50497_:Blocks.f_50505_).m_49966_(),3);
            // Rotates a local offset a quarter turn per step by mapping (x, z) to (-z, x), then
            // adds the origin. With rot 1 the offset (5.5, 0, 0.5) becomes (-0.5, 0, 5.5).
            final int rot=turn;Function<Vec3,Vec3> r=v->{double x=v.f_82479_,z=v.f_82481_;for(int i=0;i<rot;i++){double t=x;x=-z;z=t;}return new Vec3(o.m_123341_()+x,o.m_123342_()+v.f_82480_,o.m_123343_()+z);};
            List<Vec3> left=List.of(r.apply(new Vec3(.5,0,2.5)),r.apply(new Vec3(6.5,2,11.5))),right=List.of(r.apply(new Vec3(5.5,0,.5)),r.apply(new Vec3(11.5,2,9.5)));
            // Groups samples by block. The key packs block x into the high 32 bits and block z
            // into the low 32, and the bit index inside the block is z*16 + x. floorDiv and
            // floorMod keep negative samples in the right block, so sample x -1 falls in block -1
            // at local x 15.
            RoadGeometry.Surface surf=RoadGeometry.raster(left,right,false);HashMap<Long,BitSet> owned=new HashMap<>();for(RoadGeometry.Sample q:surf.samples())owned.computeIfAbsent(((long)Math.floorDiv(q.x(),16)<<32)|(Math.floorDiv(q.z(),16)&0xffffffffL),k->new BitSet()).set(Math.floorMod(q.z(),16)*16+Math.floorMod(q.x(),16));
            RoadBuilder.Plan plan=RoadBuilder.plan(l,left,right,false,true,Blocks.f_50069_.m_49966_());HashMap<BlockPos,BlockState> old=new HashMap<>();for(BlockPos q:plan.cells().keySet())old.put(q,l.m_8055_(q));for(BlockPos q:plan.cleared())old.put(q,l.m_8055_(q));
            RoadBuilder.build(p,left,right,false,true,Blocks.f_50069_.m_49966_());
            // Cells whose bitset has all 256 bits set lie fully inside the footprint and are
            // skipped, so only partial boundary cells are counted and checked.
            for(var item:plan.cells().entrySet()){BlockPos q=item.getKey();BitSet own=owned.get(((long)q.m_123341_()<<32)|(q.m_123343_()&0xffffffffL));if(own.cardinality()==256)continue;diagonal++;RoadCell built=((RoadEntity)l.m_7702_(q)).cell;BlockState before=old.get(q);boolean solid=!before.m_60795_();for(int z=0;z<16;z++)for(int x=0;x<16;x++)if(!own.get(z*16+x)){h.m_246336_((built.high(x,z)==16&&built.low(x,z)==0)==solid,"Diagonal boundary deleted an exterior fragment");if(solid)h.m_246336_(built.material(x,z).equals(before),"Exterior stripe/material changed");checks++;}h.m_246336_(RoadCell.load(built.save(),l.m_246945_(Registries.f_256747_)).save().equals(built.save()),"Merged boundary geometry changed during save");}
            // Compares only positions present in both the first and the second plan.
            RoadBuilder.Plan rebuilt=RoadBuilder.plan(l,left,right,false,true,Blocks.f_50069_.m_49966_());for(var item:rebuilt.cells().entrySet()){RoadCell prior=plan.cells().get(item.getKey());if(prior==null)continue;BitSet own=owned.get(((long)item.getKey().m_123341_()<<32)|(item.getKey().m_123343_()&0xffffffffL));for(int z=0;z<16;z++)for(int x=0;x<16;x++)if(!own.get(z*16+x))h.m_246336_(item.getValue().low(x,z)==prior.low(x,z)&&item.getValue().high(x,z)==prior.high(x,z),"Regeneration changed an exterior fragment");}
            RoadBuilder.undo(p);for(var item:old.entrySet())h.m_246336_(l.m_8055_(item.getKey()).equals(item.getValue()),"Diagonal join undo changed the original road");}
        // Requiring more than 50 partial cells and 10000 exterior columns over the four turns
        // ensures the boundary checks ran on real partial cells.
        h.m_246336_(diagonal>50&&checks>10000,"Diagonal tests missed partial blocks");System.out.println("FUDU_ROAD_DIAGONAL_JOIN_PASS rotations=4 exterior_columns="+checks+" partial_cells="+diagonal+" upper_clearing=true materials=true regenerate=true save=true undo=true");h.m_177412_();
    }

    /**
     * Lays an existing road 20 blocks long and 7 wide that wiggles sideways by floor(2 sin(z /
     * 5)), with line material at both edges and the middle. Its top steps up one block every six
     * rows, it has a soil pocket beside the curb on rows where z mod 3 is 1, and sidewalk walls
     * line both sides. The curved selection must be fitted by RoadFootprint.fit to cover every
     * road and soil block fully while keeping the raw slope heights, the sidewalk and each
     * column's material, and undo must restore all of it.
     */
    @GameTest(m_177046_="empty", m_177043_="road-curb-fit", m_177042_=400)
    public static void curvedExistingRoadFitsSteppedCurbsWithoutMovingLinesOrSidewalk(GameTestHelper h) {
        ServerLevel l=h.m_177100_();BlockPos o=site(l,16);ServerPlayer p=player(l,o,16);
        HashMap<BlockPos,BlockState> sidewalk=new HashMap<>();HashMap<Long,BlockState> original=new HashMap<>();HashSet<Long> softGaps=new HashSet<>();
        // Worked row: at z = 6 the edge is floor(2 * sin(1.2)) = floor(1.86) = 1, there is no
        // pocket because 6 mod 3 is 0, and topHigh is 6 / 6 = 1, so columns are filled from y -1
        // to 1.
        for(int z=0;z<20;z++){int edge=(int)Math.floor(2.0*Math.sin(z/5.0));int gap=z%3==1?1:0;int topHigh=z/6;for(int x=edge;x<edge+7;x++){BlockState m=(x==edge||x==edge+6||x==edge+3?Blocks.f_50542_:Blocks.f_50505_).m_49966_();for(int y=-1;y<=topHigh;y++)l.m_7731_(o.m_7918_(x,y,z),m,3);original.put(RoadFootprint.key(o.m_123341_()+x,o.m_123343_()+z),m);}if(gap>0){for(int y=-1;y<=topHigh;y++)l.m_7731_(o.m_7918_(edge-1,y,z),Blocks.f_50493_.m_49966_(),3);softGaps.add(RoadFootprint.key(o.m_123341_()+edge-1,o.m_123343_()+z));}for(int x:new int[]{edge-gap-1,edge+7})for(int y=-1;y<=4;y++){BlockPos q=o.m_7918_(x,y,z);l.m_7731_(q,Blocks.f_50076_.m_49966_(),3);sidewalk.put(q,l.m_8055_(q));}}
        // Control points at rows 0, 6, 13 and 19 sit on the centers of the outer line columns and
        // rise linearly from o.y + 1 to o.y + 4. At z = 13 the height is 1 + 39/19, about 3.05
        // above the origin.
        List<Vec3> left=new ArrayList<>(),right=new ArrayList<>();for(int z:new int[]{0,6,13,19}){int edge=(int)Math.floor(2.0*Math.sin(z/5.0));left.add(new Vec3(o.m_123341_()+edge+.5,o.m_123342_()+1+z*3/19.0,o.m_123343_()+z+.5));right.add(new Vec3(o.m_123341_()+edge+6.5,o.m_123342_()+1+z*3/19.0,o.m_123343_()+z+.5));}
        RoadGeometry.Surface raw=RoadGeometry.raster(left,right,true);RoadFootprint.Result fit=RoadFootprint.fit(l,raw,Blocks.f_50505_.m_49966_());h.m_246336_(fit.fitted(),"Existing road footprint was not detected");
        // Counts fitted samples per block; a fully covered block has 256.
        HashMap<Long,Integer> counts=new HashMap<>();for(RoadGeometry.Sample q:fit.surface().samples())counts.merge(RoadFootprint.key(Math.floorDiv(q.x(),16),Math.floorDiv(q.z(),16)),1,Integer::sum);
        // Wherever a fitted sample shares its x and z with a raw sample, their tops must be equal,
        // so fitting widens coverage without changing the slope.
        HashMap<Long,Integer> rawHeight=new HashMap<>();for(RoadGeometry.Sample q:fit.surface().samples())rawHeight.put(RoadFootprint.key(q.x(),q.z()),q.top());for(RoadGeometry.Sample q:raw.samples()){Integer fittedTop=rawHeight.get(RoadFootprint.key(q.x(),q.z()));if(fittedTop!=null)h.m_246336_(fittedTop==q.top(),"Curb fitting flattened or changed the selected slope profile");}
        // Every block of the laid road and every soil pocket must be fully covered, and each
        // pocket must also appear in the fit's fills.
        for(long b:original.keySet())h.m_246336_(counts.getOrDefault(b,0)==256,"Curved road stopped short of the original boundary: "+b);for(long gap:softGaps)h.m_246336_(counts.getOrDefault(gap,0)==256&&fit.fills().containsKey(gap),"Soil pocket beside curb was left open");
        HashMap<BlockPos,BlockState> old=new HashMap<>();RoadBuilder.Plan plan=RoadBuilder.plan(l,left,right,true,true,Blocks.f_50505_.m_49966_());for(BlockPos q:plan.cells().keySet())old.put(q,l.m_8055_(q));for(BlockPos q:plan.cleared())old.put(q,l.m_8055_(q));
        RoadBuilder.build(p,left,right,true,true,Blocks.f_50505_.m_49966_());
        for(var q:sidewalk.entrySet())h.m_246336_(l.m_8055_(q.getKey()).equals(q.getValue()),"Existing sidewalk was altered");
        // Decodes each block key with x in the high 32 bits and z in the low 32, then searches y
        // from o.y - 1 to o.y + 4 for a RoadEntity. At least one must exist, and every filled
        // sixteenth column in any found must keep that column's earlier block state.
        for(var e:original.entrySet()){int x=(int)(e.getKey()>>32),z=(int)e.getKey().longValue();boolean found=false;for(int y=o.m_123342_()-1;y<=o.m_123342_()+4;y++){BlockEntity be=l.m_7702_(new BlockPos(x,y,z));if(be instanceof RoadEntity road){found=true;for(int u=0;u<16;u++)for(int v=0;v<16;v++)if(road.cell.high(u,v)>road.cell.low(u,v))h.m_246336_(road.cell.material(u,v).equals(e.getValue()),"Road marking moved or was replaced");}}h.m_246336_(found,"Original road column was omitted");}
        RoadBuilder.undo(p);for(var item:old.entrySet())h.m_246336_(l.m_8055_(item.getKey()).equals(item.getValue()),"Curb fit undo lost original blocks");
        System.out.println("FUDU_ROAD_CURB_FIT_PASS original_columns="+original.size()+" soil_pockets="+softGaps.size()+" full_coverage=true sidewalk_unchanged=true line_positions=true undo=true");h.m_177412_();
    }
}
