// Stand-in for Minecraft 1.20.1 (com.mojang.blaze3d.vertex.VertexConsumer): takes vertices for drawing.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public interface VertexConsumer {
    /** vertex, placed by a matrix */
    VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z);
    /** color */
    VertexConsumer m_85950_(float red, float green, float blue, float alpha);
    /** normal, turned by a matrix */
    VertexConsumer m_252939_(Matrix3f normal, float x, float y, float z);
    /** endVertex */
    void m_5752_();
}
