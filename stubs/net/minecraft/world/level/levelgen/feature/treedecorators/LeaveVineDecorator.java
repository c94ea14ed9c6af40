// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.levelgen.feature.treedecorators.LeaveVineDecorator): vines hanging from the sides of the leaves.
package net.minecraft.world.level.levelgen.feature.treedecorators;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;

public class LeaveVineDecorator extends TreeDecorator {
    private final float probability;

    public LeaveVineDecorator(float probability) { this.probability = probability; }

    /** With the probability for each side of each leaf, a vine in the air there that hangs down through the air, five blocks at most. */
    @Override
    public void m_214187_(Context context) {
        for (BlockPos leaf : context.leaves()) for (Direction side : Direction.Plane.HORIZONTAL) {
            if (context.random().m_188503_(1000) >= probability * 1000) continue;
            BlockPos vine = leaf.m_121945_(side);
            for (int i = 0; i < 5 && context.level().m_8055_(vine).m_60795_(); i++, vine = vine.m_7495_()) context.setBlock(vine, Blocks.f_50191_.m_49966_());
        }
    }
}
