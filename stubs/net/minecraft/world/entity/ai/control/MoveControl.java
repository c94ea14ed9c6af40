// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.ai.control.MoveControl): steers a mob to the point its navigation wants, at the mob's speed.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public class MoveControl {
    protected final Mob mob;
    private Vec3 wanted;
    private double speedModifier;

    public MoveControl(Mob mob) { this.mob = mob; }

    /** setWantedPosition: where to go this tick, at the mob's movement speed times the modifier */
    public void setWantedPosition(double x, double y, double z, double speed) { wanted = new Vec3(x, y, z); speedModifier = speed; }
    /** hasWanted */
    public boolean hasWanted() { return wanted != null; }
    /** getSpeedModifier */
    public double getSpeedModifier() { return speedModifier; }

    /** tick: on land the mob's delta movement heads for the wanted point at its speed, never past it (with a jump when a block stops it on the ground); in water the mob turns to the point and is steered there at its speed, which its travel makes a swim, and with nothing wanted it stops; the wish lasts one tick */
    public void tick() {
        boolean swim = mob.m_20069_();
        mob.yya = mob.zza = 0;
        if (wanted == null) {
            if (swim) mob.m_20334_(0, mob.m_20184_().f_82480_, 0);
            return;
        }
        Vec3 to = wanted.m_82546_(mob.m_20182_());
        if (!swim) to = new Vec3(to.f_82479_, 0, to.f_82481_);
        double distance = to.m_82554_(Vec3.f_82478_), speed = mob.getAttributeValue(Attributes.f_22279_) * speedModifier;
        wanted = null;
        if (!swim) {
            Vec3 step = distance < 1.0E-7 ? Vec3.f_82478_ : to.m_82490_(Math.min(speed, distance) / distance);
            mob.m_20334_(step.f_82479_, mob.f_19862_ && mob.m_20096_() ? 0.42 : mob.m_20184_().f_82480_, step.f_82481_);
        } else if (distance > 1.0E-7) {
            mob.m_146922_((float) Math.toDegrees(Math.atan2(-to.f_82479_, to.f_82481_)));
            mob.yya = (float) (speed * to.f_82480_ / distance);
            mob.zza = (float) (speed * Math.sqrt(to.m_165925_()) / distance);
        }
    }
}
