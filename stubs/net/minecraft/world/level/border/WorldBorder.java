// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.border.WorldBorder): the square edge of the world.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    private double size = 5.9999968E7D;
    private double centerX, centerZ;

    /** isWithinBounds */
    public boolean m_61937_(BlockPos pos) {
        double half = size / 2;
        return pos.m_123341_() + 1 > centerX - half && pos.m_123341_() < centerX + half
            && pos.m_123343_() + 1 > centerZ - half && pos.m_123343_() < centerZ + half;
    }

    /**
     * Minecraft also tells the border's listeners of the new size, but this stub only stores it.
     */
    public void setSize(double size) { this.size = size; }
}
