// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.chunk.ChunkGenerator): the stand-in generates no terrain.
package net.minecraft.world.level.chunk;

public class ChunkGenerator {}
