/*
 * Places vanilla tree features using shapes from VanillaTreeShape, for tree configurations
 * registered in the minecraft namespace of the level's configured-feature registry. place finds
 * the configuration's key in a per-registry identity cache and takes the species from its trunk
 * block. It runs every check that can return 0 before it writes any block itself. It then writes
 * in a fixed order: soil, roots, logs, leaves (with distances recomputed from the placed logs),
 * then decorators. Each success is counted by level type.
 */
package garden.fudu.flora;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration;
import net.minecraft.world.level.levelgen.feature.treedecorators.TreeDecorator;
import net.minecraft.world.level.levelgen.feature.trunkplacers.DarkOakTrunkPlacer;
import net.minecraft.world.level.levelgen.feature.trunkplacers.GiantTrunkPlacer;

/**
 * Places vanilla tree features through the garden's own tree shapes, keyed by
 * the vanilla configured feature the tree configuration belongs to.
 */
public final class VanillaTrees {
    /**
     * One name map per registry. The WeakHashMap lets an entry go once its registry is otherwise
     * unreachable, and together with the lock in configurations the map is built only once per
     * registry.
     */
    private static final Map<Object, Map<TreeConfiguration, String>> CONFIGS = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Success counters: WORLDGEN when the level is a WorldGenRegion, SAPLINGS for any other level.
     */
    static final AtomicInteger WORLDGEN = new AtomicInteger(), SAPLINGS = new AtomicInteger();

    private static Map<TreeConfiguration, String> configurations(WorldGenLevel level) {
        Registry<ConfiguredFeature<?, ?>> registry = level.m_9598_().m_175515_(Registries.f_256911_);
        synchronized (CONFIGS) {
            return CONFIGS.computeIfAbsent(registry, ignored -> {
                // Tree configurations are matched by identity, not by value.
                Map<TreeConfiguration, String> result = new IdentityHashMap<>();
                registry.m_6579_().forEach(e -> {
                    // Keeps entries in the minecraft namespace whose feature is Feature.f_65760_,
                    // keyed by the TreeConfiguration instance. An equal but distinct configuration
                    // misses the map, and place returns -1.
                    if (e.getKey().m_135782_().m_135827_().equals("minecraft") && e.getValue().f_65377_() == Feature.f_65760_
                            && e.getValue().f_65378_() instanceof TreeConfiguration tree)
                        result.put(tree, e.getKey().m_135782_().m_135815_());
                });
                return result;
            });
        }
    }

    /** Returns -1 when the tree is not handled here, 0 when it could not be placed, 1 when it was placed. */
    public static int place(FeaturePlaceContext<TreeConfiguration> c) {
        if (!c.m_159774_().m_6018_().m_46469_().m_46207_(GardenRules.TREES)) return -1;
        WorldGenLevel level = c.m_159774_();
        TreeConfiguration config = c.m_159778_();
        String key = configurations(level).get(config);
        if (key == null || key.equals("jungle_bush")) return -1; // unknown configuration or jungle bush
        RandomSource random = c.m_225041_();
        BlockPos origin = c.m_159777_();
        // The trunk is sampled from a fresh source seeded with 0, so finding the species does not
        // draw from the placement random.
        Block trunk = config.f_68185_.m_213972_(RandomSource.m_216335_(0), origin).m_60734_();
        // The trunk block is matched by identity. Any trunk other than these eight gives null, and
        // the tree is left unhandled.
        String species = trunk == Blocks.f_49999_ ? "oak" : trunk == Blocks.f_50001_ ? "birch"
                : trunk == Blocks.f_50000_ ? "spruce" : trunk == Blocks.f_50002_ ? "jungle" : trunk == Blocks.f_50003_ ? "acacia"
                : trunk == Blocks.f_50004_ ? "dark_oak" : trunk == Blocks.f_220832_ ? "mangrove" : trunk == Blocks.f_271170_ ? "cherry" : null;
        if (species == null) return -1;

        // Giant placers use a 2 by 2 footprint, so the soil loops run x and z over 0..1 (four
        // blocks) instead of only 0.
        boolean giant = config.f_68190_ instanceof GiantTrunkPlacer || config.f_68190_ instanceof DarkOakTrunkPlacer;
        BlockPos base = config.f_225455_.map(r -> r.m_225891_(origin, random)).orElse(origin);
        Map<BlockPos, BlockState> roots = new LinkedHashMap<>();
        // The root placer's setter only records into roots, so no root reaches the world until
        // every later check has passed.
        if (config.f_225455_.isPresent() && !config.f_225455_.get().m_213684_(level, (p, s) -> roots.put(p.m_7949_(), s), random, origin, base, config))
            return 0;
        if (config.f_225455_.isEmpty())
            for (int x = 0; x < (giant ? 2 : 1); x++) for (int z = 0; z < (giant ? 2 : 1); z++) {
                BlockState s = level.m_8055_(base.m_7918_(x, -1, z));
                // Without roots, each block under the footprint must be in the soil tag or be one
                // of the two listed blocks.
                if (!s.m_204336_(BlockTags.f_144274_) && !s.m_60713_(Blocks.f_50093_) && !s.m_60713_(Blocks.f_152544_)) return 0;
            }
        // Water counts as free only for mangroves and the swamp_oak key.
        Predicate<BlockPos> clear = p -> level.m_180807_(p) && !level.m_151570_(p)
                && free(level.m_8055_(p), species.equals("mangrove") || key.equals("swamp_oak"));
        if (!clear.test(base) || !clear.test(base.m_7494_()) || !clear.test(base.m_6630_(2))) return 0;

        Map<BlockPos, BlockState> plan = new LinkedHashMap<>();
        // Cells are offset from base. The height comes from the trunk placer, and a fresh random
        // value is passed as the last argument.
        for (VanillaTreeShape.Cell cell : VanillaTreeShape.create(species, config.f_68190_.m_226153_(random), giant, random.m_188505_())) {
            BlockPos pos = base.m_7918_(cell.x(), cell.y(), cell.z());
            BlockState state = (cell.wood() ? config.f_68185_ : config.f_161213_).m_213972_(random, pos);
            if (cell.wood() && state.m_61138_(RotatedPillarBlock.f_55923_)) state = state.m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.valueOf(cell.axis()));
            // The shape's leaf distance is replaced at placement time by the value from the
            // search, and the second leaf property is always set to false.
            if (!cell.wood() && state.m_61138_(LeavesBlock.f_54418_)) state = state.m_61124_(LeavesBlock.f_54418_, cell.distance()).m_61124_(LeavesBlock.f_54419_, false);
            plan.put(pos, state);
        }
        Map<BlockPos, BlockState> accepted = GrowthPaths.clip(plan, base, s -> s.m_60713_(trunk), s -> s.m_60734_() instanceof LeavesBlock, clear);
        // The clipped plan must keep the base log and the log two blocks up. A giant tree also
        // needs the other three columns of its base.
        if (!accepted.containsKey(base) || !accepted.containsKey(base.m_6630_(2))) return 0;
        if (giant && (!accepted.containsKey(base.m_122029_()) || !accepted.containsKey(base.m_122019_()) || !accepted.containsKey(base.m_122029_().m_122019_()))) return 0;
        for (var e : roots.entrySet()) {
            BlockState old = level.m_8055_(e.getKey());
            // Each recorded root position must pass the level check and be free (water allowed) or
            // carry this tag. This is the last refusal before any writes.
            if (!level.m_180807_(e.getKey()) || !free(old, true) && !old.m_204336_(BlockTags.f_215830_)) return 0;
        }

        if (config.f_225455_.isEmpty()) for (int x = 0; x < (giant ? 2 : 1); x++) for (int z = 0; z < (giant ? 2 : 1); z++) {
            BlockPos p = base.m_7918_(x, -1, z);
            if (config.f_161215_ || !level.m_8055_(p).m_204336_(BlockTags.f_144274_))
                level.m_7731_(p, config.f_161212_.m_213972_(random, p), 19);
        }
        roots.forEach((p, s) -> level.m_7731_(p, s, 19));
        Set<BlockPos> logs = new LinkedHashSet<>(), foliage = new LinkedHashSet<>();
        accepted.forEach((p, s) -> {
            // Logs are checked with clear again, because the soil and root writes may have filled
            // a position. Only logs that are actually written seed the leaf search.
            if (s.m_60713_(trunk) && clear.test(p)) { level.m_7731_(p, s, 19); logs.add(p); }
        });
        Map<BlockPos, Integer> distances = new HashMap<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        logs.forEach(p -> { distances.put(p, 0); queue.add(p); });
        while (!queue.isEmpty()) { BlockPos p = queue.remove(), n; int d = distances.get(p) + 1; if (d > 6) continue;
            for (Direction direction : Direction.values()) { var s = accepted.get(n = p.m_121945_(direction));
                if (s != null && s.m_60734_() instanceof LeavesBlock && !distances.containsKey(n)) { distances.put(n, d); queue.add(n); } } }
        accepted.forEach((p, state) -> {
            if (state.m_60734_() instanceof LeavesBlock && distances.containsKey(p) && clear.test(p)) {
                level.m_7731_(p, state.m_61124_(LeavesBlock.f_54418_, distances.get(p)), 19); foliage.add(p); } });

        TreeDecorator.Context decorator = new TreeDecorator.Context(level,
                (p, s) -> { BlockState old = level.m_8055_(p); if (level.m_180807_(p) && (old.m_60795_() || old.m_204336_(BlockTags.f_144274_))) level.m_7731_(p, s, 19); },
                random, logs, foliage, roots.keySet());
        config.f_68187_.forEach(d -> d.m_214187_(decorator));
        (level instanceof WorldGenRegion ? WORLDGEN : SAPLINGS).incrementAndGet();
        return 1;
    }

    /**
     * Lists the states a tree cell may overwrite. The flag adds the block tested last, for
     * mangroves, swamp oaks and root positions.
     */
    private static boolean free(BlockState s, boolean mangrove) {
        return s.m_60795_() || s.m_204336_(BlockTags.f_13035_) || s.m_60713_(Blocks.f_50034_) || s.m_60713_(Blocks.f_50359_)
                || s.m_60713_(Blocks.f_50035_) || s.m_60713_(Blocks.f_50360_) || s.m_60734_() instanceof LeafLitterBlock
                || s.m_60713_(Blocks.f_50191_) || s.m_60713_(Blocks.f_50125_) || (mangrove && s.m_60713_(Blocks.f_49990_));
    }

}
