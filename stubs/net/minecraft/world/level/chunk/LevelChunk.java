// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.chunk.LevelChunk): a 16x16 column of a level; its blocks live in the level.
package net.minecraft.world.level.chunk;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk implements ChunkAccess {
    private final Level level;
    private final ChunkPos pos;

    public LevelChunk(Level level, ChunkPos pos) { this.level = level; this.pos = pos; }

    /** getLevel */
    public Level m_62953_() { return level; }
    /** getPos */
    public ChunkPos m_7697_() { return pos; }
    /** getBlockState */
    public BlockState m_8055_(BlockPos pos) { return level.m_8055_(pos); }
    /** getBlockEntities */
    public Map<BlockPos, BlockEntity> m_62954_() { return level.blockEntitiesIn(pos); }
    /** fillBiomesFromNoise: asks the resolver for the biome of every 4x4x4 cell of this chunk */
    public void m_183442_(net.minecraft.world.level.biome.BiomeResolver resolver, net.minecraft.world.level.biome.Climate.Sampler sampler) {
        int minQuart = level.m_141937_() >> 2, quarts = level.getHeight() >> 2;
        net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome>[] cells = level.biomeCells(pos);
        for (int qy = 0; qy < quarts; qy++) for (int qz = 0; qz < 4; qz++) for (int qx = 0; qx < 4; qx++)
            cells[(qy * 4 + qz) * 4 + qx] = resolver.getNoiseBiome((pos.f_45578_ << 2) + qx, minQuart + qy, (pos.f_45579_ << 2) + qz, sampler);
    }

    /** getSections: one section per 16 blocks of height */
    public LevelChunkSection[] m_7103_() {
        LevelChunkSection[] sections = new LevelChunkSection[level.getHeight() >> 4];
        for (int i = 0; i < sections.length; i++) sections[i] = new LevelChunkSection(level, pos, (level.m_141937_() >> 4) + i);
        return sections;
    }
}
