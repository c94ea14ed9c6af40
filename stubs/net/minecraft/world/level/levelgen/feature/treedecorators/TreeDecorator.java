// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.levelgen.feature.treedecorators.TreeDecorator): adds to a tree once it is placed.
package net.minecraft.world.level.levelgen.feature.treedecorators;

import java.util.Set;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;

public abstract class TreeDecorator {
    /** place */
    public abstract void m_214187_(Context context);

    public static final class Context {
        final WorldGenLevel level;
        final BiConsumer<BlockPos, BlockState> setter;
        final RandomSource random;
        final Set<BlockPos> logs, leaves, roots;

        public Context(WorldGenLevel level, BiConsumer<BlockPos, BlockState> setter, RandomSource random, Set<BlockPos> logs, Set<BlockPos> leaves, Set<BlockPos> roots) {
            this.level = level; this.setter = setter; this.random = random; this.logs = logs; this.leaves = leaves; this.roots = roots;
        }
    }
}
