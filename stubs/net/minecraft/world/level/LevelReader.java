// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.LevelReader): read access to a level.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.levelgen.Heightmap;

public interface LevelReader extends BlockAndTintGetter {
    /** isClientSide */
    boolean m_5776_();
    /** isLoaded / hasChunkAt */
    default boolean m_46805_(BlockPos pos) { return !m_151570_(pos); }
    /** getMaxLocalRawBrightness */
    default int m_46803_(BlockPos pos) { return m_45524_(pos, getSkyDarken()); }
    /** getSkyDarken */
    default int getSkyDarken() { return 0; }
    /** getBiome */
    Holder<Biome> m_204166_(BlockPos pos);
    /** getHeight(type, x, z): the first free height above the column's top block of that kind */
    int m_6924_(Heightmap.Types type, int x, int z);
    /** getSeaLevel */
    default int m_5736_() { return 63; }
    /** registryAccess */
    RegistryAccess m_9598_();
    /** getWorldBorder */
    WorldBorder m_6857_();
    /** isUnobstructed(entity) */
    default boolean m_45784_(Entity entity) { return true; }
}
