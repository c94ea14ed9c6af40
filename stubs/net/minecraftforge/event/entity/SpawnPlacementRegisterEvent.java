// Stand-in for Forge 47 (net.minecraftforge.event.entity.SpawnPlacementRegisterEvent): fired on the mod bus for mods to set spawn placements.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public class SpawnPlacementRegisterEvent extends Event implements IModBusEvent {
    public enum Operation { OR, AND, REPLACE }

    public <T extends Entity> void register(EntityType<T> type, SpawnPlacements.Type placement, Heightmap.Types heightmap,
                                            SpawnPlacements.SpawnPredicate<T> predicate, Operation operation) {
        SpawnPlacements.Data old = SpawnPlacements.get(type);
        if (old == null || operation == Operation.REPLACE) {
            SpawnPlacements.register(type, placement, heightmap, predicate);
            return;
        }
        @SuppressWarnings("unchecked") SpawnPlacements.SpawnPredicate<T> before = (SpawnPlacements.SpawnPredicate<T>) old.predicate();
        SpawnPlacements.SpawnPredicate<T> combined = operation == Operation.AND
            ? (t, level, reason, pos, random) -> before.test(t, level, reason, pos, random) && predicate.test(t, level, reason, pos, random)
            : (t, level, reason, pos, random) -> before.test(t, level, reason, pos, random) || predicate.test(t, level, reason, pos, random);
        SpawnPlacements.register(type, old.placement(), old.heightmap(), combined);
    }
}
