/*
 * Loads streetlight styles once from a bundled JSON resource, then turns a style index plus a
 * rotation step (half-degree units, 0 to 719) into per-block collision cells and an overall
 * bounding box. Rotation spins each box corner (x, z) about the coordinate origin and shifts it by
 * half a block, so box coordinates are measured from the origin block's centre. plan() caches
 * whole plans in an LRU map of up to 48 entries, while bounds() separately caches only the rotated
 * box per style and step. Building cuts boxes into thin columns so rotated pieces follow the
 * tilted outline, clips them per block, and merges each block's pieces into one VoxelShape.
 */
package garden.fudu.flora;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class StreetlightGeometry {
    /**
     * One axis-aligned box of a style in block units; the material strings "glow" and "glow_white"
     * are the only ones counted as luminous.
     */
    public record Box(double x0, double y0, double z0, double x1, double y1, double z1, String material) {
        public boolean luminous() { return material.equals("glow") || material.equals("glow_white"); }
    }
    public record Style(String id, double height, List<Box> boxes) {}
    /**
     * Shape is in the cell's own 0 to 1 block space; luminous is set when a luminous box touches
     * the cell, or for the road source cell added in build.
     */
    public record Cell(VoxelShape shape, boolean luminous) {}
    /**
     * Cell keys are offsets from the structure's origin block.
     */
    public record Plan(Map<BlockPos, Cell> cells, AABB bounds) {}

    /**
     * The list index is the style number used by every other method; a load failure surfaces as
     * IllegalStateException during class initialisation.
     */
    public static final List<Style> STYLES = load();
    /**
     * Sized from STYLES, so it must stay declared after it; slots are filled on demand by
     * bounds().
     */
    private static final AABB[][] BOUNDS = new AABB[STYLES.size()][720];
    /**
     * Counts every call to the three-argument build, including the uncached test hooks; read
     * through collisionBuilds().
     */
    private static long builds;
    /**
     * Access order plus removeEldestEntry makes this an LRU cache of 48 plans; a plain get
     * reorders it, so every access goes through synchronized plan().
     */
    private static final Map<Integer, Plan> CACHE = new LinkedHashMap<>(32, .75f, true) {
        @Override protected boolean removeEldestEntry(Map.Entry<Integer, Plan> e) { return size() > 48; }
    };

    /**
     * Expects a JSON array of objects with "id", "height" and "boxes", each box holding
     * three-number "from" and "to" arrays and a "material" string; a missing resource becomes an
     * IOException and then an IllegalStateException.
     */
    private static List<Style> load() {
        try (InputStream in = StreetlightGeometry.class.getResourceAsStream(
                "/assets/fudu_flora/streetlight_geometry.json")) {
            if (in == null) throw new IOException("Missing streetlight geometry");
            JsonArray array = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonArray();
            List<Style> out = new ArrayList<>();
            for (JsonElement element : array) {
                JsonObject s = element.getAsJsonObject();
                List<Box> boxes = new ArrayList<>();
                for (JsonElement el : s.getAsJsonArray("boxes")) {
                    JsonObject b = el.getAsJsonObject();
                    JsonArray f = b.getAsJsonArray("from"), t = b.getAsJsonArray("to");
                    boxes.add(new Box(f.get(0).getAsDouble(), f.get(1).getAsDouble(), f.get(2).getAsDouble(),
                            t.get(0).getAsDouble(), t.get(1).getAsDouble(), t.get(2).getAsDouble(),
                            b.get("material").getAsString()));
                }
                out.add(new Style(s.get("id").getAsString(), s.get("height").getAsDouble(), List.copyOf(boxes)));
            }
            return List.copyOf(out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * floorMod keeps negative steps in range: -1 gives 719, 720 gives 0.
     */
    public static int normalize(int step) { return Math.floorMod(step, 720); }
    /**
     * Yaw within 2 degrees of a multiple of 90 snaps to it, otherwise it is kept, then doubled
     * into half-degree steps: 91.5 snaps to 90 and gives step 180, 45.3 gives round(90.6) = 91,
     * -90 gives -180 and normalises to 540, and NaN or infinity gives 0.
     */
    public static int placementStep(double yaw) {
        if (!Double.isFinite(yaw)) return 0;
        double nearest = Math.rint(yaw / 90) * 90;
        return normalize((int) Math.round((Math.abs(yaw - nearest) < 2 ? nearest : yaw) * 2));
    }
    /**
     * Accepts degrees from 0 to 360 inclusive and rounds to the nearest half degree: "12.3" gives
     * round(24.6) = 25, and "360" gives 720, which normalises to 0; a null or unparsable string
     * throws a RuntimeException inside the try and yields null.
     */
    public static Integer parseAngle(String text) {
        try {
            double d = Double.parseDouble(text.trim());
            if (!Double.isFinite(d) || d < 0 || d > 360) return null;
            return normalize((int) Math.round(d * 2));
        } catch (RuntimeException e) { return null; }
    }
    /**
     * Locale.ROOT keeps a dot as the decimal mark whatever the JVM locale, so step 25 always
     * prints as "12.5".
     */
    public static String degrees(int step) { return String.format(Locale.ROOT, "%.1f", normalize(step) * .5); }

    /**
     * Because the step is normalised first and the style is multiplied by 720, each style and
     * angle pair gets its own key: style 2 with step -1 maps to 2 * 720 + 719 = 2159.
     */
    public static synchronized Plan plan(int style, int step) {
        int key = style * 720 + normalize(step);
        return CACHE.computeIfAbsent(key, k -> build(style, normalize(step)));
    }
    public static synchronized long collisionBuilds() { return builds; }
    /**
     * Double-checked: an unlocked array read first, then a recheck and fill under the BOUNDS lock;
     * only box corners are rotated and the height range is taken unrotated.
     */
    public static AABB bounds(int style, int step) {
        int angle = normalize(step); AABB result = BOUNDS[style][angle]; if (result != null) return result;
        synchronized (BOUNDS) {
            result = BOUNDS[style][angle]; if (result != null) return result;
            double a = Math.toRadians(angle * .5), c = Math.cos(a), s = Math.sin(a);
            double x0=1e9, y0=1e9, z0=1e9, x1=-1e9, y1=-1e9, z1=-1e9;
            for (Box b : STYLES.get(style).boxes()) {
                y0 = Math.min(y0, b.y0); y1 = Math.max(y1, b.y1);
                for (int dx=0; dx<2; dx++) for (int dz=0; dz<2; dz++) {
                    double x=dx==0?b.x0:b.x1, z=dz==0?b.z0:b.z1;
                    double xx=.5+c*x-s*z, zz=.5+s*x+c*z;
                    x0=Math.min(x0,xx); x1=Math.max(x1,xx); z0=Math.min(z0,zz); z1=Math.max(z1,zz);
                }
            }
            return BOUNDS[style][angle] = new AABB(x0,y0,z0,x1,y1,z1);
        }
    }

    /**
     * The system property is read on every build, so it decides which union path each newly cached
     * plan uses.
     */
    private static Plan build(int style, int step) {
        return build(style, step, Boolean.getBoolean("fudu.streetlightCollisionReference"));
    }

    /**
     * Both hooks bypass the cache and force one union path each.
     */
    static Plan referencePlan(int style, int step) { return build(style, step, true); }
    static Plan directPlanForTest(int style, int step) { return build(style, step, false); }

    /**
     * Rotates every box, splits the rotated pieces across the blocks they cover, merges each
     * block's pieces into one shape, and fails if the origin cell is absent.
     */
    private static Plan build(int style, int step, boolean reference) {
        builds++; double a = Math.toRadians(step * .5), c = Math.cos(a), s = Math.sin(a);
        Map<BlockPos, List<AABB>> parts = new LinkedHashMap<>(); Set<BlockPos> lights = new HashSet<>(); AABB bounds = null;
        for (Box b : STYLES.get(style).boxes()) {
            // Pieces per axis are ceil(width * 4), at least 1 for zero width: a 0.6-wide box gives
            // ceil(2.4) = 3 columns of 0.2.
            int nx = Math.max(1, (int) Math.ceil((b.x1 - b.x0) * 4)), nz = Math.max(1, (int) Math.ceil((b.z1 - b.z0) * 4));
            for (int ix=0; ix<nx; ix++) for (int iz=0; iz<nz; iz++) {
                // Each sub-rectangle's four corners are rotated and their extremes taken, giving
                // an axis-aligned box around the tilted piece.
                double loX=1e9, loZ=1e9, hiX=-1e9, hiZ=-1e9;
                for (int dx=0; dx<2; dx++) for (int dz=0; dz<2; dz++) {
                    double x=b.x0+(ix+dx)*(b.x1-b.x0)/nx, z=b.z0+(iz+dz)*(b.z1-b.z0)/nz;
                    double xx=.5+c*x-s*z, zz=.5+s*x+c*z; loX=Math.min(loX,xx); hiX=Math.max(hiX,xx);
                    loZ=Math.min(loZ,zz); hiZ=Math.max(hiZ,zz);
                }
                // The plan's overall bounds are accumulated from every piece, starting from the
                // first.
                AABB q = new AABB(loX,b.y0,loZ,hiX,b.y1,hiZ); bounds = bounds == null ? q : bounds.m_82367_(q);
                // The 1e-7 nudges stop a piece that ends exactly on a block face, or a hair past
                // it from rounding, from producing an empty slice in the next block: hiX = 2.0
                // gives ceil(1.9999999) = 2, so the loop stops at x = 1.
                for (int x=(int)Math.floor(loX+1e-7); x<Math.ceil(hiX-1e-7); x++)
                for (int y=(int)Math.floor(b.y0+1e-7); y<Math.ceil(b.y1-1e-7); y++)
                for (int z=(int)Math.floor(loZ+1e-7); z<Math.ceil(hiZ-1e-7); z++) {
                    BlockPos p = new BlockPos(x,y,z);
                    // Clips the piece to this block and shifts it into the block's local 0 to 1
                    // space.
                    AABB local = new AABB(Math.max(loX,x)-x, Math.max(b.y0,y)-y, Math.max(loZ,z)-z,
                            Math.min(hiX,x+1)-x, Math.min(b.y1,y+1)-y, Math.min(hiZ,z+1)-z);
                    parts.computeIfAbsent(p, k -> new ArrayList<>()).add(local);
                    // A luminous box marks every block any of its pieces reaches.
                    if (b.luminous()) lights.add(p);
                }
            }
        }
        BlockPos roadSource = new BlockPos(0, 3, 0);
        // For styles 8 and up, block (0, 3, 0) is made luminous whenever the plan has a part
        // there, whatever its material.
        if (style >= 8 && parts.containsKey(roadSource)) lights.add(roadSource);
        Map<BlockPos, Cell> out = new LinkedHashMap<>();
        // parts is insertion ordered, so cells come out in the order their blocks were first
        // reached.
        parts.forEach((pos, list) -> {
            VoxelShape shape;
            // The reference path folds the pieces one at a time through Shapes with a BooleanOp
            // and post-processes the result; the other path passes the whole list to
            // StreetlightCollisionShape.union.
            if (reference) {
                shape = Shapes.m_83040_();
                for (AABB part : list) shape = Shapes.m_83148_(shape, Shapes.m_83064_(part), BooleanOp.f_82695_);
                shape = shape.m_83296_();
            } else {
                shape = StreetlightCollisionShape.union(list);
            }
            out.put(pos, new Cell(shape, lights.contains(pos)));
        });
        // A plan without a cell at the BlockPos constant is rejected, so a style lacking that
        // foundation block can never be built.
        if (!out.containsKey(BlockPos.f_121853_)) throw new IllegalStateException("Streetlight has no foundation");
        return new Plan(Collections.unmodifiableMap(out), bounds);
    }
}
