// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.WorldGenLevel): what features see while they place.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface WorldGenLevel extends ServerLevelAccessor {
    /** getSeed */
    long m_7328_();
    /** ensureCanWrite */
    default boolean m_180807_(BlockPos pos) { return true; }
}
