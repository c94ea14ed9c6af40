/*
 * Uses reflection on Axiom's path tool and clipboard so that streetlight block-entity tags survive
 * being stamped along a custom path. beginPath registers a fresh RegionInfo for the tool's region.
 * While the path is rasterized, beginRaster, pathRotation, pathBasis, source and record fill a
 * per-thread Context and collect one sample per streetlight written; endRaster then clears that
 * Context. completeRegion turns the samples into a StreetlightPathPlan once and rewrites the
 * region from it. metadata returns the plan's compressed tags merged over Axiom's own, and
 * previewPart serves cached model parts for drawing.
 */
package garden.fudu.flora;

import com.google.gson.GsonBuilder;

import garden.fudu.flora.compat.mixin.AxiomRegionAccess;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector3d;
import org.slf4j.LoggerFactory;

/** Carries streetlight block-entity metadata through Axiom's custom path tool. */
public final class StreetlightAxiomPath {
    /**
     * Set from the fudu.axiomPathTest property. It gates the audit map, pathBasis and the rotation
     * self-check.
     */
    private static final boolean TEST=Boolean.getBoolean("fudu.axiomPathTest");
    /**
     * sourceAngle uses half-degree units, since the test report multiplies it by 0.5. radians is
     * the rotation Axiom passed in, and basis is the angle derived from the path direction.
     */
    private record RotationAudit(int sourceAngle,double radians,double basis){}
    /**
     * raw holds every position whose last recorded state was a streetlight, in write order. roots
     * holds one sample per such lamp that had a source tag. preview caches parts per position, and
     * plan stays null until completeRegion runs.
     */
    private static final class RegionInfo {
        final Set<BlockPos> raw=new LinkedHashSet<>();
        final Map<BlockPos,StreetlightPathPlan.Sample> roots=new LinkedHashMap<>();
        final Map<BlockPos,StreetlightModelData.Part> preview=new HashMap<>();
        final Map<BlockPos,RotationAudit> audit=TEST?new HashMap<>():null;
        StreetlightPathPlan.Result plan;
    }
    /**
     * Per-thread raster state. source and tag describe the last block read through source, and NaN
     * marks rotation or basis as not yet reported.
     */
    private static final class Context {
        final RegionInfo info; BlockPos source; CompoundTag tag; int sourceFacing;
        double rotation=Double.NaN,basis=Double.NaN; Context(RegionInfo info){this.info=info;}
    }
    /**
     * Weak keys let an entry go once Axiom's region object is no longer reachable.
     */
    private static final Map<Object,RegionInfo> REGIONS=new WeakHashMap<>();
    private static final ThreadLocal<Context> CURRENT=new ThreadLocal<>();
    private static Field regionField, recalculateField;
    /**
     * Reflective handles are resolved once on first use and then reused.
     */
    private static Object clipboardInstance,cachedClipboard; private static Method getClipboard,clipboardEntities,decompress,compress;
    /**
     * SOURCE_TAGS caches decoded clipboard tags by packed block position. warned limits the bridge
     * failure log to a single message.
     */
    private static Long2ObjectMap<?> sourceEntities; private static final Map<Long,CompoundTag> SOURCE_TAGS=new HashMap<>(); private static boolean warned;
    private static void warn(Exception e) { if(!warned){warned=true;LoggerFactory.getLogger("Fudu Flora").warn("Axiom custom-path streetlight metadata bridge is unavailable for this API",e);} }
    private static Object region(Object tool) throws ReflectiveOperationException {
        if(regionField==null){Class<?> c=Class.forName("com.moulberry.axiom.tools.path.PathTool");
            regionField=c.getDeclaredField("chunkedBlockRegion"); regionField.setAccessible(true); recalculateField=c.getDeclaredField("recalculate"); recalculateField.setAccessible(true);}
        return regionField.get(tool);
    }
    /**
     * Refreshes the cached block-entity map only when the clipboard object changes by identity,
     * and drops the decoded tag cache at the same time.
     */
    private static void clipboard() throws ReflectiveOperationException {
        if(getClipboard==null){Class<?> c=Class.forName("com.moulberry.axiom.clipboard.Clipboard");
            clipboardInstance=c.getField("INSTANCE").get(null); getClipboard=c.getMethod("getClipboard"); clipboardEntities=Class.forName("com.moulberry.axiom.clipboard.ClipboardObject").getMethod("blockEntities");
            Class<?> e=Class.forName("com.moulberry.axiom.world_modification.CompressedBlockEntity"); decompress=e.getMethod("decompress"); compress=e.getMethod("compress",CompoundTag.class,ByteArrayOutputStream.class);}
        Object now=getClipboard.invoke(clipboardInstance); if(now!=cachedClipboard){cachedClipboard=now; SOURCE_TAGS.clear(); sourceEntities=now==null?null:(Long2ObjectMap<?>)clipboardEntities.invoke(now);}
    }
    /**
     * Replaces any earlier info for the same region, so each path starts with no samples and no
     * plan. Reflection failures are logged and then ignored.
     */
    public static void beginPath(Object tool) { try{REGIONS.put(region(tool),new RegionInfo()); clipboard();}catch(ReflectiveOperationException e){warn(e);} }
    /**
     * Unlike beginPath, a reflection failure here is rethrown. A null result means no path was
     * started or it has not been completed.
     */
    public static StreetlightPathPlan.Result planFor(Object tool) { try{RegionInfo info=REGIONS.get(region(tool)); return info==null?null:info.plan;}catch(ReflectiveOperationException e){throw new IllegalStateException(e);} }
    /**
     * Returns null outside a planned cell. A part is built once per position from the cell tag,
     * using the offset from the position stored in Root, and is reused afterwards.
     */
    public static StreetlightModelData.Part previewPart(Object region,BlockPos position){RegionInfo info=REGIONS.get(region); if(info==null||info.plan==null)return null;
        StreetlightPathPlan.Cell cell=info.plan.cells().get(position); if(cell==null)return null; return info.preview.computeIfAbsent(position.m_7949_(),p->{
            CompoundTag t=cell.tag(); return new StreetlightModelData.Part(t.m_128451_("Style"),t.m_128451_("Angle"),p.m_121996_(BlockPos.m_122022_(t.m_128454_("Root"))),p,t.m_128342_("Identity"));});}
    /**
     * Reuses the region's info when beginPath already created it, and otherwise starts an empty
     * one.
     */
    public static void beginRaster(Object region) { CURRENT.set(new Context(REGIONS.computeIfAbsent(region,k->new RegionInfo()))); }
    /**
     * Returns its argument unchanged so the call can wrap the rotation expression while recording
     * it.
     */
    public static double pathRotation(double radians) { Context c=CURRENT.get(); if(c!=null)c.rotation=radians; return radians; }
    /**
     * Basis is the xz heading from min to direction. A step of 0 in x and 1 in z gives π/2.
     */
    public static void pathBasis(Vector3d min,Vector3d direction){if(!TEST)return;Context c=CURRENT.get();
        if(c!=null)c.basis=Math.atan2(direction.z-min.z,direction.x-min.x);}
    /**
     * Test-only check over every planned lamp with a non-negative style. The recorded rotation
     * must equal the independent basis within 1e-6 radians. The stored Angle must equal the source
     * angle plus twice the basis in degrees, after normalizing. For example, a source angle of 0
     * and a basis of π/4 expect 90, reported as 45 degrees.
     */
    public static void verifyRotationForTest(Object tool){try{RegionInfo info=REGIONS.get(region(tool)); HashSet<Integer> turns=new HashSet<>(); var rows=new ArrayList<Map<String,Object>>();
        for(var e:info.plan.cells().entrySet()){if(!(e.getValue().state().m_60734_() instanceof StreetlightBlock b)||b.style<0)continue; RotationAudit audit=info.audit.get(e.getKey());
            if(audit==null||!Double.isFinite(audit.basis))throw new IllegalStateException("No independent cross-road basis");
            double error=Math.atan2(Math.sin(audit.radians-audit.basis),Math.cos(audit.radians-audit.basis));
            int expected=StreetlightGeometry.normalize((int)Math.round(audit.sourceAngle+Math.toDegrees(audit.basis)*2+1.0E-9));
            int angle=e.getValue().tag().m_128451_("Angle");
            if(Math.abs(error)>1.0E-6||angle!=expected)throw new IllegalStateException("Path lamp rotation does not match the actual cross-road basis");
            turns.add(StreetlightGeometry.normalize(angle-audit.sourceAngle));
            rows.add(Map.of("root",e.getKey().m_123344_(),"source_angle",audit.sourceAngle*0.5,"path_rotation_degrees",Math.toDegrees(audit.basis),"angle",angle*0.5));}
        // At least four distinct turns are required, and at least one must not be a multiple of
        // 180 units, so the lamps cannot all face cardinal ways.
        if(turns.size()<4||turns.stream().noneMatch(t->t%180!=0))throw new IllegalStateException("Curved path lights still use fixed/cardinal directions");
        Files.writeString(Path.of("axiom-path-heading-018.json"),new GsonBuilder().setPrettyPrinting().create().toJson(Map.of("independent_basis_match",true,"distinct_turns",turns.size(),"lamps",rows)));
        System.out.println("FUDU_AXIOM_HEADING_PASS continuous=true independent_cross_road_basis=true distinct_turns="+turns.size()+" lamps="+rows.size());
    }catch(Exception e){throw new IllegalStateException(e);}}
    public static void endRaster() { CURRENT.remove(); }
    /**
     * Always returns the region's state unchanged. Each call first clears the context source, so
     * only a streetlight read just before record yields a sample.
     */
    public static BlockState source(Object region,int x,int y,int z){BlockState state=((AxiomRegionAccess)region).fudu$get(x,y,z); Context c=CURRENT.get();
        if(c!=null){c.source=null;c.tag=null; if(state!=null&&state.m_60734_() instanceof StreetlightBlock b&&b.style>=0){BlockPos p=new BlockPos(x,y,z); c.source=p;
            // Tags come from the cache, else from a copy of the decoded clipboard entry, else from
            // an empty tag. If the clipboard lookup fails, tag stays null and record stores no
            // sample.
            c.sourceFacing=StreetlightPathPlan.frame(state.m_61143_(StreetlightBlock.FACING)); try{clipboard(); CompoundTag tag=SOURCE_TAGS.get(p.m_121878_());
            if(tag==null){Object entry=sourceEntities==null?null:sourceEntities.get(p.m_121878_());
                tag=entry==null?new CompoundTag():((CompoundTag)decompress.invoke(entry)).m_6426_();
                // A tag without Angle is seeded from the block's facing frame, so frame 1 gives
                // Angle 180 and SavedFacing 1.
                if(!tag.m_128441_("Angle")){int facing=StreetlightPathPlan.frame(state.m_61143_(StreetlightBlock.FACING)); tag.m_128405_("Angle",facing*180); tag.m_128405_("SavedFacing",facing);} SOURCE_TAGS.put(p.m_121878_(),tag);} c.tag=tag;
            }catch(ReflectiveOperationException e){warn(e);}}}
        return state;
    }
    /**
     * A rewrite of a position first drops its old sample and audit, so the last write wins.
     */
    public static void record(Object region,int x,int y,int z,BlockState state){Context c=CURRENT.get(); if(c==null)return; BlockPos p=new BlockPos(x,y,z);
        c.info.roots.remove(p); if(TEST)c.info.audit.remove(p);
        // Null or non-streetlight states remove the position from raw. Any streetlight, including
        // one with a negative style, stays in raw.
        if(state==null||!(state.m_60734_() instanceof StreetlightBlock block)){c.info.raw.remove(p);return;} c.info.raw.add(p);
        // A sample needs a non-negative style, a source tag from the preceding read, and a finite
        // rotation; without the rotation this throws.
        if(block.style>=0&&c.source!=null&&c.tag!=null){if(!Double.isFinite(c.rotation))throw new IllegalStateException("Axiom path lamp sample is missing its continuous rotation");
            int angle=StreetlightPathPlan.pathAngle(c.tag.m_128451_("Angle"),c.sourceFacing,c.tag.m_128451_("SavedFacing"),c.rotation);
            // The audited source angle adds 180 units per quarter-turn between the current facing
            // and SavedFacing. Angle 90, facing 3 and SavedFacing 1 give 90 + 2*180 = 450 before
            // normalizing.
            c.info.roots.put(p,new StreetlightPathPlan.Sample(c.source,p,state,c.tag,angle)); if(TEST)c.info.audit.put(p,new RotationAudit(StreetlightGeometry.normalize(c.tag.m_128451_("Angle")+Math.floorMod(c.sourceFacing-c.tag.m_128451_("SavedFacing"),4)*180),c.rotation,c.basis));}
    }
    public static void completePath(Object tool) { try{completeRegion(region(tool));}catch(ReflectiveOperationException e){warn(e);} }
    public static void completeRegion(Object region){
        // Runs once per info and is skipped when a plan already exists or no streetlight was
        // recorded.
        RegionInfo info=REGIONS.get(region); if(info==null||info.plan!=null||info.raw.isEmpty())return; info.plan=StreetlightPathPlan.build(info.roots.values());
        // Every recorded lamp position is first set to the default state of Blocks.f_50016_. Plan
        // cells are written afterwards, so the cells the plan keeps overwrite the cleared ones.
        AxiomRegionAccess target=(AxiomRegionAccess)region; for(BlockPos p:info.raw)target.fudu$add(p.m_123341_(),p.m_123342_(),p.m_123343_(),Blocks.f_50016_.m_49966_());
        for(var entry:info.plan.cells().entrySet()){BlockPos p=entry.getKey();target.fudu$add(p.m_123341_(),p.m_123342_(),p.m_123343_(),entry.getValue().state());}target.fudu$dirty();
        if(Boolean.getBoolean("fudu.axiomPathTest"))System.out.println("FUDU_AXIOM_PATH_PLAN lamps="+info.plan.lamps()+" cells="+info.plan.cells().size()+" collapsed_samples="+info.plan.collapsedSamples());
    }
    /**
     * Completes the plan first so the result reflects the planned cells. Axiom's original map is
     * returned untouched when there is nothing to add.
     */
    public static Long2ObjectMap<?> metadata(Object tool,Long2ObjectMap<?> original){try{Object region=region(tool);completeRegion(region);RegionInfo info=REGIONS.get(region);
        if(info==null||info.plan==null||info.plan.cells().isEmpty())return original; clipboard();
        Long2ObjectOpenHashMap<Object> tags=new Long2ObjectOpenHashMap<>(); if(original!=null)tags.putAll(original);
        // Plan tags replace any original entry at the same packed position.
        for(var entry:info.plan.cells().entrySet())tags.put(entry.getKey().m_121878_(),compress.invoke(null,entry.getValue().tag(),new ByteArrayOutputStream()));
        return tags;}catch(ReflectiveOperationException e){throw new IllegalStateException("Unable to preserve Axiom path streetlight data",e);}}
}
