// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.ai.control.LookControl): where a mob wants to look; nothing here turns the head.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    private Entity target;

    public LookControl(Mob mob) {}

    /** setLookAt(entity, yMax, xMax) */
    public void m_24960_(Entity entity, float yMax, float xMax) { target = entity; }
    public Entity target() { return target; }
}
