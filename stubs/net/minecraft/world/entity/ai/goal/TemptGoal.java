// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.ai.goal.TemptGoal): a mob follows a player holding its food; its whole effect is pathing, and there is no pathfinding here, so it never starts.
package net.minecraft.world.entity.ai.goal;

public class TemptGoal extends Goal {
    public TemptGoal(net.minecraft.world.entity.Mob mob, double speed, net.minecraft.world.item.crafting.Ingredient items, boolean canScare) {}

    @Override public boolean m_8036_() { return false; }
}
