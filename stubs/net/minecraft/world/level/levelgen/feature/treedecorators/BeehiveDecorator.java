// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.levelgen.feature.treedecorators.BeehiveDecorator): now and then a bee nest on the side of a trunk.
package net.minecraft.world.level.levelgen.feature.treedecorators;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;

public class BeehiveDecorator extends TreeDecorator {
    private final float probability;

    public BeehiveDecorator(float probability) { this.probability = probability; }

    /** With the probability, a bee nest in the air beside a log just below the lowest leaves (or the second log). */
    @Override
    public void m_214187_(Context context) {
        if (context.logs().isEmpty() || context.random().m_188503_(1000) >= probability * 1000) return;
        int y = context.leaves().stream().mapToInt(BlockPos::m_123342_).min().orElse(context.logs().get(0).m_123342_() + 2) - 1;
        List<BlockPos> spots = new ArrayList<>();
        for (BlockPos log : context.logs()) if (log.m_123342_() == y)
            for (Direction side : Direction.Plane.HORIZONTAL) if (context.level().m_8055_(log.m_121945_(side)).m_60795_()) spots.add(log.m_121945_(side));
        if (!spots.isEmpty()) context.setBlock(spots.get(context.random().m_188503_(spots.size())), Blocks.f_50717_.m_49966_());
    }
}
