// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.ai.goal.RandomLookAroundGoal): a mob looks around at random; it only looks around, which nothing here draws, so it never starts.
package net.minecraft.world.entity.ai.goal;

public class RandomLookAroundGoal extends Goal {
    public RandomLookAroundGoal(net.minecraft.world.entity.Mob mob) {}

    @Override public boolean m_8036_() { return false; }
}
