// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.chunk.ChunkAccess): a chunk, loaded into a level or still being generated.
package net.minecraft.world.level.chunk;

public interface ChunkAccess {}
