// Stand-in for Minecraft 1.20.1 (com.mojang.blaze3d.vertex.PoseStack): a stack of position and normal matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() { poses.push(new Pose(new Matrix4f(), new Matrix3f())); }

    /** pushPose */
    public void m_85836_() { Pose top = poses.peek(); poses.push(new Pose(new Matrix4f(top.pose), new Matrix3f(top.normal))); }
    /** popPose */
    public void m_85849_() { poses.pop(); }
    /** last */
    public Pose m_85850_() { return poses.peek(); }
    /** translate */
    public void m_85837_(double x, double y, double z) { poses.peek().pose.translate((float) x, (float) y, (float) z); }
    /** setIdentity */
    public void m_166856_() { poses.peek().pose.identity(); poses.peek().normal.identity(); }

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
