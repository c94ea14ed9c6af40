// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.biome.Biome): a biome's climate, colours, features and spawns.
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;

/**
 * Biome climate with one fixed temperature: snow or rain ignores the position, whereas the game
 * lowers temperature with height.
 */
public class Biome {
    public enum Precipitation { NONE, RAIN, SNOW }

    private final float temperature;
    private final boolean precipitation;
    private final int waterColor;

    public Biome(float temperature, boolean precipitation, int waterColor) {
        this.temperature = temperature;
        this.precipitation = precipitation;
        this.waterColor = waterColor;
    }

    /** getPrecipitationAt */
    public Precipitation m_264600_(BlockPos pos) { return !precipitation ? Precipitation.NONE : m_198904_(pos) ? Precipitation.SNOW : Precipitation.RAIN; }
    /** coldEnoughToSnow */
    public boolean m_198904_(BlockPos pos) { return temperature < 0.15F; }
    /** getWaterColor */
    public int getWaterColor() { return waterColor; }
    private final BiomeGenerationSettings generationSettings = new BiomeGenerationSettings();
    private final MobSpawnSettings mobSettings = new MobSpawnSettings();

    /** getGenerationSettings */
    public BiomeGenerationSettings m_47536_() { return generationSettings; }
    /** getMobSettings */
    public MobSpawnSettings m_47518_() { return mobSettings; }
    /** getBaseTemperature */
    public float getBaseTemperature() { return temperature; }
}
