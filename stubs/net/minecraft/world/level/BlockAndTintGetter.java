// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.BlockAndTintGetter): block access with light, as renderers see it.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface BlockAndTintGetter extends BlockGetter {
    /** getBrightness */
    default int m_45517_(LightLayer layer, BlockPos pos) { return 0; }
    /** getRawBrightness */
    default int m_45524_(BlockPos pos, int skyDarken) { return Math.max(m_45517_(LightLayer.SKY, pos) - skyDarken, m_45517_(LightLayer.BLOCK, pos)); }
    /** canSeeSky */
    default boolean m_45527_(BlockPos pos) { return m_45517_(LightLayer.SKY, pos) >= m_7469_(); }
}
