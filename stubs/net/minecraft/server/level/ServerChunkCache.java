// Stand-in for Minecraft 1.20.1 (net.minecraft.server.level.ServerChunkCache): the chunk source of a server level.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
    private final ServerLevel level;
    private final ThreadedLevelLightEngine lightEngine = new ThreadedLevelLightEngine();
    private final ChunkGenerator generator = new ChunkGenerator();
    private final net.minecraft.world.level.levelgen.RandomState randomState = new net.minecraft.world.level.levelgen.RandomState();

    ServerChunkCache(ServerLevel level) { this.level = level; }

    /** getLightEngine */
    public ThreadedLevelLightEngine m_7827_() { return lightEngine; }
    /** getGenerator */
    public ChunkGenerator m_8481_() { return generator; }
    /** randomState */
    public net.minecraft.world.level.levelgen.RandomState m_214994_() { return randomState; }
    /** getChunkNow: the chunk if it is loaded, else null */
    public LevelChunk m_7131_(int x, int z) { return level.loadedChunk(x, z); }
    /** getLevel */
    public ServerLevel getLevel() { return level; }
}
