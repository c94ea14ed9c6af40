// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.levelgen.feature.rootplacers.MangroveRootPlacer): a mangrove's trunk raised on roots that reach down to the ground.
package net.minecraft.world.level.levelgen.feature.rootplacers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration;

public class MangroveRootPlacer extends RootPlacer {
    private final int minTrunkOffset, maxTrunkOffset, maxRootLength;

    public MangroveRootPlacer(int minTrunkOffset, int maxTrunkOffset, int maxRootLength) {
        this.minTrunkOffset = minTrunkOffset;
        this.maxTrunkOffset = maxTrunkOffset;
        this.maxRootLength = maxRootLength;
    }

    /** The trunk stands a random height between the two offsets above the origin. */
    @Override
    public BlockPos m_225891_(BlockPos origin, RandomSource random) { return origin.m_6630_(minTrunkOffset + random.m_188503_(maxTrunkOffset - minTrunkOffset + 1)); }

    /**
     * Roots fill the column under the trunk down to the origin, and on each side one root reaches out and down through
     * air, water or what trees replace until the ground (at most the longest root). Nothing is placed when the column
     * is blocked.
     */
    @Override
    public boolean m_213684_(LevelAccessor level, BiConsumer<BlockPos, BlockState> setter, RandomSource random, BlockPos origin, BlockPos trunkOrigin, TreeConfiguration config) {
        List<BlockPos> roots = new ArrayList<>();
        for (BlockPos p = trunkOrigin.m_7495_(); p.m_123342_() >= origin.m_123342_(); p = p.m_7495_()) {
            if (!growsThrough(level.m_8055_(p))) return false;
            roots.add(p);
        }
        for (Direction side : Direction.Plane.HORIZONTAL) {
            BlockPos p = trunkOrigin.m_7495_().m_121945_(side);
            for (int i = 0; i < maxRootLength && growsThrough(level.m_8055_(p)); i++, p = p.m_7495_()) roots.add(p);
        }
        for (BlockPos p : roots) setter.accept(p, Blocks.f_220833_.m_49966_());
        return true;
    }

    private static boolean growsThrough(BlockState state) {
        return state.m_60795_() || state.m_60713_(Blocks.f_49990_) || state.m_204336_(BlockTags.f_215830_);
    }
}
