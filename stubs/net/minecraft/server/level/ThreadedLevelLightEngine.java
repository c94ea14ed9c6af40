// Stand-in for Minecraft 1.20.1 (net.minecraft.server.level.ThreadedLevelLightEngine): the light engine; here light is worked out when asked, so these calls have nothing to do.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.ChunkPos;

public class ThreadedLevelLightEngine {
    /** setLightEnabled */
    public void m_9335_(ChunkPos chunk, boolean enabled) {}
    /** updateSectionStatus */
    public void m_6191_(SectionPos section, boolean empty) {}
    /** propagateLightSources */
    public void m_142519_(ChunkPos chunk) {}
    /** runLightUpdates: nothing waits here */
    public int m_9409_() { return 0; }
    /** checkBlock */
    public void m_7174_(BlockPos pos) {}
}
