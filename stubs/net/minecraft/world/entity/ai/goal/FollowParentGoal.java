// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.ai.goal.FollowParentGoal): a baby follows a grown animal of its kind; the stand-in does not run it (no job of the mod needs it), so it never starts.
package net.minecraft.world.entity.ai.goal;

public class FollowParentGoal extends Goal {
    public FollowParentGoal(net.minecraft.world.entity.animal.Animal animal, double speed) {}

    @Override public boolean m_8036_() { return false; }
}
