// Stand-in for Minecraft 1.20.1 (com.mojang.blaze3d.vertex.BufferBuilder): a vertex buffer; nothing is drawn, so vertices are dropped.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class BufferBuilder implements VertexConsumer {
    public BufferBuilder(int capacity) {}

    @Override public VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z) { return this; }
    @Override public VertexConsumer m_85950_(float red, float green, float blue, float alpha) { return this; }
    @Override public VertexConsumer m_252939_(Matrix3f normal, float x, float y, float z) { return this; }
    @Override public void m_5752_() {}
}
