// Stand-in for Minecraft 1.20.1 (net.minecraft.client.renderer.MultiBufferSource): hands out a vertex buffer per render type.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    /** getBuffer */
    VertexConsumer m_6299_(RenderType type);

    /** immediate: one shared builder, drawn when its batch ends */
    static BufferSource m_109898_(BufferBuilder builder) { return new BufferSource(builder); }

    class BufferSource implements MultiBufferSource {
        protected final BufferBuilder builder;

        protected BufferSource(BufferBuilder builder) { this.builder = builder; }

        @Override public VertexConsumer m_6299_(RenderType type) { return builder; }
        /** endBatch */
        public void m_109912_(RenderType type) { builder.draw(); }
        /** endBatch: every open batch is drawn */
        public void m_109911_() { builder.draw(); }
    }
}
