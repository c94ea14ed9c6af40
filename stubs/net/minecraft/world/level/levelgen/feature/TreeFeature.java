// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.levelgen.feature.TreeFeature): the feature of every vanilla tree; it places a plain tree from its configuration.
package net.minecraft.world.level.levelgen.feature;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.BiConsumer;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration;
import net.minecraft.world.level.levelgen.feature.treedecorators.TreeDecorator;
import net.minecraft.world.level.levelgen.feature.trunkplacers.DarkOakTrunkPlacer;
import net.minecraft.world.level.levelgen.feature.trunkplacers.GiantTrunkPlacer;

public class TreeFeature extends Feature<TreeConfiguration> {
    public TreeFeature(Codec<TreeConfiguration> codec) { super(codec); }

    /**
     * place: the roots (which may raise the trunk), a straight trunk of the trunk placer's height (2x2 for the giant
     * placers) on the configuration's dirt, the foliage placer's crown around its top, then the decorators. Nothing is
     * placed when the trunk's room (up to one block above it) is taken or the roots cannot be placed.
     */
    @Override
    public boolean m_142674_(FeaturePlaceContext<TreeConfiguration> context) {
        TreeConfiguration config = context.m_159778_();
        WorldGenLevel level = context.m_159774_();
        RandomSource random = context.m_225041_();
        BlockPos origin = context.m_159777_();
        BlockPos base = config.f_225455_.map(roots -> roots.m_225891_(origin, random)).orElse(origin);
        int height = config.f_68190_.m_226153_(random), width = config.f_68190_ instanceof GiantTrunkPlacer || config.f_68190_ instanceof DarkOakTrunkPlacer ? 2 : 1;
        for (int y = 0; y <= height; y++) for (int x = 0; x < width; x++) for (int z = 0; z < width; z++)
            if (!free(level, base.m_7918_(x, y, z))) return false;
        BiConsumer<BlockPos, BlockState> setter = (pos, state) -> level.m_7731_(pos, state, 19);
        Set<BlockPos> roots = new LinkedHashSet<>(), logs = new LinkedHashSet<>(), leaves = new LinkedHashSet<>();
        if (config.f_225455_.isPresent() && !config.f_225455_.get().m_213684_(level, setter.andThen((pos, state) -> roots.add(pos)), random, origin, base, config))
            return false;
        for (int x = 0; x < width; x++) for (int z = 0; z < width; z++) {
            BlockPos ground = base.m_7918_(x, -1, z);
            if (config.f_225455_.isEmpty() && (config.f_161215_ || !level.m_8055_(ground).m_204336_(BlockTags.f_144274_))) setter.accept(ground, config.f_161212_.m_213972_(random, ground));
            for (int y = 0; y < height; y++) {
                BlockPos log = base.m_7918_(x, y, z);
                setter.accept(log, config.f_68185_.m_213972_(random, log));
                logs.add(log);
            }
        }
        BlockPos top = base.m_6630_(height - 1);
        for (BlockPos leaf : config.f_68189_.crown(random, top, width)) {
            // Leaves keep their distance to the trunk, counted in steps around it.
            int distance = Math.max(0, leaf.m_123342_() - top.m_123342_()) + outside(leaf.m_123341_() - top.m_123341_(), width) + outside(leaf.m_123343_() - top.m_123343_(), width);
            if (distance > 6 || !free(level, leaf)) continue;
            BlockState state = config.f_161213_.m_213972_(random, leaf);
            setter.accept(leaf, state.m_61138_(LeavesBlock.f_54418_) ? state.m_61124_(LeavesBlock.f_54418_, distance) : state);
            leaves.add(leaf);
        }
        TreeDecorator.Context decorator = new TreeDecorator.Context(level, setter, random, logs, leaves, roots);
        config.f_68187_.forEach(d -> d.m_214187_(decorator));
        return true;
    }

    /** How far an offset lies outside a trunk of the width starting at offset 0. */
    private static int outside(int offset, int width) { return offset < 0 ? -offset : Math.max(0, offset - width + 1); }

    /** Inside the build height, and air or something trees replace. */
    private static boolean free(WorldGenLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        return !level.m_151570_(pos) && (state.m_60795_() || state.m_204336_(BlockTags.f_215830_));
    }
}
