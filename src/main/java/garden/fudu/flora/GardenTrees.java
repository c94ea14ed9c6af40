/*
 * Plans and places custom trees for the species in FuduFlora.PLANTS. plan turns TreeShape cells
 * into a position-to-state map of banyan roots, oriented logs and leaves, then swaps some leaves
 * for plain flamboyant or flowering variants using a position hash. grow checks the sapling and,
 * for ginkgo and banyan, looks for a 2x2 sapling square to build a large tree. It clips the plan
 * with GrowthPaths.clip and returns false before placing anything if the trunk footprint is lost.
 * Otherwise it places logs, then banyan roots, then leaves whose distance comes from a
 * breadth-first search.
 */
package garden.fudu.flora;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.RegistryObject;

public final class GardenTrees {
    /**
     * Without the large flag the species' own height and radius are used unchanged.
     */
    public static Map<BlockPos, BlockState> plan(BlockPos origin, String species, RandomSource random) {
        return plan(origin, species, random, false);
    }

    public static Map<BlockPos, BlockState> plan(BlockPos origin, String species, RandomSource random,
                                                 boolean large) {
        FuduFlora.PlantSet set = FuduFlora.PLANTS.get(species);
        // The LinkedHashMap keeps TreeShape's cell order, which grow iterates in; a later cell at
        // the same offset replaces an earlier one.
        Map<BlockPos, BlockState> result = new LinkedHashMap<>();
        // A large tree is 7 taller and 4 wider in radius; for example, height 10 and radius 3
        // become 17 and 7.
        for (var cell : TreeShape.create(species, set.height() + (large ? 7 : 0),
                set.radius() + (large ? 4 : 0), set.shape(), set.shrub(),
                random.m_188505_(), large)) {
            BlockPos pos = origin.m_7918_(cell.x(), cell.y(), cell.z());
            // Aerial roots take priority over wood, and wood over leaves; cell.axis() must be an
            // exact Axis constant name, or valueOf throws.
            BlockState state = cell.aerialRoot()
                    ? FuduFlora.BANYAN_ROOTS.get().m_49966_()
                    : cell.wood()
                    ? set.log().get().m_49966_().m_61124_(
                    RotatedPillarBlock.f_55923_, Direction.Axis.valueOf(cell.axis()))
                    : set.leaves().get().m_49966_()
                    .m_61124_(LeavesBlock.f_54418_, cell.distance());
            // Three of every four flamboyant leaf cells stay plain, by a fixed position hash
            if (species.equals("flamboyant") && !cell.wood() && !cell.aerialRoot()
                    && Math.floorMod(cell.x() * 31 + cell.y() * 17 + cell.z() * 13, 4) != 0) {
                // For cell (1, 2, 3) the hash is 31 + 34 + 39 = 104, and 104 mod 4 = 0, so that
                // cell keeps the flamboyant leaves; floorMod keeps negative offsets in the range 0
                // to 3.
                state = FuduFlora.FLAMBOYANT_PLAIN_LEAVES.get().m_49966_()
                        .m_61124_(LeavesBlock.f_54418_, cell.distance());
            }
            RegistryObject<Block> flowering = FuduFlora.FLOWERING_LEAVES.get(species);
            // Flowering leaves go only on cells at or above the species' base height minus 2, and
            // that threshold is not enlarged for large trees. Crape_myrtle and magnolia flower on
            // one hash cell in four, other species on three in four. This runs after the
            // flamboyant swap, so it wins over it.
            if (flowering != null && !cell.wood() && cell.y() >= set.height() - 2
                    && (species.equals("crape_myrtle") || species.equals("magnolia")
                    ? Math.floorMod(cell.x() * 31 + cell.y() * 17 + cell.z() * 13, 4) == 0
                    : Math.floorMod(cell.x() * 31 + cell.y() * 17 + cell.z() * 13, 4) != 0)) {
                state = flowering.get().m_49966_()
                        .m_61124_(LeavesBlock.f_54418_, cell.distance());
            }
            result.put(pos, state);
        }
        return result;
    }

    public static boolean grow(ServerLevel level, BlockPos origin, String species,
                               RandomSource random) {
        Block plant = FuduFlora.PLANTS.get(species).plant().get();
        // If the origin no longer holds this species' sapling, nothing is placed.
        if (!level.m_8055_(origin).m_60713_(plant)) {
            return false;
        }
        // Ginkgo and banyan grow a large tree from a 2x2 square of saplings
        BlockPos square = null;
        // The four candidate squares containing the origin are tried in order. When several are
        // complete the last one wins, so the square starting at the origin itself is preferred.
        if (species.equals("ginkgo") || species.equals("banyan")) {
            for (int x = -1; x <= 0; x++) {
                for (int z = -1; z <= 0; z++) {
                    BlockPos corner = origin.m_7918_(x, 0, z);
                    if (level.m_8055_(corner).m_60713_(plant)
                            && level.m_8055_(corner.m_122029_()).m_60713_(plant)
                            && level.m_8055_(corner.m_122019_()).m_60713_(plant)
                            && level.m_8055_(corner.m_122029_().m_122019_()).m_60713_(plant)) {
                        square = corner;
                    }
                }
            }
        }
        BlockPos base = square == null ? origin : square;
        boolean large = square != null;
        // Matches footprint saplings only: the single base position, or base to base+1 in x and z
        // for a large tree. These are the only non-empty blocks the tree may replace.
        var sapling = (Predicate<BlockPos>) pos -> pos.m_123342_() == base.m_123342_()
                && pos.m_123341_() >= base.m_123341_() && pos.m_123341_() <= base.m_123341_() + (large ? 1 : 0)
                && pos.m_123343_() >= base.m_123343_() && pos.m_123343_() <= base.m_123343_() + (large ? 1 : 0)
                && level.m_8055_(pos).m_60713_(plant);
        Map<BlockPos, BlockState> plan = plan(base, species, random, large);
        // A position is admissible only if it passes both level checks and is either a footprint
        // sapling or passes m_60795_. The log and leaf predicates let clip tell trunk from
        // foliage.
        Map<BlockPos, BlockState> available = GrowthPaths.clip(
                plan,
                base,
                state -> state.m_60713_(FuduFlora.PLANTS.get(species).log().get()),
                state -> isLeaves(species, state),
                pos -> !level.m_151570_(pos) && level.m_46805_(pos)
                        && (sapling.test(pos) || level.m_8055_(pos).m_60795_()));
        if (!available.containsKey(base)) {
            return false;
        }
        // A large tree also needs the other three square cells kept, so a partial 2x2 trunk is
        // never planted.
        if (large && (!available.containsKey(base.m_122029_()) || !available.containsKey(base.m_122019_())
                || !available.containsKey(base.m_122029_().m_122019_()))) {
            return false;
        }
        // Logs go in first, with the admission test rechecked at placement, so the leaf distance
        // search below can find them in the world.
        available.forEach((pos, state) -> {
            if (state.m_60713_(FuduFlora.PLANTS.get(species).log().get())
                    && (sapling.test(pos) || level.m_8055_(pos).m_60795_())) {
                level.m_7731_(pos, state, 3);
            }
        });
        // Roots are placed top-down so each one can hang from the one above
        if (species.equals("banyan")) {
            // A root is placed only if its spot still passes m_60795_ and the root state passes
            // m_60710_ at that spot.
            available.entrySet().stream()
                    .filter(entry -> entry.getValue().m_60713_(FuduFlora.BANYAN_ROOTS.get()))
                    .sorted((a, b) -> Integer.compare(b.getKey().m_123342_(), a.getKey().m_123342_()))
                    .forEach(entry -> {
                        if (level.m_8055_(entry.getKey()).m_60795_()
                                && entry.getValue().m_60710_(level, entry.getKey())) {
                            level.m_7731_(entry.getKey(), entry.getValue(), 3);
                        }
                    });
        }

        // Breadth-first leaf distance from the placed logs; unreachable leaves become persistent
        Map<BlockPos, Integer> distances = new HashMap<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        // The search is seeded with planned leaves that touch, in a loaded chunk, a block carrying
        // the checked tag; these get distance 1.
        available.forEach((pos, state) -> {
            if (!isLeaves(species, state)) {
                return;
            }
            for (Direction direction : Direction.values()) {
                BlockPos neighbour = pos.m_121945_(direction);
                if (level.m_46805_(neighbour)
                        && level.m_8055_(neighbour).m_204336_(BlockTags.f_13106_)) {
                    distances.put(pos, 1);
                    queue.add(pos);
                    break;
                }
            }
        });
        while (!queue.isEmpty()) {
            BlockPos pos = queue.remove();
            // A leaf at distance 6 computes 7 here and stops, so the search never goes beyond 6
            // steps.
            int distance = distances.get(pos) + 1;
            if (distance > 6) {
                continue;
            }
            for (Direction direction : Direction.values()) {
                BlockPos neighbour = pos.m_121945_(direction);
                // The search spreads only through planned leaves, never through leaves already in
                // the world.
                BlockState proposed = available.get(neighbour);
                if (proposed != null && isLeaves(species, proposed)
                        && !distances.containsKey(neighbour)) {
                    distances.put(neighbour, distance);
                    queue.add(neighbour);
                }
            }
        }
        available.forEach((pos, state) -> {
            if (isLeaves(species, state) && level.m_8055_(pos).m_60795_()) {
                // Unreached leaves get 7 with the persistent flag set; a leaf two steps from a log
                // gets 2 and is not persistent. Leaves only fill spots that still pass m_60795_,
                // so they never overwrite the logs or roots placed above.
                int distance = distances.getOrDefault(pos, 7);
                level.m_7731_(pos, state
                        .m_61124_(LeavesBlock.f_54418_, distance)
                        .m_61124_(LeavesBlock.f_54419_, distance == 7), 3);
            }
        });
        return true;
    }

    /**
     * Treats the species' leaves, plain flamboyant leaves (for flamboyant only) and any flowering
     * variant all as leaves, so every variant gets a distance and is placed.
     */
    private static boolean isLeaves(String species, BlockState state) {
        if (state.m_60713_(FuduFlora.PLANTS.get(species).leaves().get())) {
            return true;
        }
        if (species.equals("flamboyant") && state.m_60713_(FuduFlora.FLAMBOYANT_PLAIN_LEAVES.get())) {
            return true;
        }
        var flowering = FuduFlora.FLOWERING_LEAVES.get(species);
        return flowering != null && state.m_60713_(flowering.get());
    }
}
