// Stand-in for Minecraft 1.20.1 (net.minecraft.client.renderer.entity.layers.RenderLayer): an extra pass drawn over an entity's model (a collar, a coat).
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public abstract class RenderLayer<T extends Entity, M extends EntityModel<T>> {
    private final RenderLayerParent<T, M> parent;

    public RenderLayer(RenderLayerParent<T, M> parent) { this.parent = parent; }

    /** getParentModel */
    public M m_117386_() { return parent.m_7200_(); }
    /** render */
    public abstract void m_6494_(PoseStack pose, MultiBufferSource buffers, int light, T entity, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch);

    /** renderColoredCutoutModel */
    protected static <T extends LivingEntity> void m_117376_(EntityModel<T> model, ResourceLocation texture, PoseStack pose, MultiBufferSource buffers, int light, T entity, float red, float green, float blue) {
        // The entity argument is ignored here, so no hurt overlay shows, whereas Minecraft passes
        // the entity's own overlay coordinates.
        model.m_7695_(pose, buffers.m_6299_(RenderType.m_110452_(texture)), light, OverlayTexture.f_118083_, red, green, blue, 1.0F);
    }
}
