// Stand-in for Minecraft 1.20.1 (net.minecraft.client.renderer.block.ModelBlockRenderer): puts a baked model's quads into a vertex consumer.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public class ModelBlockRenderer {
    /** renderModel: every quad of the model, tinted, goes to the consumer (which draws nothing here) */
    public void m_111067_(PoseStack.Pose pose, VertexConsumer consumer, BlockState state, BakedModel model, float red, float green, float blue, int light, int overlay) {
        RandomSource random = RandomSource.m_216335_(42L);
        for (Direction side : Direction.values()) for (BakedQuad quad : model.m_213637_(state, side, random)) putQuad(pose, consumer, quad, red, green, blue);
        for (BakedQuad quad : model.m_213637_(state, null, random)) putQuad(pose, consumer, quad, red, green, blue);
    }

    private static void putQuad(PoseStack.Pose pose, VertexConsumer consumer, BakedQuad quad, float red, float green, float blue) {
        int[] vertices = quad.m_111303_();
        int stride = vertices.length / 4;
        for (int i = 0; i < 4; i++) {
            consumer.m_252986_(pose.m_252922_(), Float.intBitsToFloat(vertices[i * stride]), Float.intBitsToFloat(vertices[i * stride + 1]),
                Float.intBitsToFloat(vertices[i * stride + 2])).m_85950_(red, green, blue, 1F).m_5752_();
        }
    }
}
