/*
 * Widens a road surface, given as samples in sixteenths of a block, to the block columns around it
 * whose top material already matches the seed block's family. fit projects each nearby column onto
 * the section chain for a height, probes the ground there, seeds from matching columns under the
 * original samples and flood-fills through adjacent matching ones. Short soil runs against a solid
 * bank become fill columns, and every selected column is expanded into 16 by 16 samples. outline
 * turns a sample set into its boundary edges.
 */
package garden.fudu.flora;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class RoadFootprint {
    /**
     * fitted is false whenever the input surface is returned unchanged; fills maps column keys to
     * the block to place.
     */
    public record Result(RoadGeometry.Surface surface, Map<Long, BlockState> fills, boolean fitted) {}

    /**
     * Masking z keeps a negative z from overwriting x: key(1, -1) is 0x00000001FFFFFFFF, and
     * (int)(k >> 32) and (int) k recover both parts.
     */
    static long key(int x, int z) { return ((long) x << 32) | (z & 0xffffffffL); }

    /**
     * Walking superclasses lets subclasses of the two named road classes count as family 1.
     */
    static int family(BlockState state) {
        for (Class<?> type = state.m_60734_().getClass(); type != null; type = type.getSuperclass()) {
            if (type.getName().equals("pers.solid.mishang.uc.block.AbstractRoadBlock")
                    || type.getName().equals("pers.solid.mishang.uc.block.AbstractRoadSlabBlock")) return 1;
        }
        return state.m_60713_(Blocks.f_50505_) || state.m_60713_(Blocks.f_50497_) || state.m_60713_(Blocks.f_50542_) ? 2 : 0;
    }

    private static boolean soil(BlockState s) {
        return s.m_60713_(Blocks.f_50493_) || s.m_60713_(Blocks.f_50440_) || s.m_60713_(Blocks.f_50546_)
                || s.m_60713_(Blocks.f_152549_) || s.m_60713_(Blocks.f_50599_);
    }

    private static boolean curb(BlockState s) {
        String id = BuiltInRegistries.f_256975_.m_7981_(s.m_60734_()).m_135815_();
        return id.contains("brick") || id.contains("smooth_stone") || id.contains("stripped_")
                || id.contains("planks") || id.contains("slab");
    }

    /**
     * kind is 0 for unusable, 1 for the road's family, 2 for soil or no foundation, 3 for a solid
     * fluid-free non-storage bank; old is the topmost RoadEntity's cell.
     */
    private record Ground(int kind, BlockState state, RoadCell old) {}

    private static Ground ground(BlockGetter level, int x, int z, double height, int family) {
        BlockPos probe = new BlockPos(x, (int) Math.floor(height), z);
        // Columns in unloaded chunks are treated as blocked.
        if (level instanceof Level real && !real.m_46805_(probe)) return new Ground(0, null, null);
        // For height 64.0 the search starts at y 63 and the stack may reach y 65; the 1/32 drop
        // keeps a surface on a block boundary from starting in the empty block above.
        int start = (int) Math.floor(height - 0.03125), top = (int) Math.ceil(height + 1.5) - 1;
        BlockPos foundation = null;
        for (int y = start; y >= start - 32; y--) {
            BlockPos pos = new BlockPos(x, y, z); BlockState state = level.m_8055_(pos);
            // The foundation is the first block at most 32 below start that is not air, not
            // accepted by RoadMaterials.mark and has a collision shape.
            if (!state.m_60795_() && !RoadMaterials.mark(state) && !state.m_60812_(level, pos).m_83281_()) {
                foundation = pos; break;
            }
        }
        if (foundation == null) return new Ground(2, null, null);

        BlockState appearance = null; RoadCell old = null;
        // The last solid block before a gap or the top limit supplies appearance and old.
        for (int y = foundation.m_123342_(); y <= top; y++) {
            BlockPos pos = new BlockPos(x, y, z); BlockState state = level.m_8055_(pos);
            if (state.m_60795_() || RoadMaterials.mark(state) || state.m_60812_(level, pos).m_83281_()) break;
            appearance = RoadMaterials.appearance(level, pos);
            old = level.m_7702_(pos) instanceof RoadEntity road ? road.cell : null;
        }
        if (appearance == null) return new Ground(0, null, null);
        if (family(appearance) == family) return new Ground(1, appearance, old);
        if (soil(appearance)) return new Ground(2, appearance, old);
        // Other solid material is a bank only when the foundation is not storage and the block
        // holds no fluid.
        return new Ground(!RoadMaterials.storage(level, foundation) && appearance.m_60819_().m_76178_() ? 3 : 0, appearance, old);
    }

    private record Profile(RoadGeometry.Section from, RoadGeometry.Section to, double distance, boolean within) {
        double height(double x, double z) {
            // Project onto the centre line between both sections, then interpolate across the width
            // between the interpolated left and right edges.
            Vec3 leftA = from.left(), rightA = from.right(), leftB = to.left(), rightB = to.right();
            Vec3 centerA = leftA.m_165921_(rightA, .5), centerB = leftB.m_165921_(rightB, .5);
            double px = centerB.f_82479_ - centerA.f_82479_, pz = centerB.f_82481_ - centerA.f_82481_;
            double span = px * px + pz * pz;
            // t is not clamped, so past either section the edges are extrapolated; coincident
            // centres fall back to t 0 and a zero-width edge to the midline.
            double t = span < 1e-12 ? 0 : ((x - centerA.f_82479_) * px + (z - centerA.f_82481_) * pz) / span;
            Vec3 edgeLeft = leftA.m_165921_(leftB, t), edgeRight = rightA.m_165921_(rightB, t);
            double ex = edgeRight.f_82479_ - edgeLeft.f_82479_, ez = edgeRight.f_82481_ - edgeLeft.f_82481_;
            double cross = ex * ex + ez * ez;
            double across = cross < 1e-12 ? .5 : ((x - edgeLeft.f_82479_) * ex + (z - edgeLeft.f_82481_) * ez) / cross;
            across = Math.max(0, Math.min(1, across));
            return edgeLeft.f_82480_ + (edgeRight.f_82480_ - edgeLeft.f_82480_) * across;
        }
    }

    /**
     * Picks the consecutive section pair whose centre segment is nearest, keeping the earlier pair
     * on ties; null when no pair has distinct centres.
     */
    private static Profile project(List<RoadGeometry.Section> sections, double x, double z) {
        double best = Double.POSITIVE_INFINITY; Profile result = null;
        for (int i = 0; i < sections.size() - 1; i++) {
            var a = sections.get(i); var b = sections.get(i + 1);
            Vec3 ca = a.left().m_165921_(a.right(), .5), cb = b.left().m_165921_(b.right(), .5);
            double dx = cb.f_82479_ - ca.f_82479_, dz = cb.f_82481_ - ca.f_82481_, den = dx * dx + dz * dz;
            if (den < 1e-12) continue;
            double raw = ((x - ca.f_82479_) * dx + (z - ca.f_82481_) * dz) / den;
            double t = Math.max(0, Math.min(1, raw));
            double px = ca.f_82479_ + dx * t, pz = ca.f_82481_ + dz * t;
            double distance = Math.hypot(x - px, z - pz);
            if (distance < best) {
                best = distance;
                // Beyond the first or last section, only points on the road's side of that section's line count.
                double longitudinal = Math.hypot(a.right().f_82479_ - a.left().f_82479_,
                        a.right().f_82481_ - a.left().f_82481_);
                boolean within = true;
                if (i == 0 && raw < 0) {
                    double cx = a.right().f_82479_ - a.left().f_82479_;
                    double cz = a.right().f_82481_ - a.left().f_82481_;
                    // Matching signs of the two cross products put the point on the same side of
                    // the first section's line as the road's direction.
                    within = (cx * (z - ca.f_82481_) - cz * (x - ca.f_82479_)) * (cx * dz - cz * dx) >= -1.0e-8;
                }
                if (i == sections.size() - 2 && raw > 1) {
                    double cx = b.right().f_82479_ - b.left().f_82479_;
                    double cz = b.right().f_82481_ - b.left().f_82481_;
                    // At the far end the signs must differ, since the road lies behind the last
                    // section.
                    within = (cx * (z - cb.f_82481_) - cz * (x - cb.f_82479_)) * (cx * dz - cz * dx) <= 1.0e-8;
                }
                // A point must also lie within half the section's width plus three; a 5-wide
                // section accepts 5.5.
                result = new Profile(a, b, distance, within && distance <= longitudinal * .5 + 3);
            }
        }
        return result;
    }

    public static Result fit(BlockGetter level, RoadGeometry.Surface original, BlockState seed) {
        int family = family(seed);
        if (family == 0 || original.samples().isEmpty()) return new Result(original, Map.of(), false);

        int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, minZ = Integer.MAX_VALUE, maxZ = Integer.MIN_VALUE;
        Set<Long> initial = new HashSet<>();
        for (var sample : original.samples()) {
            // floorDiv by 16 turns sixteenths into block columns, so sample x -1 is column -1.
            int cx = Math.floorDiv(sample.x(), 16), cz = Math.floorDiv(sample.z(), 16);
            minX = Math.min(minX, cx); maxX = Math.max(maxX, cx); minZ = Math.min(minZ, cz);
            maxZ = Math.max(maxZ, cz); initial.add(key(cx, cz));
        }
        minX -= 3; maxX += 3; minZ -= 3; maxZ += 3;
        // A box of 127 by 127 columns (16,129) is already refused.
        if ((long) (maxX - minX + 1) * (maxZ - minZ + 1) > 16_000) throw RoadText.error("error.fit_large");

        Map<Long, Profile> profiles = new HashMap<>();
        Map<Long, Ground> grounds = new HashMap<>();
        Set<Long> selected = new LinkedHashSet<>();
        ArrayDeque<Long> queue = new ArrayDeque<>();
        for (int x = minX; x <= maxX; x++) for (int z = minZ; z <= maxZ; z++) {
            // Columns with no profile or outside the road never enter grounds, which bounds both
            // the flood and the gap fill.
            Profile profile = project(original.sections(), x + .5, z + .5);
            if (profile == null || !profile.within) continue;
            long key = key(x, z); profiles.put(key, profile);
            Ground ground = ground(level, x, z, profile.height(x + .5, z + .5), family);
            grounds.put(key, ground);
            // Only matching columns that already hold original samples seed the flood, so
            // unconnected matching ground is never picked up.
            if (ground.kind == 1 && initial.contains(key)) { selected.add(key); queue.add(key); }
        }
        if (selected.isEmpty()) return new Result(original, Map.of(), false);
        int[][] directions = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
        while (!queue.isEmpty()) {
            long current = queue.remove(); int x = (int) (current >> 32), z = (int) current;
            for (int[] d : directions) {
                long neighbor = key(x + d[0], z + d[1]);
                Ground ground = grounds.get(neighbor);
                if (ground != null && ground.kind == 1 && selected.add(neighbor)) queue.add(neighbor);
            }
        }

        // Fill runs of up to three soil columns that lie between the road and a solid non-soil column.
        Map<Long, BlockState> fills = new LinkedHashMap<>();
        BlockState filler = family == 1 ? BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation("mishanguc", "road_block")).m_49966_()
                : Blocks.f_50505_.m_49966_();
        // A copy is iterated because fills join selected, so filled columns never start new gaps.
        // From a road column at x, soil at x+1 and x+2 with a bank at x+3 fills both; a bank at
        // x+1 fills nothing; four soil columns are not filled.
        for (long sourceKey : List.copyOf(selected)) {
            int x = (int) (sourceKey >> 32), z = (int) sourceKey;
            for (int[] d : directions) {
                List<Long> gap = new ArrayList<>();
                for (int step = 1; step <= 3; step++) {
                    long key = key(x + step * d[0], z + step * d[1]);
                    Ground ground = grounds.get(key);
                    if (ground == null) break;
                    if (ground.kind == 3 && !gap.isEmpty()) {
                        for (long fill : gap) { selected.add(fill); fills.put(fill, filler); }
                        break;
                    }
                    if (ground.kind != 2) break;
                    gap.add(key);
                }
            }
        }
        if (selected.size() > RoadGeometry.MAX_CELLS) throw RoadText.error("error.existing_large");

        Map<Long, Integer> originalTop = new HashMap<>();
        for (var sample : original.samples()) originalTop.put(key(sample.x(), sample.z()), sample.top());
        double lowY = original.samples().stream().mapToInt(RoadGeometry.Sample::top).min().orElse(0) / 16.0;
        double highY = original.samples().stream().mapToInt(RoadGeometry.Sample::top).max().orElse(0) / 16.0;
        List<RoadGeometry.Sample> top = new ArrayList<>(selected.size() * 256);

        for (long key : selected) {
            int cx = (int) (key >> 32), cz = (int) key; Profile profile = profiles.get(key); Ground ground = grounds.get(key);
            for (int z = 0; z < 16; z++) for (int x = 0; x < 16; x++) {
                int absoluteX = cx * 16 + x, absoluteZ = cz * 16 + z;
                // A raised fragment of the old cell whose material is neither a road family nor
                // soil gets no sample, leaving it out of the surface.
                if (ground.old != null && ground.old.high(x, z) > ground.old.low(x, z)) {
                    BlockState material = ground.old.material(x, z);
                    if (family(material) == 0 && !soil(material)) continue;
                }
                // Original heights are kept; other sub-cells take the profile height at their
                // centre, clamped to the original range and rounded to sixteenths, e.g. 64.53
                // becomes 1032.
                int y = originalTop.getOrDefault(key(absoluteX, absoluteZ), (int) Math.round(
                        Math.max(lowY, Math.min(highY, profile.height((absoluteX + .5) / 16.0, (absoluteZ + .5) / 16.0))) * 16));
                top.add(new RoadGeometry.Sample(absoluteX, absoluteZ, y));
            }
        }
        return new Result(new RoadGeometry.Surface(original.sections(), List.copyOf(top)), Map.copyOf(fills), true);
    }

    /**
     * Each side of a sample with no neighbouring sample adds a 1/16 edge at its height; sample
     * (32, 48) at top 1024 with no west neighbour gives (2, 64, 3) to (2, 64, 3.0625).
     */
    public static List<Edge> outline(RoadGeometry.Surface surface) {
        Map<Long, Integer> tops = new HashMap<>();
        for (var sample : surface.samples()) tops.put(key(sample.x(), sample.z()), sample.top());
        List<Edge> edges = new ArrayList<>();
        for (var sample : surface.samples()) {
            double x = sample.x() / 16.0, z = sample.z() / 16.0, y = sample.top() / 16.0;
            if (!tops.containsKey(key(sample.x() - 1, sample.z())))
                edges.add(new Edge(new Vec3(x, y, z), new Vec3(x, y, z + .0625)));
            if (!tops.containsKey(key(sample.x() + 1, sample.z())))
                edges.add(new Edge(new Vec3(x + .0625, y, z), new Vec3(x + .0625, y, z + .0625)));
            if (!tops.containsKey(key(sample.x(), sample.z() - 1)))
                edges.add(new Edge(new Vec3(x, y, z), new Vec3(x + .0625, y, z)));
            if (!tops.containsKey(key(sample.x(), sample.z() + 1)))
                edges.add(new Edge(new Vec3(x, y, z + .0625), new Vec3(x + .0625, y, z + .0625)));
        }
        return List.copyOf(edges);
    }

    public record Edge(Vec3 a, Vec3 b) {}
}
