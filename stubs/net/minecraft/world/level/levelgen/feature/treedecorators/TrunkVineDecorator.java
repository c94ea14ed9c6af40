// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.levelgen.feature.treedecorators.TrunkVineDecorator): vines on the sides of a trunk.
package net.minecraft.world.level.levelgen.feature.treedecorators;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;

public class TrunkVineDecorator extends TreeDecorator {
    /** A vine in the air beside a log on about two sides in three. */
    @Override
    public void m_214187_(Context context) {
        for (BlockPos log : context.logs()) for (Direction side : Direction.Plane.HORIZONTAL)
            if (context.random().m_188503_(3) > 0 && context.level().m_8055_(log.m_121945_(side)).m_60795_()) context.setBlock(log.m_121945_(side), Blocks.f_50191_.m_49966_());
    }
}
