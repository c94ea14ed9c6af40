// Stand-in for Forge 47 (net.minecraftforge.event.level.ChunkEvent): events about a chunk.
package net.minecraftforge.event.level;

import net.minecraft.world.level.chunk.LevelChunk;

public class ChunkEvent extends LevelEvent {
    private final LevelChunk chunk;

    /**
     * Needs a LevelChunk here, whereas Forge's ChunkEvent takes any ChunkAccess.
     */
    public ChunkEvent(LevelChunk chunk) { super(chunk.m_62953_()); this.chunk = chunk; }
    public net.minecraft.world.level.chunk.ChunkAccess getChunk() { return chunk; }

    public static class Load extends ChunkEvent {
        private final boolean newChunk;
        public Load(LevelChunk chunk, boolean newChunk) { super(chunk); this.newChunk = newChunk; }
        public boolean isNewChunk() { return newChunk; }
    }
}
