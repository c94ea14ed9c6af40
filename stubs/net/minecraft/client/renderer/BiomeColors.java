// Stand-in for Minecraft 1.20.1 (net.minecraft.client.renderer.BiomeColors): biome tints at a position.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.LevelReader;

public final class BiomeColors {
    /** getAverageWaterColor: the water colour of the biome there */
    public static int m_108811_(BlockAndTintGetter level, BlockPos pos) {
        return level instanceof LevelReader reader ? reader.m_204166_(pos).m_203334_().getWaterColor() : 0x3F76E4;
    }
}
