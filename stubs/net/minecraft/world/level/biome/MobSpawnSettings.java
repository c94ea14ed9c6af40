// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.biome.MobSpawnSettings): which mobs a biome spawns.
package net.minecraft.world.level.biome;

import net.minecraft.world.entity.EntityType;

public class MobSpawnSettings {
    private final java.util.Map<net.minecraft.world.entity.MobCategory, java.util.List<SpawnerData>> spawners = new java.util.EnumMap<>(net.minecraft.world.entity.MobCategory.class);

    /** getMobs */
    public net.minecraft.util.random.WeightedRandomList<SpawnerData> m_151798_(net.minecraft.world.entity.MobCategory category) {
        return new net.minecraft.util.random.WeightedRandomList<>(spawners.getOrDefault(category, java.util.List.of()));
    }

    /** Adds a spawn entry under its mob's category. */
    public void addSpawn(SpawnerData spawn) {
        // Vanilla adds spawns only through a builder before the settings are built, while this
        // stub adds them to the built settings.
        spawners.computeIfAbsent(spawn.f_48404_.getCategory(), category -> new java.util.ArrayList<>()).add(spawn);
    }

    public static class SpawnerData {
        /** type */
        public final EntityType<?> f_48404_;
        public final int weight, minCount, maxCount;

        public SpawnerData(EntityType<?> type, int weight, int minCount, int maxCount) {
            this.f_48404_ = type; this.weight = weight; this.minCount = minCount; this.maxCount = maxCount;
        }
    }
}
