// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.levelgen.feature.treedecorators.TreeDecorator): adds to a placed tree (vines, bee nests...).
package net.minecraft.world.level.levelgen.feature.treedecorators;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

public abstract class TreeDecorator {
    /** place */
    public abstract void m_214187_(Context context);

    /** The placed tree as a decorator sees it: its logs, leaves and roots, and a setter for new blocks. */
    public static final class Context {
        private final LevelAccessor level;
        private final BiConsumer<BlockPos, BlockState> setter;
        private final RandomSource random;
        private final List<BlockPos> logs, leaves, roots;

        public Context(LevelAccessor level, BiConsumer<BlockPos, BlockState> setter, RandomSource random, Set<BlockPos> logs, Set<BlockPos> leaves, Set<BlockPos> roots) {
            this.level = level;
            this.setter = setter;
            this.random = random;
            // These lists keep the sets' iteration order, unlike the game's context, which sorts
            // logs, leaves and roots by height, lowest first.
            this.logs = new ArrayList<>(logs);
            this.leaves = new ArrayList<>(leaves);
            this.roots = new ArrayList<>(roots);
        }

        public LevelAccessor level() { return level; }
        public void setBlock(BlockPos pos, BlockState state) { setter.accept(pos, state); }
        public RandomSource random() { return random; }
        public List<BlockPos> logs() { return logs; }
        public List<BlockPos> leaves() { return leaves; }
        public List<BlockPos> roots() { return roots; }
    }
}
