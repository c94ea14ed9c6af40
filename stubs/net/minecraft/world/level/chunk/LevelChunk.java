// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.chunk.LevelChunk): a 16x16 column of a level; its blocks live in the level.
package net.minecraft.world.level.chunk;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk {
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
    /** getSections: one section per 16 blocks of height */
    public LevelChunkSection[] m_7103_() {
        LevelChunkSection[] sections = new LevelChunkSection[level.getHeight() >> 4];
        for (int i = 0; i < sections.length; i++) sections[i] = new LevelChunkSection(level, pos, (level.m_141937_() >> 4) + i);
        return sections;
    }
}
