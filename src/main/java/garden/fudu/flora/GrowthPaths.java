/*
 * Trims a planned set of block placements down to what hangs together from a root cell. clip first
 * floods outward from the root through face-adjacent planned wood that the reachable test accepts.
 * It then keeps that connected wood, leaves whose nearest wood is connected and has a clear line
 * to them, and other blocks whose run of plain planned cells ends on connected wood. unblocked
 * supplies the line test by walking the cells a straight segment passes through.
 */
package garden.fudu.flora;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

final class GrowthPaths {
    /**
     * The result keeps plan's iteration order and holds only cells that reachable accepts; if the
     * root fails reachable, nothing becomes connected, so no wood, leaf or other block survives.
     */
    static Map<BlockPos, BlockState> clip(Map<BlockPos, BlockState> plan, BlockPos root,
            Predicate<BlockState> wood, Predicate<BlockState> leaf, Predicate<BlockPos> reachable) {
        Set<BlockPos> nodes = new LinkedHashSet<>();
        plan.forEach((pos, state) -> {
            if (wood.test(state)) nodes.add(pos);
        });
        Set<BlockPos> visited = new HashSet<>();
        Set<BlockPos> connected = new HashSet<>();
        ArrayDeque<BlockPos> pending = new ArrayDeque<>();
        visited.add(root);
        pending.add(root);
        if (reachable.test(root)) connected.add(root);
        while (!pending.isEmpty()) {
            BlockPos pos = pending.remove();
            for (Direction direction : Direction.values()) {
                BlockPos next = pos.m_121945_(direction);
                // Only planned wood is walked, and each cell is queued once. The search only
                // leaves connected cells, and connection does not pass through unreachable ones.
                if (!nodes.contains(next) || !connected.contains(pos) || !reachable.test(next)) continue;
                if (!visited.add(next)) continue;
                pending.add(next);
                // Wood stays connected only through an unbroken chain of clear cells.
                connected.add(next);
            }
        }

        Map<BlockPos, BlockState> result = new LinkedHashMap<>();
        plan.forEach((pos, state) -> {
            if (!reachable.test(pos)) return;
            if (wood.test(state)) {
                if (connected.contains(pos)) result.put(pos, state);
                return;
            }
            if (leaf.test(state)) {
                BlockPos nearest = null;
                double distance = Double.MAX_VALUE;
                // Nearest is taken over all planned wood, connected or not, with ties going to the
                // earliest planned node. A leaf whose nearest wood is cut off is dropped even when
                // connected wood lies slightly farther away; with no wood at all, nearest stays
                // null and the leaf goes.
                for (BlockPos node : nodes) {
                    double candidate = node.m_123331_(pos);
                    if (candidate < distance) {
                        distance = candidate;
                        nearest = node;
                    }
                }
                if (nearest != null && connected.contains(nearest) && unblocked(nearest, pos, reachable)) {
                    result.put(pos, state);
                }
            } else {
                // Other blocks step from their own cell by m_7494_ past plain planned reachable
                // cells; the walk stops at the first unplanned, wood, leaf or unreachable cell,
                // and the block is kept only if that stopping cell is connected.
                BlockPos foot = pos.m_7494_();
                while (plan.containsKey(foot)
                        && !wood.test(plan.get(foot))
                        && !leaf.test(plan.get(foot))
                        && reachable.test(foot)) {
                    foot = foot.m_7494_();
                }
                if (connected.contains(foot)) result.put(pos, state);
            }
        });
        return result;
    }

    /**
     * Walks the cells crossed by a segment between the centres of start and end, failing at the
     * first one reachable rejects; start and end are both tested. On each axis, span is the share
     * of the segment per cell and next is the share at the next boundary. From (0,0,0) to (2,1,0),
     * span is 0.5, 1 and infinity, and cells (1,0,0), (1,1,0) and (2,1,0) are tested at 0.25, 0.5
     * and 0.75.
     */
    static boolean unblocked(BlockPos start, BlockPos end, Predicate<BlockPos> reachable) {
        int[] cell = {start.m_123341_(), start.m_123342_(), start.m_123343_()};
        int[] difference = {end.m_123341_() - cell[0], end.m_123342_() - cell[1], end.m_123343_() - cell[2]};
        int[] dir = new int[3];
        double[] next = new double[3];
        double[] span = new double[3];
        for (int axis = 0; axis < 3; axis++) {
            dir[axis] = Integer.signum(difference[axis]);
            span[axis] = difference[axis] == 0
                    ? Double.POSITIVE_INFINITY : 1.0 / Math.abs(difference[axis]);
            next[axis] = span[axis] * 0.5;
        }

        if (!reachable.test(start)) return false;
        while (cell[0] != end.m_123341_() || cell[1] != end.m_123342_() || cell[2] != end.m_123343_()) {
            double time = Math.min(next[0], Math.min(next[1], next[2]));
            int mask = 0;
            for (int axis = 0; axis < 3; axis++) {
                if (Math.abs(next[axis] - time) < 1.0e-9) mask |= 1 << axis;
            }
            // A step across several axes at once must not slip through a blocked corner.
            for (int subset = mask; subset > 0; subset = (subset - 1) & mask) {
                BlockPos gap = new BlockPos(
                        cell[0] + ((subset & 1) != 0 ? dir[0] : 0),
                        cell[1] + ((subset & 2) != 0 ? dir[1] : 0),
                        cell[2] + ((subset & 4) != 0 ? dir[2] : 0));
                if (!reachable.test(gap)) return false;
            }
            for (int axis = 0; axis < 3; axis++) {
                if ((mask & (1 << axis)) == 0) continue;
                cell[axis] += dir[axis];
                next[axis] += span[axis];
            }
        }
        return true;
    }
}
