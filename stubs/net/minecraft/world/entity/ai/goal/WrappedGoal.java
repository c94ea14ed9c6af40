// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.ai.goal.WrappedGoal): a goal with its priority in a goal selector.
package net.minecraft.world.entity.ai.goal;

public class WrappedGoal {
    private final int priority;
    private final Goal goal;
    private boolean running;

    WrappedGoal(int priority, Goal goal) { this.priority = priority; this.goal = goal; }

    /** getGoal */
    public Goal m_26015_() { return goal; }
    public int getPriority() { return priority; }
    public boolean isRunning() { return running; }
    /** canBeReplacedBy: a more urgent goal may interrupt this one */
    boolean canBeReplacedBy(WrappedGoal other) { return goal.isInterruptable() && other.priority < priority; }
    void start() { running = true; goal.m_8056_(); }
    void stop() { running = false; goal.m_8041_(); }
}
