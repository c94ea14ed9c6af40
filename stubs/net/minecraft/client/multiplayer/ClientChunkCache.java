// Stand-in for Minecraft 1.20.1 (net.minecraft.client.multiplayer.ClientChunkCache): the chunks a client level holds.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;

public class ClientChunkCache {
    private final ClientLevel level;

    public ClientChunkCache(ClientLevel level) { this.level = level; }

    /** getChunk: a held chunk, or null when it is not held and load is false */
    public LevelChunk getChunk(int x, int z, ChunkStatus status, boolean load) {
        ChunkPos pos = new ChunkPos(x, z);
        for (LevelChunk chunk : level.loadedChunks()) if (chunk.m_7697_().equals(pos)) return chunk;
        return load ? level.m_6325_(x, z) : null;
    }
}
