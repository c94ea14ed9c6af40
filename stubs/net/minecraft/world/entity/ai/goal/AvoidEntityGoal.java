// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.ai.goal.AvoidEntityGoal): a mob flees from nearby entities of a kind; the stand-in does not run it (no job of the mod needs it), so it never starts.
package net.minecraft.world.entity.ai.goal;

public class AvoidEntityGoal<T extends net.minecraft.world.entity.LivingEntity> extends Goal {
    public AvoidEntityGoal(net.minecraft.world.entity.Mob mob, Class<T> avoided, float distance, double walkSpeed, double sprintSpeed) {}

    @Override public boolean m_8036_() { return false; }
}
