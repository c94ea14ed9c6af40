// Stand-in for Mojang's blaze3d (com.mojang.blaze3d.vertex.PoseStack): a stack of transforms for drawing.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class PoseStack {
    private final ArrayDeque<Pose> stack = new ArrayDeque<>();

    public PoseStack() { stack.add(new Pose(new Matrix4f(), new Matrix3f())); }

    /** pushPose */
    public void m_85836_() { Pose top = stack.getLast(); stack.add(new Pose(new Matrix4f(top.pose), new Matrix3f(top.normal))); }
    /** popPose */
    public void m_85849_() { stack.removeLast(); }
    /** translate */
    public void m_85837_(double x, double y, double z) { stack.getLast().pose.translate((float) x, (float) y, (float) z); }
    /** setIdentity */
    public void m_166856_() { stack.getLast().pose.identity(); stack.getLast().normal.identity(); }
    /** last */
    public Pose m_85850_() { return stack.getLast(); }

    public static final class Pose {
        final Matrix4f pose;
        final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) { this.pose = pose; this.normal = normal; }

        /** pose */
        public Matrix4f m_252922_() { return pose; }
        /** normal */
        public Matrix3f m_252943_() { return normal; }
    }
}
