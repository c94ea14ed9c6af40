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
