// Stand-in for Minecraft 1.20.1 (net.minecraft.world.Containers): drops a container's contents.
package net.minecraft.world;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public final class Containers {
    /** dropContents */
    public static void dropContents(Level level, BlockPos pos, Container container) {
        for (int i = 0; i < container.m_6643_(); i++) Block.m_49840_(level, pos, container.removeItemNoUpdate(i));
    }
}
