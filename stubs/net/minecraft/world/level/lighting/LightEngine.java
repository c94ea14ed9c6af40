// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.lighting.LightEngine): light helpers.
package net.minecraft.world.level.lighting;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class LightEngine {
    /** getLightBlockInto: how much light the step from one block into the next loses, up to 15 */
    public static int m_284282_(BlockGetter level, BlockState from, BlockPos fromPos, BlockState to, BlockPos toPos, Direction direction, int toOpacity) {
        // full cubes pass their light through their opacity; only partial shapes block by shape
        boolean fromEmpty = from.m_60795_() || !from.m_60815_() || net.minecraft.world.level.block.Block.m_49916_(from.m_60768_(level, fromPos));
        boolean toEmpty = to.m_60795_() || !to.m_60815_() || net.minecraft.world.level.block.Block.m_49916_(to.m_60768_(level, toPos));
        if (fromEmpty && toEmpty) return toOpacity;
        VoxelShape fromShape = fromEmpty ? Shapes.m_83040_() : from.m_60768_(level, fromPos);
        VoxelShape toShape = toEmpty ? Shapes.m_83040_() : to.m_60768_(level, toPos);
        boolean fromCovers = net.minecraft.world.level.block.Block.m_49916_(fromShape);
        boolean toCovers = net.minecraft.world.level.block.Block.m_49916_(toShape);
        return fromCovers || toCovers ? 16 : toOpacity;
    }
}
