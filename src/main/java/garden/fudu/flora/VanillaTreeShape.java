/*
 * Builds an abstract tree as a list of wood and leaf cells relative to the trunk base, without any
 * world access. `create` seeds a `Random` and draws trunk and branches with `line` into the `wood`
 * map. It adds leaf ellipsoids with `crown` into the `foliage` set, then runs a breadth-first
 * search to give each leaf its face distance to wood. Random draws happen in call order and the
 * collections keep insertion order, so a given species, height, giant flag and seed always yield
 * the same list.
 */
package garden.fudu.flora;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

final class VanillaTreeShape {
    /**
     * `axis` is `"X"`, `"Y"` or `"Z"`; `distance` is 0 for wood and 1 to 6 for leaves.
     */
    record Cell(int x, int y, int z, boolean wood, String axis, int distance) {}
    record P(int x, int y, int z) { P add(int x, int y, int z) { return new P(this.x + x, this.y + y, this.z + z); } }
    private static final int[][] DIRECTIONS = {{1,0,0},{-1,0,0},{0,1,0},{0,-1,0},{0,0,1},{0,0,-1}};
    /**
     * A later `put` on the same position replaces its axis; the giant trunk loop relies on this to
     * force `"Y"`.
     */
    private final Map<P, String> wood = new LinkedHashMap<>();
    private final Set<P> foliage = new LinkedHashSet<>();
    private final Random random;
    private VanillaTreeShape(long seed) { this.random = new Random(seed); }

    static List<Cell> create(String species, int height, boolean giant, long seed) {
        // Height is clamped to 4..32, so 2 becomes 4 and 20 stays 20.
        VanillaTreeShape tree = new VanillaTreeShape(seed); int trunkHeight = Math.max(4, Math.min(32, height));
        if (species.equals("spruce")) {
            tree.line(new P(0, 0, 0), new P(0, trunkHeight - 1, 0)); int start = Math.max(2, trunkHeight / 3); int radius = giant ? 5 : 3;
            // Tiers every two blocks shrink linearly toward the top; with trunk 7, start 2 and
            // radius 3, reach is 3 at y=2, 1.8 at y=4 and 0.8 at y=6.
            for (int y = start; y < trunkHeight; y += 2) { double reach = Math.max(0.8, radius * (double) (trunkHeight - y) / (trunkHeight - start));
                tree.crown(new P(0, y, 0), reach + 1.0, 1.45, reach + 1.0);
                // Giant spruce adds four spokes at right angles, rotated by 0.3 rad per tier
                // height.
                if (giant) for (int i = 0; i < 4; i++) tree.line(new P(0, y, 0), tree.tip(i * Math.PI / 2.0 + y * 0.3, reach - 1.0, y)); }
            tree.crown(new P(0, trunkHeight, 0), 1, 1.7, 1);
        } else if (species.equals("acacia")) {
            double a = tree.random.nextDouble() * Math.PI * 2; P fork = tree.tip(a, 1.5, trunkHeight - 2);
            // The trunk rises straight to half height, then runs diagonally to a fork 1.5 blocks
            // out in a random direction.
            tree.line(new P(0,0,0), new P(0, Math.max(2, trunkHeight / 2), 0)); tree.line(new P(0, Math.max(2, trunkHeight / 2), 0), fork);
            // Three arms about 2.1 rad apart end at height `trunkHeight - 1` or `trunkHeight`.
            for (int i = 0; i < 3; i++) { P end = tree.tip(a + i * 2.1, 2.5, trunkHeight - 1 + tree.random.nextInt(2));
                tree.line(fork, end); tree.crown(end, 3.1, 1.35, 3.1); }
            tree.crown(fork.add(0, 1, 0), 2.3, 1.3, 2.3);
        } else {
            boolean narrow = species.equals("birch"); double radius = narrow ? 2.2 : species.equals("dark_oak") ? 4.5 : species.equals("cherry") ? 4.0 : giant ? 5.0 : 3.0;
            // The fork sits 3 blocks below the top, or 5 for giants, and never below 2: height 7
            // gives 4, and giant height 20 gives 15.
            int fork = Math.max(2, trunkHeight - (giant ? 5 : 3));
            tree.line(new P(0,0,0), new P(0, trunkHeight - 1, 0)); tree.crown(new P(0,trunkHeight-1,0), radius * 0.85, narrow ? 2.6 : 2.2, radius * 0.85);
            int branches = narrow ? 3 : giant ? 7 : 4; double offset = tree.random.nextDouble() * Math.PI * 2;
            for (int i = 0; i < branches; i++) {
                // Branch angles are evenly spaced from a random offset, each with up to ±0.25 rad
                // of jitter.
                double a = offset + Math.PI * 2 * i / branches + (tree.random.nextDouble() - 0.5) * 0.5;
                P mid = tree.tip(a, radius * 0.45, fork + 1), end = tree.tip(a, radius * 0.82, trunkHeight - 2 + tree.random.nextInt(3));
                tree.line(new P(0, fork, 0), mid); tree.line(mid, end); double lobe = narrow ? 1.65 : giant ? 2.9 : 2.1;
                tree.crown(mid.add(0,1,0), lobe, 1.8, lobe); tree.crown(end, lobe, species.equals("cherry") ? 1.7 : 2.1, lobe);
            }
            // Giant jungle adds side branches every 4 blocks from y=5 while below `fork - 2`; with
            // fork 15 that is y=5 and y=9.
            if (giant && species.equals("jungle")) for (int y = 5; y < fork - 2; y += 4) { double a = tree.random.nextDouble() * Math.PI * 2;
                P end = tree.tip(a, 3, y + 1); tree.line(new P(0, y, 0), end); tree.crown(end, 2.4, 1.7, 2.4); }
        }
        // Giants get a 2x2 trunk up to `trunkHeight - 2`, overwriting branch axes there with
        // `"Y"`.
        if (giant) for (int y = 0; y < trunkHeight - 1; y++) for (int x = 0; x < 2; x++) for (int z = 0; z < 2; z++) tree.wood.put(new P(x,y,z), "Y");
        // Breadth-first leaf distance from wood, like vanilla leaf decay; leaves beyond 6 are dropped.
        Map<P, Integer> distance = new HashMap<>(); ArrayDeque<P> queue = new ArrayDeque<>(); tree.wood.keySet().forEach(pos -> { distance.put(pos, 0); queue.add(pos); });
        while (!queue.isEmpty()) { P p = queue.remove(); int d = distance.get(p) + 1; if (d > 6) continue;
            for (int[] v : DIRECTIONS) { P q = p.add(v[0], v[1], v[2]); if (tree.foliage.contains(q) && !distance.containsKey(q)) { distance.put(q, d); queue.add(q); } } }
        List<Cell> cells = new ArrayList<>(); tree.wood.forEach((pos, axis) -> cells.add(new Cell(pos.x, pos.y, pos.z, true, axis, 0)));
        // Leaves that overlap wood, or that the search never reached, are left out.
        tree.foliage.forEach(pos -> { if (!tree.wood.containsKey(pos) && distance.containsKey(pos)) cells.add(new Cell(pos.x, pos.y, pos.z, false, "Y", distance.get(pos))); });
        return cells;
    }
    /**
     * Converts a polar angle and reach into rounded grid offsets; angle 0 with reach 1.5 gives
     * x=2, z=0.
     */
    private P tip(double angle, double reach, int y) { return new P((int) Math.round(Math.cos(angle) * reach), y, (int) Math.round(Math.sin(angle) * reach)); }
    // Draws a face-connected wood path, stepping one axis at a time and recording each block's log axis.
    private void line(P start, P end) {
        // Steps follow the largest axis difference (at least 1), and each interpolated target is
        // reached by moving y first, then x, then z. From (0,4,0) to (2,6,0) this gives (0,5,0) Y,
        // (1,5,0) X, (1,6,0) Y, (2,6,0) X.
        P p = start; wood.put(p, "Y"); int steps = Math.max(1, Math.max(Math.abs(end.x - start.x), Math.max(Math.abs(end.y - start.y), Math.abs(end.z - start.z))));
        for (int i = 1; i <= steps; i++) { P target = new P((int) Math.round(start.x + (double) (end.x - start.x) * i / steps),
            (int) Math.round(start.y + (double) (end.y - start.y) * i / steps), (int) Math.round(start.z + (double) (end.z - start.z) * i / steps));
            while (!p.equals(target)) { if (p.y != target.y) { p = p.add(0, Integer.signum(target.y - p.y), 0); wood.put(p, "Y"); }
                else if (p.x != target.x) { p = p.add(Integer.signum(target.x - p.x), 0, 0); wood.put(p, "X"); }
                else { p = p.add(0, 0, Integer.signum(target.z - p.z)); wood.put(p, "Z"); } } }
    }
    private void crown(P centre, double rx, double ry, double rz) {
        // The phase and a small centre shift of up to ±0.3 on x and z vary each lobe, and each
        // call consumes random draws that later shapes depend on.
        double phase = random.nextDouble() * Math.PI * 2, ox = (random.nextDouble() - 0.5) * 0.6, oz = (random.nextDouble() - 0.5) * 0.6;
        for (int x = -(int) Math.ceil(rx); x <= rx; x++) for (int y = -(int) Math.ceil(ry); y <= ry; y++) for (int z = -(int) Math.ceil(rz); z <= rz; z++) {
            // `d` is the normalised ellipsoid distance, so values below 1 are inside the shifted
            // ellipsoid.
            double d = (x - ox) * (x - ox) / (rx * rx) + y * y / (ry * ry) + (z - oz) * (z - oz) / (rz * rz);
            // The rim swells and shrinks by 9% with three lobes around the vertical axis.
            double rim = 1 + 0.09 * Math.sin(Math.atan2(z, x) * 3 + phase);
            // Cells with d below 0.75 are always kept, while the outer shell drops about 12% at
            // random; leaves are kept only at absolute y of 2 or more.
            if (d < rim && (d < 0.75 || random.nextDouble() > 0.12) && centre.y + y > 1) foliage.add(centre.add(x, y, z));
        }
    }
}
