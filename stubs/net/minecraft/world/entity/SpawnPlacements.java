// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.SpawnPlacements): where each entity type may spawn naturally and the rule that decides it (nothing spawns naturally here).
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * A second registration for the same type quietly replaces the first in this stub, unlike
 * Minecraft, which throws an IllegalStateException.
 */
public final class SpawnPlacements {
    public enum Type { ON_GROUND, IN_WATER, NO_RESTRICTIONS, IN_LAVA }

    @FunctionalInterface
    public interface SpawnPredicate<T extends Entity> {
        boolean test(EntityType<T> type, ServerLevelAccessor level, MobSpawnType reason, BlockPos pos, RandomSource random);
    }

    public record Data(Type placement, Heightmap.Types heightmap, SpawnPredicate<?> predicate) {}

    private static final Map<EntityType<?>, Data> DATA = new HashMap<>();

    public static void register(EntityType<?> type, Type placement, Heightmap.Types heightmap, SpawnPredicate<?> predicate) { DATA.put(type, new Data(placement, heightmap, predicate)); }
    public static Data get(EntityType<?> type) { return DATA.get(type); }
}
