// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.ai.goal.GoalSelector): runs a mob's goals by priority, one goal per flag at a time.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GoalSelector {
    private final Set<WrappedGoal> goals = new LinkedHashSet<>();
    private final Map<Goal.Flag, WrappedGoal> locked = new EnumMap<>(Goal.Flag.class);

    /** addGoal */
    public void m_25352_(int priority, Goal goal) { goals.add(new WrappedGoal(priority, goal)); }

    /** removeGoal */
    public void m_25363_(Goal goal) {
        for (WrappedGoal wrapped : List.copyOf(goals)) {
            if (wrapped.m_26015_() != goal) continue;
            if (wrapped.isRunning()) stop(wrapped);
            goals.remove(wrapped);
        }
    }

    /** getAvailableGoals */
    public Set<WrappedGoal> m_148105_() { return goals; }

    /** One AI step: running goals that may not go on stop, usable goals start where their flags are free (a mob looks for new goals every second tick), running goals tick. */
    public void tick(boolean startNew) {
        for (WrappedGoal wrapped : List.copyOf(goals)) if (wrapped.isRunning() && !wrapped.m_26015_().m_8045_()) stop(wrapped);
        List<WrappedGoal> byPriority = new ArrayList<>(goals);
        byPriority.sort(Comparator.comparingInt(WrappedGoal::getPriority));
        for (WrappedGoal wrapped : byPriority) {
            if (!startNew || wrapped.isRunning() || !goals.contains(wrapped) || !flagsFree(wrapped) || !wrapped.m_26015_().m_8036_()) continue;
            for (Goal.Flag flag : wrapped.m_26015_().getFlags()) {
                WrappedGoal holder = locked.get(flag);
                if (holder != null && holder.isRunning()) stop(holder);
                locked.put(flag, wrapped);
            }
            wrapped.start();
        }
        for (WrappedGoal wrapped : List.copyOf(goals)) if (wrapped.isRunning()) wrapped.m_26015_().m_8037_();
    }

    private boolean flagsFree(WrappedGoal wrapped) {
        for (Goal.Flag flag : wrapped.m_26015_().getFlags()) {
            WrappedGoal holder = locked.get(flag);
            if (holder != null && holder.isRunning() && !holder.canBeReplacedBy(wrapped)) return false;
        }
        return true;
    }

    private void stop(WrappedGoal wrapped) {
        wrapped.stop();
        locked.values().removeIf(holder -> holder == wrapped);
    }
}
