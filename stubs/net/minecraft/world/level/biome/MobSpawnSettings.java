// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.biome.MobSpawnSettings): which mobs a biome spawns.
package net.minecraft.world.level.biome;

import net.minecraft.world.entity.EntityType;

public class MobSpawnSettings {
    public static class SpawnerData {
        /** type */
        public final EntityType<?> f_48404_;
        public final int weight, minCount, maxCount;

        public SpawnerData(EntityType<?> type, int weight, int minCount, int maxCount) {
            this.f_48404_ = type; this.weight = weight; this.minCount = minCount; this.maxCount = maxCount;
        }
    }
}
