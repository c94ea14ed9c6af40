// Stand-in for Minecraft 1.20.1 (net.minecraft.client.renderer.culling.Frustum): what the camera can see; nothing is drawn, so everything counts as visible.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

public class Frustum {
    /** isVisible */
    public boolean m_113029_(AABB box) { return true; }
}
