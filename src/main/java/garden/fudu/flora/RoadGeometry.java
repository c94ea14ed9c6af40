/*
 * Turns left and right road boundary points into a list of paired cross-sections, and then into a
 * grid of height samples. Each boundary becomes an Edge whose vertices carry normalized horizontal
 * progress. Both edges are evaluated at one shared, sorted set of stations, and every resulting
 * pair is width-checked. When all input sits on block centres, the sections are pushed out to
 * block faces. raster then checks the outline for self-crossing and splits each strip between
 * consecutive sections into two triangles of one winding. Those triangles fill 1/16-block
 * sub-cells with interpolated heights, and conflicts or oversized areas are rejected through
 * RoadText.error keys.
 */
package garden.fudu.flora;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Pure road geometry reconstruction and rasterization: left and right boundaries are
 * sampled at shared stations into cross-sections, which are validated and rasterized
 * into height samples.
 */
public final class RoadGeometry {
    /**
     * Sub-cells per block on each horizontal axis, and also the height resolution: sample x, z and
     * top are block coordinates times 16.
     */
    public static final int GRID = 16;
    /**
     * Limit on the combined count of left and right input points, checked in sections.
     */
    public static final int MAX_POINTS = 24;
    /**
     * Limit on distinct blocks touched in raster, where each sample adds up to two blocks.
     */
    public static final int MAX_CELLS = 4_096;

    /**
     * One cross-section: the left and right boundary points taken at the same normalized progress.
     */
    public record Section(Vec3 left, Vec3 right) {}
    /**
     * x and z are sub-cell indices (block coordinate times GRID), and top is the interpolated
     * height times GRID, rounded.
     */
    public record Sample(int x, int z, int top) {}
    public record Surface(List<Section> sections, List<Sample> samples) {}

    /** Extract one boundary from the old interleaved storage for legacy roads. */
    public static List<Vec3> side(List<Vec3> legacy, boolean right) {
        var out = new ArrayList<Vec3>();
        // Legacy storage alternates left, right, left, right, so this starts at 0 or 1 and steps
        // by 2. For example, [L0,R0,L1,R1] gives [R0,R1] for the right side.
        for (int i = right ? 1 : 0; i < legacy.size(); i += 2) out.add(legacy.get(i));
        return out;
    }

    /**
     * Legacy input needs at least two full pairs and an even count, so a list of 3 or 5 points is
     * rejected.
     */
    public static List<Section> sections(List<Vec3> legacy, boolean smooth) {
        if (legacy.size() < 4 || (legacy.size() & 1) != 0)
            throw RoadText.error("error.pairs");
        return sections(side(legacy, false), side(legacy, true), smooth);
    }

    /**
     * One boundary with consecutive horizontal duplicates removed, plus each vertex's cumulative
     * horizontal distance scaled to the range 0..1.
     */
    private static final class Edge {
        final List<Vec3> points; final double[] progress; final double length;
        Edge(List<Vec3> input, Vec3 origin) {
            var clean = new ArrayList<Vec3>();
            for (var p : input) {
                // Every point must be finite and within 256 blocks (3D distance) of the origin.
                // sections passes the first left point as the origin for both edges, so right
                // points are also measured from the start of the left side.
                if (!Double.isFinite(p.f_82479_) || !Double.isFinite(p.f_82480_) || !Double.isFinite(p.f_82481_)
                        || p.m_82554_(origin) > 256D)
                    throw RoadText.error("error.distance");
                // A point at the same horizontal spot as the previous one is dropped only if its
                // height matches, because one spot cannot carry two heights.
                if (!clean.isEmpty() && flat(clean.get(clean.size() - 1), p) < 1e-8) {
                    if (Math.abs(clean.get(clean.size() - 1).f_82480_ - p.f_82480_) > 1e-8)
                        throw RoadText.error("error.height_conflict");
                    continue;
                }
                clean.add(p);
            }
            // progress[0] stays 0. For example, vertices at (0,0), (3,0) and (3,4) give distances
            // 0, 3 and 7, which are later normalized to 0, 3/7 and 1.
            points = List.copyOf(clean);
            progress = new double[points.size()];
            double total = 0;
            for (int i = 1; i < points.size(); i++) {
                total += flat(points.get(i - 1), points.get(i));
                progress[i] = total;
            }
            // The length is checked before normalization, so the 512-block limit applies to the
            // real horizontal length.
            if (total > 512D) throw RoadText.error("error.edge_length");
            length = total;
            // If every point collapsed into one, total is 0 and progress stays [0]; at() then
            // returns that single point.
            if (total > 0) {
                for (int i = 1; i < progress.length; i++) progress[i] /= total;
            }
        }
        /**
         * Finds the last segment whose start progress is not above t, capped at the final segment,
         * and computes the local fraction u. With progress 0, 3/7, 1 and t = .5, this gives i = 1
         * and u = (.5 - .4286) / .5714 = .125.
         */
        Vec3 at(double t, boolean curve) {
            if (points.size() == 1) return points.get(0);
            if (t >= 1) return points.get(points.size() - 1);
            int i = 0;
            while (i < progress.length - 2 && t > progress[i + 1]) i++;
            double u = (t - progress[i]) / (progress[i + 1] - progress[i]);
            var a = points.get(i); var b = points.get(i + 1);
            // Straight interpolation is used when smoothing is off or when there is only one
            // segment.
            if (!curve || points.size() == 2) return a.m_165921_(b, u);
            // Neighbours are clamped at the ends, so the first and last segments reuse their own
            // endpoints. Each tangent is half the difference of the points on either side.
            var p = points.get(Math.max(0, i - 1));
            var n = points.get(Math.min(points.size() - 1, i + 2));
            double ax = (b.f_82479_ - p.f_82479_) * .5, az = (b.f_82481_ - p.f_82481_) * .5;
            double bx = (n.f_82479_ - a.f_82479_) * .5, bz = (n.f_82481_ - a.f_82481_) * .5;
            // Each tangent is capped at 1.5 times the segment's horizontal length. This limits how
            // far a short segment next to long ones can bulge away from its chord.
            double limit = 1.5 * flat(a, b), al = Math.hypot(ax, az), bl = Math.hypot(bx, bz);
            if (al > limit) { ax *= limit / al; az *= limit / al; }
            if (bl > limit) { bx *= limit / bl; bz *= limit / bl; }
            // These are the cubic Hermite weights: u = 0 yields a and u = 1 yields b. Only x and z
            // follow the curve, while height is interpolated linearly.
            double h00 = 2 * u * u * u - 3 * u * u + 1, h10 = u * u * u - 2 * u * u + u;
            double h01 = -2 * u * u * u + 3 * u * u, h11 = u * u * u - u * u;
            return new Vec3(h00 * a.f_82479_ + h10 * ax + h01 * b.f_82479_ + h11 * bx,
                    Mth.lerp(u, a.f_82480_, b.f_82480_),
                    h00 * a.f_82481_ + h10 * az + h01 * b.f_82481_ + h11 * bz);
        }
    }

    /**
     * Needs at least one point per side and three in total, enough for one triangle.
     */
    public static List<Section> sections(List<Vec3> lefts, List<Vec3> rights, boolean smooth) {
        if (lefts.isEmpty() || rights.isEmpty() || lefts.size() + rights.size() < 3)
            throw RoadText.error("error.points");
        if (lefts.size() + rights.size() > MAX_POINTS) throw RoadText.error("error.max_points");
        var l = new Edge(lefts, lefts.get(0));
        var r = new Edge(rights, lefts.get(0));
        // The TreeSet sorts and deduplicates stations, so every vertex progress of both sides
        // appears once, in order from 0 to 1.
        var stations = new TreeSet<Double>();
        stations.add(0D); stations.add(1D);
        for (double t : l.progress) stations.add(t);
        for (double t : r.progress) stations.add(t);
        // Adds uniform stations about every quarter block along the longer edge. A length of 2.3
        // gives ceil(9.2) = 10 steps, adding 0.1 through 0.9. A zero length gives one step and no
        // extras.
        int steps = Math.max(1, (int) Math.ceil(Math.max(l.length, r.length) * 4));
        for (int i = 1; i < steps; i++) stations.add((double) i / steps);
        var out = new ArrayList<Section>();
        for (double t : stations) {
            var a = l.at(t, smooth); var b = r.at(t, smooth);
            double width = flat(a, b);
            // The horizontal width of each section must lie between .5 and 32 blocks.
            if (width < .5 || width > 32) throw RoadText.error("error.width");
            out.add(new Section(a, b));
        }
        // This applies only when both sides consist entirely of block-centre points. A side given
        // as a single point is flagged, so it is shifted as a whole rather than spread.
        if (blockCenters(lefts) && blockCenters(rights)) out = wholeBlockEdges(out, lefts.size() == 1, rights.size() == 1);
        return List.copyOf(out);
    }

    private static boolean blockCenters(List<Vec3> points) {
        // True when both the x and z fractional parts are .5 within 1e-8.
        return points.stream().allMatch(p -> Math.abs(p.f_82479_ - Math.floor(p.f_82479_) - .5) < 1e-8
                && Math.abs(p.f_82481_ - Math.floor(p.f_82481_) - .5) < 1e-8);
    }

    /**
     * Scales the horizontal direction so that its larger component is .5 and drops height. For
     * example, (3,0,1) gives (.5,0,.1667) and (2,0,2) gives (.5,0,.5). A zero direction gives the
     * zero vector.
     */
    private static Vec3 margin(Vec3 direction) {
        double d = Math.max(Math.abs(direction.f_82479_), Math.abs(direction.f_82481_));
        return d < 1e-8 ? Vec3.f_82478_ : new Vec3(direction.f_82479_ * .5 / d, 0, direction.f_82481_ * .5 / d);
    }

    /** Move block-center boundaries out to whole-block seams and extend each end by half a block. */
    private static ArrayList<Section> wholeBlockEdges(List<Section> centers, boolean singleLeft, boolean singleRight) {
        var out = new ArrayList<Section>();
        // A single-point side uses the offset from the middle section for every section, so its
        // point moves by one constant amount and stays a single point.
        var middle = centers.get(centers.size() / 2);
        var fixed = margin(middle.right().m_82546_(middle.left()));
        // Left moves away from right and right away from left, each by half a block along the
        // dominant axis, which takes a block centre to a block face. For example, left (0.5,y,0.5)
        // and right (3.5,y,0.5) become x = 0 and x = 4, four full blocks wide.
        for (var s : centers) {
            var delta = margin(s.right().m_82546_(s.left()));
            out.add(new Section(s.left().m_82546_(singleLeft ? fixed : delta),
                    s.right().m_82549_(singleRight ? fixed : delta)));
        }
        // Stations always include both 0 and 1, so at least two sections exist here.
        var a = out.get(0); var b = out.get(1);
        var c = out.get(out.size() - 1); var d = out.get(out.size() - 2);
        // The direction runs from the midpoint of the first section to the midpoint of the second,
        // and likewise at the far end. The added end sections extend the road half a block so the
        // end blocks are fully covered, while single-point sides keep their end point.
        var beginning = margin(b.left().m_165921_(b.right(), .5).m_82546_(a.left().m_165921_(a.right(), .5)));
        var ending = margin(c.left().m_165921_(c.right(), .5).m_82546_(d.left().m_165921_(d.right(), .5)));
        out.add(0, new Section(singleLeft ? a.left() : a.left().m_82546_(beginning), singleRight ? a.right() : a.right().m_82546_(beginning)));
        out.add(new Section(singleLeft ? c.left() : c.left().m_82549_(ending), singleRight ? c.right() : c.right().m_82549_(ending)));
        return out;
    }

    /**
     * Horizontal distance only; height is ignored.
     */
    private static double flat(Vec3 a, Vec3 b) { return Math.hypot(a.f_82479_ - b.f_82479_, a.f_82481_ - b.f_82481_); }

    public static Surface raster(List<Vec3> legacy, boolean smooth) {
        // Both public overloads build sections first, so every sections error can also surface
        // from raster.
        return raster(sections(legacy, smooth));
    }
    public static Surface raster(List<Vec3> left, List<Vec3> right, boolean smooth) {
        return raster(sections(left, right, smooth));
    }

    private static Surface raster(List<Section> sections) {
        validateBoundary(sections);
        // The key packs x into the high 32 bits and z into the low 32 bits. The insertion order of
        // LinkedHashMap makes samples come out in fill order.
        var heights = new LinkedHashMap<Long, Integer>();
        int orientation = 0;
        for (int i = 0; i < sections.size() - 1; i++) {
            var a = sections.get(i); var b = sections.get(i + 1);
            // Each strip between consecutive sections is split along its a.right to b.left
            // diagonal.
            for (var tri : List.of(
                    new Vec3[]{a.left(), a.right(), b.left()},
                    new Vec3[]{a.right(), b.right(), b.left()})) {
                double area = cross(tri[0], tri[1], tri[2]);
                // Zero-area triangles are skipped, such as the first triangle of a strip when
                // a.left equals b.left on a single-point side.
                if (Math.abs(area) < 1e-9) continue;
                int sign = area > 0 ? 1 : -1;
                // Every non-degenerate triangle must share one winding sign. A flip means the
                // sides crossed or a strip folded back.
                if (orientation != 0 && sign != orientation) throw RoadText.error("error.crossing");
                orientation = sign;
                triangle(tri[0], tri[1], tri[2], heights);
            }
            // The size limit is checked after each strip, so the map stops growing once it is
            // exceeded.
            if (heights.size() > 524_288) throw RoadText.error("error.area_large");
        }
        if (heights.isEmpty()) throw RoadText.error("error.empty");
        var cells = new HashSet<BlockPos>();
        var samples = new ArrayList<Sample>();
        for (var e : heights.entrySet()) {
            // Casting the low 32 bits back to int restores a negative z, because the key masked z
            // to unsigned.
            int x = (int) (e.getKey() >> 32), z = (int) (long) e.getKey();
            int top = e.getValue();
            // These are the block holding the surface (top - 1) and the block one level lower (top
            // - 16). For example, top = 40 gives y = 2 and y = 1, while top = 32 gives y = 1
            // twice, which counts as one block.
            cells.add(new BlockPos(Math.floorDiv(x, 16), Math.floorDiv(top - 1, 16), Math.floorDiv(z, 16)));
            cells.add(new BlockPos(Math.floorDiv(x, 16), Math.floorDiv(top - 16, 16), Math.floorDiv(z, 16)));
            if (cells.size() > MAX_CELLS) throw RoadText.error("error.cell_limit");
            samples.add(new Sample(x, z, top));
        }
        return new Surface(sections, List.copyOf(samples));
    }

    private static double cross(Vec3 a, Vec3 b, Vec3 c) {
        // Signed doubled area of a, b, c in the x-z plane; its sign says which side of a to b the
        // point c lies on.
        return (b.f_82479_ - a.f_82479_) * (c.f_82481_ - a.f_82481_) - (b.f_82481_ - a.f_82481_) * (c.f_82479_ - a.f_82479_);
    }

    private static boolean on(Vec3 a, Vec3 b, Vec3 p) {
        // True when p is collinear with a and b and lies inside their bounding box, with 1e-8
        // tolerance.
        return Math.abs(cross(a, b, p)) < 1e-8
                && p.f_82479_ >= Math.min(a.f_82479_, b.f_82479_) - 1e-8 && p.f_82479_ <= Math.max(a.f_82479_, b.f_82479_) + 1e-8
                && p.f_82481_ >= Math.min(a.f_82481_, b.f_82481_) - 1e-8 && p.f_82481_ <= Math.max(a.f_82481_, b.f_82481_) + 1e-8;
    }

    private static boolean intersects(Vec3 a, Vec3 b, Vec3 c, Vec3 d) {
        // A quick bounding-box rejection comes before the cross-product tests.
        if (Math.max(a.f_82479_, b.f_82479_) < Math.min(c.f_82479_, d.f_82479_) - 1e-8
                || Math.max(c.f_82479_, d.f_82479_) < Math.min(a.f_82479_, b.f_82479_) - 1e-8
                || Math.max(a.f_82481_, b.f_82481_) < Math.min(c.f_82481_, d.f_82481_) - 1e-8
                || Math.max(c.f_82481_, d.f_82481_) < Math.min(a.f_82481_, b.f_82481_) - 1e-8) {
            return false;
        }
        double abC = cross(a, b, c), abD = cross(a, b, d);
        double cdA = cross(c, d, a), cdB = cross(c, d, b);
        // Segments intersect when they properly cross (opposite signs on both sides), or when an
        // endpoint touches the other segment, collinear overlap included.
        return (abC * abD < -1e-16 && cdA * cdB < -1e-16)
                || on(a, b, c) || on(a, b, d) || on(c, d, a) || on(c, d, b);
    }

    private static void validateBoundary(List<Section> sections) {
        var ring = new ArrayList<Vec3>();
        // Builds a closed outline from the left points forward and then the right points backward.
        // Consecutive near-duplicates are skipped, for example the repeated apex of a single-point
        // side.
        for (var s : sections) if (ring.isEmpty() || flat(ring.get(ring.size() - 1), s.left()) > 1e-8) ring.add(s.left());
        for (int i = sections.size() - 1; i >= 0; i--) {
            var p = sections.get(i).right();
            if (ring.isEmpty() || flat(ring.get(ring.size() - 1), p) > 1e-8) ring.add(p);
        }
        int n = ring.size();
        for (int i = 0; i < n; i++) {
            // Starting at i + 2 skips the adjacent edge, which shares a vertex. The i = 0, j = n -
            // 1 pair is skipped because the last edge wraps back to ring[0].
            for (int j = i + 2; j < n; j++) {
                if (i == 0 && j == n - 1) continue;
                if (intersects(ring.get(i), ring.get((i + 1) % n),
                        ring.get(j), ring.get((j + 1) % n)))
                    throw RoadText.error("error.self_crossing");
            }
        }
    }

    private static void triangle(Vec3 a, Vec3 b, Vec3 c, Map<Long, Integer> out) {
        // The denominator is zero only for degenerate triangles, and raster filters those out
        // before calling.
        double den = (b.f_82481_ - c.f_82481_) * (a.f_82479_ - c.f_82479_) + (c.f_82479_ - b.f_82479_) * (a.f_82481_ - c.f_82481_);
        int minx = Mth.floor(Math.min(a.f_82479_, Math.min(b.f_82479_, c.f_82479_)) * GRID);
        int maxx = Mth.ceil(Math.max(a.f_82479_, Math.max(b.f_82479_, c.f_82479_)) * GRID);
        int minz = Mth.floor(Math.min(a.f_82481_, Math.min(b.f_82481_, c.f_82481_)) * GRID);
        int maxz = Mth.ceil(Math.max(a.f_82481_, Math.max(b.f_82481_, c.f_82481_)) * GRID);
        // The bounding box is rejected before scanning. For example, 100 by 100 blocks is 1600 by
        // 1600 = 2,560,000 sub-cells, which exceeds the limit.
        if ((long) (maxx - minx) * (maxz - minz) > 2_000_000L) throw RoadText.error("error.span");
        for (int x = minx; x < maxx; x++) {
            for (int z = minz; z < maxz; z++) {
                // Tests the centre of each sub-cell with barycentric weights u, v and w, which are
                // the weights of a, b and c.
                double xx = (x + .5) / GRID, zz = (z + .5) / GRID;
                double u = ((b.f_82481_ - c.f_82481_) * (xx - c.f_82479_) + (c.f_82479_ - b.f_82479_) * (zz - c.f_82481_)) / den;
                double v = ((c.f_82481_ - a.f_82481_) * (xx - c.f_82479_) + (a.f_82479_ - c.f_82479_) * (zz - c.f_82481_)) / den;
                double w = 1 - u - v;
                // The small tolerance keeps centres lying exactly on a shared diagonal inside both
                // triangles, which putIfAbsent then resolves.
                if (u < -1e-7 || v < -1e-7 || w < -1e-7) continue;
                // For example, heights 64, 65 and 64 with u = .5 and v = .25 give 64.25 × 16 =
                // 1028.
                int top = (int) Math.round((a.f_82480_ * u + b.f_82480_ * v + c.f_82480_ * w) * GRID);
                long key = ((long) x << 32) | ((long) z & 0xffffffffL);
                // The first triangle to fill a sub-cell wins. A later triangle must agree within
                // one sixteenth there, otherwise the road overlaps itself at different heights.
                var old = out.putIfAbsent(key, top);
                if (old != null && Math.abs(old - top) > 1) throw RoadText.error("error.overlap");
            }
        }
    }
}
