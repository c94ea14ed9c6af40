// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.chunk.LevelChunkSection): a 16-block cube of a chunk, read from the level.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private final Level level;
    private final ChunkPos chunk;
    private final int sectionY;

    LevelChunkSection(Level level, ChunkPos chunk, int sectionY) { this.level = level; this.chunk = chunk; this.sectionY = sectionY; }

    /** getBlockState at section-local coordinates */
    public BlockState m_62982_(int x, int y, int z) { return level.m_8055_(new BlockPos(chunk.m_45604_() + x, sectionY * 16 + y, chunk.m_45605_() + z)); }

    /** maybeHas: whether any block of the section matches */
    public boolean m_63002_(java.util.function.Predicate<BlockState> test) {
        for (int y = 0; y < 16; y++) for (int z = 0; z < 16; z++) for (int x = 0; x < 16; x++) if (test.test(m_62982_(x, y, z))) return true;
        return false;
    }

    /** hasOnlyAir */
    public boolean m_188008_() {
        for (int y = 0; y < 16; y++) for (int z = 0; z < 16; z++) for (int x = 0; x < 16; x++) if (!m_62982_(x, y, z).m_60795_()) return false;
        return true;
    }
}
