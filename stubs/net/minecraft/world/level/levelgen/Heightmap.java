// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.levelgen.Heightmap): the kinds of column top a level can be asked for.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
    public enum Types {
        WORLD_SURFACE_WG(state -> !state.m_60795_()),
        WORLD_SURFACE(state -> !state.m_60795_()),
        OCEAN_FLOOR_WG(Types::blocksMotion),
        OCEAN_FLOOR(Types::blocksMotion),
        /**
         * Motion blocking is judged here by a non-empty collision shape in an empty getter, not by
         * the block's solid flag as in Minecraft.
         */
        MOTION_BLOCKING(state -> blocksMotion(state) || !state.m_60819_().m_76178_()),
        MOTION_BLOCKING_NO_LEAVES(state -> (blocksMotion(state) || !state.m_60819_().m_76178_()) && !state.m_204336_(BlockTags.f_13035_));

        private final Predicate<BlockState> opaque;
        Types(Predicate<BlockState> opaque) { this.opaque = opaque; }
        /** isOpaque */
        public Predicate<BlockState> isOpaque() { return opaque; }

        private static boolean blocksMotion(BlockState state) {
            return !state.m_60795_() && !state.m_60812_(net.minecraft.world.level.EmptyBlockGetter.INSTANCE, net.minecraft.core.BlockPos.f_121853_).m_83281_();
        }
    }
}
