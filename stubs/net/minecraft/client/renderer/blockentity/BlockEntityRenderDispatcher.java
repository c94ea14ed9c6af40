// Stand-in for Minecraft 1.20.1 (net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher): the block entity renderer made for each type, and the drawing of a block entity with it.
package net.minecraft.client.renderer.blockentity;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.Vec3;

public class BlockEntityRenderDispatcher {
    private Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = new HashMap<>();

    /** Makes the renderers from the providers registered in EntityRenderersEvent.RegisterRenderers. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void build(Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> providers) {
        Map<BlockEntityType<?>, BlockEntityRenderer<?>> made = new HashMap<>();
        providers.forEach((type, provider) -> made.put(type, ((BlockEntityRendererProvider) provider).create(new BlockEntityRendererProvider.Context())));
        renderers = made;
    }

    /** getRenderer */
    @SuppressWarnings("unchecked")
    public <E extends BlockEntity> BlockEntityRenderer<E> m_112265_(E entity) { return (BlockEntityRenderer<E>) renderers.get(entity.getType()); }

    /**
     * Draws a block entity of a level with its renderer, when it has one that wants to draw from
     * the camera's place: at its position less the camera's, in its block's light.
     */
    public <E extends BlockEntity> void render(E entity, float partialTick, PoseStack pose, MultiBufferSource buffers, Vec3 camera) {
        BlockEntityRenderer<E> renderer = m_112265_(entity);
        if (renderer == null || entity.m_58904_() == null || !renderer.m_142756_(entity, camera)) return;
        BlockPos pos = entity.m_58899_();
        pose.m_85836_();
        pose.m_85837_(pos.m_123341_() - camera.f_82479_, pos.m_123342_() - camera.f_82480_, pos.m_123343_() - camera.f_82481_);
        renderer.m_6922_(entity, partialTick, pose, buffers, LevelRenderer.m_109541_(entity.m_58904_(), pos), OverlayTexture.f_118083_);
        pose.m_85849_();
    }
}
