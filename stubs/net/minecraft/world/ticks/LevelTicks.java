// Stand-in for Minecraft 1.20.1 (net.minecraft.world.ticks.LevelTicks): the scheduled ticks of one kind (blocks or fluids) in a level.
package net.minecraft.world.ticks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;

public class LevelTicks<T> {
    public record Scheduled<T>(BlockPos pos, T type, long triggerTick, long order) {}

    private final List<Scheduled<T>> pending = new ArrayList<>();
    private long order;

    /** Schedules a tick unless the same one is already waiting. */
    public void schedule(BlockPos pos, T type, long triggerTick) {
        if (m_183582_(pos, type)) return;
        pending.add(new Scheduled<>(pos.m_7949_(), type, triggerTick, order++));
    }

    /** hasScheduledTick */
    public boolean m_183582_(BlockPos pos, T type) {
        for (Scheduled<T> tick : pending) if (tick.pos().equals(pos) && tick.type() == type) return true;
        return false;
    }

    /** Takes the ticks due at the given game time, oldest first. */
    public List<Scheduled<T>> due(long gameTime) {
        List<Scheduled<T>> due = new ArrayList<>();
        for (Scheduled<T> tick : pending) if (tick.triggerTick() <= gameTime) due.add(tick);
        pending.removeAll(due);
        due.sort(Comparator.comparingLong(Scheduled<T>::triggerTick).thenComparingLong(Scheduled::order));
        return due;
    }

    public int count() { return pending.size(); }

    /** clearArea: drops the ticks waiting inside the box */
    public void m_193234_(net.minecraft.world.level.levelgen.structure.BoundingBox box) { pending.removeIf(tick -> box.isInside(tick.pos())); }
}
