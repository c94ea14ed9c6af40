// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.ai.goal.FollowOwnerGoal): a tame animal walks after its owner; its whole effect is pathing, and there is no pathfinding here, so it never starts.
package net.minecraft.world.entity.ai.goal;

public class FollowOwnerGoal extends Goal {
    public FollowOwnerGoal(net.minecraft.world.entity.TamableAnimal animal, double speed, float startDistance, float stopDistance, boolean canFly) {}

    @Override public boolean m_8036_() { return false; }
}
