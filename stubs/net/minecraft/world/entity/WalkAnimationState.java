// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.WalkAnimationState): how fast a living entity's legs swing.
package net.minecraft.world.entity;

public class WalkAnimationState {
    private float speed;
    private float position;

    public void update(float target) { m_267566_(target, 0.4F); }
    /** update(target, factor) */
    public void m_267566_(float target, float factor) { speed += (Math.min(target, 1.0F) - speed) * factor; position += speed; }
    /** speed(partialTick) */
    public float m_267711_(float partialTick) { return speed; }
    public float position() { return position; }
}
