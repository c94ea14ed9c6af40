/*
 * Generates a tree as a list of voxels at coordinates relative to its base column. create picks a
 * species routine that draws log paths with line and leaf ellipsoids with crown into
 * insertion-ordered collections, then optionally adds a 2x2 base and banyan aerial roots. finish
 * keeps leaves within six steps of wood and emits logs, leaves and roots in that order. Branch
 * layout draws from one seeded Random shared by every routine, while each crown and the roots use
 * their own Randoms derived from the seed, so the order of calls fixes the result.
 */
package garden.fudu.flora;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public final class TreeShape {
    /**
     * wood marks logs; axis is X, Y or Z from the step that placed the log; distance is a leaf's
     * step count to the nearest log through other leaves, and 0 for logs and roots.
     */
    public record Voxel(int x, int y, int z, boolean wood, String axis, int distance, boolean aerialRoot) {}
    private record P(int x, int y, int z) { P add(int x, int y, int z) { return new P(this.x + x, this.y + y, this.z + z); } }
    private static final int[][] DIRS = {{1,0,0},{-1,0,0},{0,1,0},{0,-1,0},{0,0,1},{0,0,-1}};
    /**
     * A later line through the same block overwrites its axis, while its position in the order
     * stays from the first put, which fixes the output order.
     */
    private final Map<P, String> logs = new LinkedHashMap<>();
    private final Set<P> leaves = new LinkedHashSet<>();
    private final Set<P> aerialRoots = new LinkedHashSet<>();
    private final Random rng;
    private final long foliageSeed;
    private TreeShape(long seed) { this.rng = new Random(seed); this.foliageSeed = seed; }

    public static List<Voxel> create(String species, int baseHeight, int radius, String shape, boolean shrub, long seed) {
        return create(species, baseHeight, radius, shape, shrub, seed, false);
    }

    public static List<Voxel> create(String species, int baseHeight, int radius, String shape, boolean shrub, long seed, boolean large) {
        TreeShape t = new TreeShape(seed);
        // Height gets 0 or 1 extra for shrubs and 0 to 2 otherwise. A shrub ignores species and so
        // never throws; large changes the routine only for ginkgo and banyan, but adds the base
        // block for every species.
        int h = baseHeight + t.rng.nextInt(shrub ? 2 : 3);
        // The large banyan is built three blocks taller than the drawn height.
        if (large && species.equals("ginkgo")) t.largeGinkgo(h, radius); else if (large && species.equals("banyan")) t.largeBanyan(h + 3, radius);
        else if (shrub) t.smallTree(h, radius, shape);
        else switch (species) {
            case "plane" -> t.plane(h, radius); case "ginkgo" -> t.ginkgo(h, radius); case "scholar" -> t.scholar(h, radius);
            case "golden_rain" -> t.rainTree(h, radius); case "camphor" -> t.camphor(h, radius); case "zelkova" -> t.zelkova(h, radius);
            case "white_poplar" -> t.poplar(h, radius); case "flamboyant" -> t.flamboyant(h, radius);
            case "golden_osmanthus", "silver_osmanthus" -> t.osmanthus(h, radius);
            case "banyan" -> t.banyan(h, radius); case "crape_myrtle" -> t.crapeMyrtle(h, radius);
            case "magnolia" -> t.magnolia(h, radius); default -> throw new IllegalArgumentException(species);
        }
        // The 2x2 base fills x and z 0 to 1 for min(8, max(4, h/2)) layers, e.g. h 14 gives 7
        // layers and h 6 gives 4, and forces axis Y there.
        if (large) for (int y = 0; y < Math.min(8, Math.max(4, h / 2)); y++) for (int x = 0; x < 2; x++) for (int z = 0; z < 2; z++) t.logs.put(new P(x,y,z), "Y");
        // Roots run after all logs exist because their anchors are taken from the log set.
        if (species.equals("banyan")) t.randomAerialRoots(large);
        return t.finish();
    }

    /**
     * A trunk is the column from y 0 up to top inclusive.
     */
    private void trunk(int top, boolean thick) { line(new P(0,0,0), new P(0, top, 0)); }
    private void crapeMyrtle(int h, int r) { trunk(h - 3, false); P fork = new P(0,h/2,0); for (int i = 0; i < 5; i++) { double a = angle(i, 5); P mid = tip(a, r*.45, h - 3), end = tip(a, r*.85, h - 1 + rng.nextInt(2)); line(fork, mid); line(mid, end); crown(mid.add(0,1,0), 1.6, 1.6, 1.6); crown(end, 1.8, 1.5, 1.8);} crown(new P(0,h-1,0), 1.7, 1.5, 1.7); }
    private void magnolia(int h, int r) { trunk(h - 4, false); P fork = new P(0,h-4,0); for (int i = 0; i < 5; i++) { double a = angle(i, 5); P mid = tip(a, r*.45, h - 2), end = tip(a, r*.8, h - 1 + rng.nextInt(3)); line(fork, mid); line(mid, end); crown(end, 1.65, 1.85, 1.65); crown(mid, 1.2, 1.4, 1.2);} crown(new P(0,h,0), 1.6, 1.7, 1.6); }
    /**
     * Converts polar to grid by rounding, e.g. angle 0 and radius 3.4 give x 3, z 0.
     */
    private P tip(double angle, double radius, int y) { return new P((int) Math.round(Math.cos(angle) * radius), y, (int) Math.round(Math.sin(angle) * radius)); }
    /**
     * Spaces total directions evenly and jitters each by up to 0.18 radians either way, e.g. i 1
     * of 5 lands near 1.26 radians; each call takes one value from the shared generator.
     */
    private double angle(int i, int total) { return Math.PI * 2.0 * i / total + (rng.nextDouble() - .5) * .36; }
    /**
     * Draws a face-connected path. The segment is cut into as many steps as its largest axis span,
     * and each rounded target is reached by moving along Y first, then X, then Z. Each block is
     * tagged with the axis of the move that reached it, e.g. (0,4,0) to (2,5,0): the first target
     * (1,5,0) adds (0,5,0) as Y and (1,5,0) as X, the second adds (2,5,0) as X.
     */
    private void line(P a, P b) {
        P p = a; logs.put(p, "Y");
        int steps = Math.max(1, Math.max(Math.abs(b.x - a.x), Math.max(Math.abs(b.y - a.y), Math.abs(b.z - a.z))));
        for (int i = 1; i <= steps; i++) {
            P target = new P((int) Math.round(a.x + (b.x - a.x) * (double) i / steps), (int) Math.round(a.y + (b.y - a.y) * (double) i / steps), (int) Math.round(a.z + (b.z - a.z) * (double) i / steps));
            while (!p.equals(target)) {
                if (p.y != target.y) { p = p.add(0, Integer.signum(target.y - p.y), 0); logs.put(p, "Y"); }
                else if (p.x != target.x) { p = p.add(Integer.signum(target.x - p.x), 0, 0); logs.put(p, "X"); }
                else { p = p.add(0, 0, Integer.signum(target.z - p.z)); logs.put(p, "Z"); }
            }
        }
    }
    /**
     * Places leaves in a jittered ellipsoid. A Random seeded from the foliage seed, the centre and
     * the radii shifts the centre by up to about half a block, scales each radius by about 0.9 to
     * 1.05 and adds a wobble in the horizontal angle to the rim, so equal crowns at the same spot
     * come out alike.
     */
    private void crown(P p, double rx, double ry, double rz) {
        long salt = foliageSeed ^ p.x * 73428767L ^ p.y * 912931L ^ p.z * 438289L ^ Double.doubleToLongBits(rx + ry * .37 + rz * .13);
        Random foliage = new Random(salt);
        double ox = (foliage.nextDouble() - .5) * .9, oy = (foliage.nextDouble() - .5) * 1.1, oz = (foliage.nextDouble() - .5) * .9;
        double ax = rx * (.9 + foliage.nextDouble() * .14), ay = ry * (.91 + foliage.nextDouble() * .14), az = rz * (.9 + foliage.nextDouble() * .14);
        double phase = foliage.nextDouble() * Math.PI * 2.0;
        // Bounds run from minus the rounded-up radius to the radius rounded down, e.g. 2.3 gives
        // -3 to 2.
        for (int x = -(int) Math.ceil(rx); x <= rx; x++) for (int y = -(int) Math.ceil(ry); y <= ry; y++) for (int z = -(int) Math.ceil(rz); z <= rz; z++) {
            // d uses the nominal radii and only drives the shared-generator step; the leaf test
            // below uses the shifted, scaled shape.
            double d = x*x/(rx*rx)+y*y/(ry*ry)+z*z/(rz*rz);
            // advances the shared generator for cells near the ellipsoid shell
            if (d <= 1.03 && d >= .72) rng.nextDouble();
            double nx = (x - ox) / ax, ny = (y - oy) / ay, nz = (z - oz) / az;
            double angle = Math.atan2(nz, nx);
            double rim = 1.0 + .075 * Math.sin(angle * 3.0 + phase) + .045 * Math.cos(angle * 2.0 - phase + ny);
            double organic = nx * nx + ny * ny + nz * nz;
            // Cells outside the wobbled rim are skipped, and cells in the outer shell (squared
            // distance at least 0.77) are dropped one time in ten; the foliage draw happens only
            // for shell cells inside the rim.
            if ((organic > rim) || organic >= .77 && foliage.nextDouble() <= .10) continue;
            // Nothing is placed at y 0 or below.
            P q = p.add(x,y,z); if (q.y > 0) leaves.add(q);
        }
    }
    /**
     * Spreads count twigs 0.65 radians apart centred on direction, e.g. count 3 gives offsets
     * -0.65, 0 and 0.65. Each twig rises one or two blocks and ends in a crown whose z radius
     * equals rx.
     */
    private void twigFan(P junction, double direction, double spread, int count, double rx, double ry) {
        for (int i = 0; i < count; i++) {
            double a = direction + (i - (count - 1) / 2.0) * .65;
            P end = junction.add((int) Math.round(Math.cos(a) * spread), 1 + rng.nextInt(2), (int) Math.round(Math.sin(a) * spread));
            line(junction, end); crown(end, rx, ry, rx);
        }
    }
    /**
     * Limbs start one block below the fork at half height, bend at an elbow two above the fork and
     * end near the top in a twig fan; a crown sits two blocks over each elbow.
     */
    private void plane(int h, int r) { int fork = h / 2; trunk(fork, true);
        for (int i = 0; i < 5; i++) {
            double a = angle(i, 5); P elbow = tip(a, r*.46, fork + 2), end = tip(a, r*.82, h - 2 + rng.nextInt(3));
            line(new P(0,fork-1,0), elbow); line(elbow, end); twigFan(end, a, 1.7, 3, 2.3, 2.0); crown(elbow.add(0,2,0), 2.0, 2.0, 2.0);
        } crown(new P(0,h-1,0), 2.5, 2.2, 2.5); }
    /**
     * Tiers every two blocks from y 4 taper linearly: reach is r(1 - (y-4)/(h-2)) + 0.5, e.g. r 4,
     * h 12, y 10 gives 2.1. Each tier turns by 0.55 radians per block, so limbs spiral.
     */
    private void ginkgo(int h, int r) { trunk(h, false); for (int y = 4; y < h; y += 2) { double reach = r * (1.0 - (y - 4.0) / (h - 2.0)) + .5; for (int i = 0; i < 3; i++) { double a = angle(i, 3) + y * .55; P end = tip(a, reach, y + 2); line(new P(0,y,0), end); crown(end, 1.8, 1.8, 1.8); crown(end.add(0,1,0), 1.1, 1.4, 1.1);} } crown(new P(0,h,0), 1.2, 1.7, 1.2); }
    private void scholar(int h, int r) { int fork = 4; trunk(fork, true); for (int i = 0; i < 6; i++) { double a = angle(i, 6); P elbow = tip(a, r*.45, fork + 2), end = tip(a, r*.82, h - 2 + rng.nextInt(2)); line(new P(0,fork,0), elbow); line(elbow, end); twigFan(end, a, 2.0, 3, 2.5, 1.5); crown(elbow.add(0,2,0), 2.5, 1.8, 2.5);} crown(new P(0,h-1,0), 2.2, 1.5, 2.2); }
    private void rainTree(int h, int r) { trunk(4, false); for (int i = 0; i < 5; i++) { double a = angle(i, 5); P elbow = tip(a, r*.55, 5), end = tip(a, r*.82, h - 1 + rng.nextInt(2)); line(new P(0,3,0), elbow); line(elbow, end); twigFan(end, a, 1.2, 2, 2.0, 2.1);} line(new P(0,4,0), new P(0,h,0)); crown(new P(0,h,0), 2.1, 2.0, 2.1); }
    private void camphor(int h, int r) { trunk(5, true); for (int i = 0; i < 7; i++) { double a = angle(i, 7); P elbow = tip(a, r*.43, 6), end = tip(a, r*.72, h - 2 + rng.nextInt(3)); line(new P(0,4,0), elbow); line(elbow, end); crown(elbow.add(0,1,0), 2.5, 2.5, 2.5); twigFan(end, a, 1.2, 2, 2.6, 2.4);} line(new P(0,5,0), new P(0,h-1,0)); crown(new P(0,h,0), 3.0, 2.8, 3.0); }
    private void zelkova(int h, int r) { trunk(4, true); for (int i = 0; i < 6; i++) { double a = angle(i, 6); P elbow = tip(a, r*.38, h / 2 + 1), end = tip(a, r*.82, h + rng.nextInt(2)); line(new P(0,3,0), elbow); line(elbow, end); twigFan(end, a, 1.6, 3, 2.1, 1.8);} crown(new P(0,h,0), 2.3, 1.7, 2.3); }
    /**
     * Reach follows a sine over height, from 0.35r at y 7 towards r mid-way, e.g. h 16 and y 11
     * give about 0.97r; tiers turn by 0.7 radians per block.
     */
    private void poplar(int h, int r) { trunk(h, false); for (int y = 7; y < h; y += 2) { double reach = r * (.35 + .65 * Math.sin(Math.PI * (y - 7.0) / (h - 6))); for (int i = 0; i < 4; i++) { double a = angle(i, 4) + y * .7; P end = tip(a, reach, y + 2); line(new P(0,y,0), end); crown(end, 1.8, 2.0, 1.8);} crown(new P(0,y+1,0), 1.6, 1.8, 1.6);} crown(new P(0,h+1,0), 1.0, 2.0, 1.0); }
    /**
     * Four limbs start at half height but never below y 1; the weeping shape adds a crown one
     * block outward and two below each tip.
     */
    private void smallTree(int h, int r, String shape) { trunk(h - 1, false); for (int i = 0; i < 4; i++) { double a = angle(i, 4); P end = tip(a, r*.65, h - 1 + rng.nextInt(2)); line(new P(0,Math.max(1,h/2),0), end); crown(end, 1.6, 1.5, 1.6); if (shape.equals("weeping")) { P down = end.add((int) Math.round(Math.cos(a)), -2, (int) Math.round(Math.sin(a))); crown(down, 1.2, 1.6, 1.2);} } crown(new P(0,h,0), 1.5, 1.3, 1.5); }
    private void flamboyant(int h, int r) { int fork = 5; trunk(fork, true); for (int i = 0; i < 7; i++) { double a = angle(i, 7); P elbow = tip(a, r*.48, 7), end = tip(a, r*.9, h - 3 + rng.nextInt(3)); line(new P(0,fork,0), elbow); line(elbow, end); for (int j = 0; j < 3; j++) { double twigAngle = a + (j - 1) * .55; P twig = end.add((int)Math.round(Math.cos(twigAngle) * 1.8), rng.nextInt(2), (int)Math.round(Math.sin(twigAngle) * 1.8)); line(end, twig); crown(twig, 2.7, 1.3, 2.7);} crown(new P(elbow.x, h-3, elbow.z), 2.7, 1.5, 2.7);} crown(new P(0,h-2,0), 3.0, 1.5, 3.0); }
    private void osmanthus(int h, int r) { trunk(3, false); for (int i = 0; i < 5; i++) { double a = angle(i, 5); P end = tip(a, r*.7, h - 2 + rng.nextInt(2)); line(new P(0,2,0), end); crown(end, 2.0, 2.2, 2.0);} line(new P(0,3,0), new P(0,h,0)); crown(new P(0,h,0), 2.0, 2.0, 2.0); }
    private void banyan(int h, int r) { trunk(5, true); for (int i = 0; i < 8; i++) { double a = angle(i, 8); P elbow = tip(a, r*.46, 7), end = tip(a, r*.87, h - 2 + rng.nextInt(3)); line(new P(0,4,0), elbow); line(elbow, end); twigFan(end, a, 2.0, 3, 2.7, 2.0); crown(elbow.add(0,2,0), 3.0, 2.0, 3.0);} line(new P(0,5,0), new P(0,h-1,0)); crown(new P(0,h-1,0), 3.2, 2.5, 3.2); }
    /**
     * Tiers every two blocks from y 5 with reach floored at 1; five limbs per tier bend at half
     * reach, and crown widths follow reach but never drop below 1.8.
     */
    private void largeGinkgo(int h, int r) { trunk(h, false);
        for (int y = 5; y < h; y += 2) { double reach = Math.max(1, r * (1.0 - (y - 5.0) / (h - 3.0))); crown(new P(0,y+1,0), Math.max(1.8, reach*.38), 2.0, Math.max(1.8, reach*.38));
            for (int i = 0; i < 5; i++) { double a = angle(i, 5) + y * .39; P mid = tip(a, reach*.48, y), end = tip(a, reach, y + 1); line(new P(0,y-1,0), mid); line(mid, end); crown(mid.add(0,1,0), Math.max(2, reach*.34), 1.9, Math.max(2, reach*.34)); crown(end, 2.1, 1.9, 2.1); } }
        crown(new P(0,h,0), 1.5, 2.0, 1.5); }
    /**
     * The fork sits at a third of the height but no lower than 5. Two broad crowns sit on the
     * trunk, and ten limbs run in three segments, with each segment end and two side twigs at plus
     * or minus 0.6 radians crowned.
     */
    private void largeBanyan(int h, int r) { int fork = Math.max(5, h / 3); trunk(fork, false); line(new P(0,fork,0), new P(0,h-3,0)); crown(new P(0,h-4,0), 5.4, 4.0, 5.4); crown(new P(0,fork+4,0), 4.4, 3.0, 4.4);
        for (int i = 0; i < 10; i++) { double a = angle(i, 10); P inner = tip(a, r*.28, fork + 2), mid = tip(a, r*.56, h - 8 + rng.nextInt(2)), end = tip(a, r*.83, h - 6 + rng.nextInt(2));
            line(new P(0,fork-1,0), inner); line(inner, mid); line(mid, end); crown(inner.add(0,2,0), 4.0, 3.0, 4.0); crown(mid.add(0,2,0), 4.1, 3.1, 4.1); crown(end.add(0,1,0), 3.6, 2.7, 3.6);
            for (int j = -1; j <= 1; j += 2) { P twig = end.add((int)Math.round(Math.cos(a + j*.6) * 1.7), rng.nextInt(2), (int)Math.round(Math.sin(a + j*.6) * 1.7)); line(end, twig); crown(twig, 2.6, 2.0, 2.6); } } }
    /**
     * Uses its own Random from the foliage seed, so root choice depends only on the seed and the
     * log set, not on how far the shared generator advanced.
     */
    private void randomAerialRoots(boolean large) {
        Random roots = new Random(foliageSeed ^ 0x57a31bf9L);
        List<P> candidates = new ArrayList<>();
        // Anchors are logs at y 4 or higher, with x*x+z*z at least 9 from the trunk axis and no
        // log directly below.
        for (P p : logs.keySet()) if (p.y >= 4 && p.x*p.x+p.z*p.z >= 9 && !logs.containsKey(p.add(0,-1,0))) candidates.add(p);
        Collections.shuffle(candidates, roots);
        List<P> chosen = new ArrayList<>();
        // 12 to 20 roots for large trees and 5 to 10 otherwise; fewer candidates yield fewer
        // roots.
        int count = large ? 12 + roots.nextInt(9) : 5 + roots.nextInt(6);
        for (P anchor : candidates) {
            if (chosen.size() >= count) break;
            // Anchors closer than 3 in x-z Manhattan distance to a chosen one are skipped.
            if (chosen.stream().anyMatch(p -> Math.abs(p.x-anchor.x)+Math.abs(p.z-anchor.z) < 3)) continue;
            // Length is 2 to min(9, y), e.g. an anchor at y 5 draws 2 to 5.
            chosen.add(anchor); int length = 2 + roots.nextInt(Math.min(8, anchor.y - 1));
            // The root hangs down until that length, a log or y 1, so the y 5 anchor hangs at most
            // 4 blocks.
            for (int y = 1; y <= length && anchor.y-y > 0; y++) { P p = anchor.add(0,-y,0); if (logs.containsKey(p)) break; aerialRoots.add(p); }
        }
    }

    private List<Voxel> finish() {
        // Leaves sharing a block with a root are dropped.
        leaves.removeAll(aerialRoots);
        // A breadth-first search from every log at once, through leaf blocks only, gives each leaf
        // its face-step distance to the nearest log.
        Map<P, Integer> distances = new HashMap<>(); ArrayDeque<P> queue = new ArrayDeque<>();
        logs.keySet().forEach(p -> { distances.put(p, 0); queue.add(p); });
        // A block at distance 6 is recorded but not expanded, so leaves seven or more steps away,
        // or reachable only through non-leaf blocks, get no distance.
        while (!queue.isEmpty()) { P p = queue.remove(); int next = distances.get(p) + 1; if (next > 6) continue; for (int[] d : DIRS) { P q = p.add(d[0], d[1], d[2]); if (leaves.contains(q) && !distances.containsKey(q)) { distances.put(q, next); queue.add(q); } } }
        List<Voxel> out = new ArrayList<>();
        logs.forEach((p, a) -> out.add(new Voxel(p.x, p.y, p.z, true, a, 0, false)));
        // Leaves without a distance, or on a log, are left out of the result.
        leaves.forEach(p -> { if (!logs.containsKey(p) && distances.containsKey(p)) out.add(new Voxel(p.x, p.y, p.z, false, "Y", distances.get(p), false)); });
        aerialRoots.forEach(p -> { if (!logs.containsKey(p)) out.add(new Voxel(p.x, p.y, p.z, false, "Y", 0, true)); });
        return out;
    }
}
