// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.ai.goal.FollowOwnerGoal): a tame animal walks after an owner farther than the start distance until it is within the stop distance; from an owner more than 12 blocks away it is teleported to a free spot near the owner.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class FollowOwnerGoal extends Goal {
    private final TamableAnimal animal;
    private final double speed;
    private final float startDistance, stopDistance;
    private LivingEntity owner;
    private int timeToRecalcPath;

    public FollowOwnerGoal(TamableAnimal animal, double speed, float startDistance, float stopDistance, boolean canFly) {
        this.animal = animal;
        this.speed = speed;
        this.startDistance = startDistance;
        this.stopDistance = stopDistance;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override public boolean m_8036_() {
        LivingEntity owner = animal.m_269323_();
        if (owner == null || owner instanceof Player player && player.m_5833_() || animal.m_21827_()
                || animal.m_20280_(owner) < startDistance * startDistance) return false;
        this.owner = owner;
        return true;
    }
    @Override public boolean m_8045_() {
        return !animal.m_21573_().m_26571_() && !animal.m_21827_() && animal.m_20280_(owner) > stopDistance * stopDistance;
    }
    @Override public void m_8056_() { timeToRecalcPath = 0; }
    @Override public void m_8041_() { owner = null; animal.m_21573_().m_26573_(); }

    /** Every 10 ticks: a path to the owner, or the teleport when it is more than 12 blocks away. */
    @Override public void m_8037_() {
        animal.m_21563_().m_24960_(owner, 10.0F, 30.0F);
        if (--timeToRecalcPath > 0) return;
        timeToRecalcPath = 10;
        if (animal.m_20280_(owner) >= 144.0) teleportToOwner();
        else animal.m_21573_().m_5624_(owner, speed);
    }

    /** Up to 10 random spots within 3 blocks of the owner (1 up or down), not right beside it, with a floor and room to stand. */
    private void teleportToOwner() {
        Level level = animal.m_9236_();
        BlockPos at = owner.m_20183_();
        for (int i = 0; i < 10; i++) {
            int dx = animal.m_217043_().m_188503_(7) - 3, dy = animal.m_217043_().m_188503_(3) - 1, dz = animal.m_217043_().m_188503_(7) - 3;
            if (Math.abs(dx) < 2 && Math.abs(dz) < 2) continue;
            BlockPos pos = at.m_7918_(dx, dy, dz);
            if (level.m_8055_(pos.m_7495_()).m_60783_(level, pos.m_7495_(), Direction.UP) && level.m_6425_(pos).m_76178_()
                    && level.m_8055_(pos).m_60812_(level, pos).m_83281_() && level.m_8055_(pos.m_7494_()).m_60812_(level, pos.m_7494_()).m_83281_()) {
                animal.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, animal.m_146908_(), animal.m_146909_());
                animal.m_21573_().m_26573_();
                return;
            }
        }
    }
}
