// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.ai.goal.PanicGoal): a mob runs from harm; the stand-in does not run it (no job of the mod needs it), so it never starts.
package net.minecraft.world.entity.ai.goal;

public class PanicGoal extends Goal {
    public PanicGoal(net.minecraft.world.entity.Mob mob, double speed) {}

    @Override public boolean m_8036_() { return false; }
}
