// Stand-in for Mojang's blaze3d (com.mojang.blaze3d.vertex.VertexConsumer): takes vertices element by element.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public interface VertexConsumer {
    VertexConsumer vertex(double x, double y, double z);
    /** color */
    VertexConsumer m_85950_(float red, float green, float blue, float alpha);
    VertexConsumer normal(float x, float y, float z);
    /** endVertex */
    void m_5752_();
    /** color(int) */
    default VertexConsumer m_6122_(int red, int green, int blue, int alpha) { return m_85950_(red / 255F, green / 255F, blue / 255F, alpha / 255F); }
    /** uv2: the light is not kept */
    default VertexConsumer m_85969_(int light) { return this; }
    /** overlayCoords: not kept */
    default VertexConsumer m_86008_(int overlay) { return this; }
    /** uv: texture coordinates are not kept */
    default VertexConsumer m_7421_(float u, float v) { return this; }
    /** putBulkData: the quad's four corners, moved by the pose */
    default void m_85995_(com.mojang.blaze3d.vertex.PoseStack.Pose pose, net.minecraft.client.renderer.block.model.BakedQuad quad, float[] brightness, float red, float green, float blue, int[] lights, int overlay, boolean readAlpha) {
        int[] data = quad.m_111303_();
        for (int i = 0; i + 7 < data.length; i += 8) {
            m_252986_(pose.m_252922_(), Float.intBitsToFloat(data[i]), Float.intBitsToFloat(data[i + 1]), Float.intBitsToFloat(data[i + 2])).m_85950_(red, green, blue, 1F);
            m_5752_();
        }
    }

    /** vertex, moved by the matrix */
    default VertexConsumer m_252986_(Matrix4f matrix, float x, float y, float z) {
        org.joml.Vector4f at = matrix.transform(new org.joml.Vector4f(x, y, z, 1F));
        return vertex(at.x(), at.y(), at.z());
    }

    /** normal, turned by the matrix */
    default VertexConsumer m_252939_(Matrix3f matrix, float x, float y, float z) {
        org.joml.Vector3f turned = matrix.transform(new org.joml.Vector3f(x, y, z));
        return normal(turned.x(), turned.y(), turned.z());
    }
}
