// Stand-in for Minecraft 1.20.1 (com.mojang.blaze3d.vertex.PoseStack): a stack of transform matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() { poses.add(new Pose(new Matrix4f(), new Matrix3f())); }

    /** translate(double) */
    public void m_85837_(double x, double y, double z) { m_252880_((float) x, (float) y, (float) z); }
    /** translate(float) */
    public void m_252880_(float x, float y, float z) { poses.getLast().pose.translate(x, y, z); }
    /** scale */
    public void m_85841_(float x, float y, float z) {
        Pose pose = poses.getLast();
        pose.pose.scale(x, y, z);
        // Unlike Minecraft, this stub leaves the normal matrix unchanged for a uniform negative
        // scale and does not rescale a non-uniform normal by the inverse cube root.
        if (x != y || y != z) pose.normal.scale(1.0F / x, 1.0F / y, 1.0F / z);
    }
    /** mulPose */
    public void m_252781_(Quaternionf rotation) {
        Pose pose = poses.getLast();
        pose.pose.rotate(rotation);
        pose.normal.rotate(rotation);
    }
    /** pushPose */
    public void m_85836_() { Pose pose = poses.getLast(); poses.addLast(new Pose(new Matrix4f(pose.pose), new Matrix3f(pose.normal))); }
    /** popPose */
    public void m_85849_() { poses.removeLast(); }
    /** setIdentity */
    public void m_166856_() { poses.getLast().pose.identity(); poses.getLast().normal.identity(); }
    /** last */
    public Pose m_85850_() { return poses.getLast(); }

    public static final class Pose {
        private final Matrix4f pose;
        private final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) { this.pose = pose; this.normal = normal; }

        /** pose */
        public Matrix4f m_252922_() { return pose; }
        /** normal */
        public Matrix3f m_252943_() { return normal; }
        public Matrix3f normal() { return normal; }
    }
}
