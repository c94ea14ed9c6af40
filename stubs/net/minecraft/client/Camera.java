// Stand-in for Minecraft 1.20.1 (net.minecraft.client.Camera): where the view is drawn from.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = Vec3.f_82478_;

    /** getPosition */
    public Vec3 m_90583_() { return position; }
    public void setPosition(Vec3 position) { this.position = position; }
    private float xRot, yRot;
    public float getXRot() { return xRot; }
    public float getYRot() { return yRot; }
}
