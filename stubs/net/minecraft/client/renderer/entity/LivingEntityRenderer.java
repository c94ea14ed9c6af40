// Stand-in for Minecraft 1.20.1 (net.minecraft.client.renderer.entity.LivingEntityRenderer): poses a living entity's model and its layers each frame.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayerParent;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;
import com.mojang.math.Axis;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T> implements RenderLayerParent<T, M> {
    protected M model;
    private final List<RenderLayer<T, M>> layers = new ArrayList<>();

    protected LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
        f_114477_ = shadowRadius;
    }

    /** addLayer */
    public final boolean m_115326_(RenderLayer<T, M> layer) { return layers.add(layer); }
    /** getModel */
    @Override public M m_7200_() { return model; }
    /** scale */
    protected void m_7546_(T entity, PoseStack pose, float partialTick) {}
    /** setupRotations */
    protected void m_7523_(T entity, PoseStack pose, float ageInTicks, float yaw, float partialTick) { pose.m_252781_(Axis.f_252436_.m_252977_(180.0F - yaw)); }

    /** render: rotations, scale, the model's pose for this frame, then the model and its layers */
    @Override public void m_7392_(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        // Unlike Minecraft's render, this one fires no Forge render events and always passes a
        // head yaw of 0. It never shows the hurt or flash overlay, and it turns the model by the
        // yaw argument rather than the interpolated body rotation.
        pose.m_85836_();
        model.f_102610_ = entity.m_6162_();
        float age = entity.f_19797_ + partialTick;
        m_7523_(entity, pose, age, yaw, partialTick);
        pose.m_85841_(-1.0F, -1.0F, 1.0F);
        m_7546_(entity, pose, partialTick);
        pose.m_85837_(0.0, -1.501, 0.0);
        float limbSpeed = entity.f_267362_.m_267711_(partialTick), limb = entity.f_267362_.position();
        model.m_6839_(entity, limb, limbSpeed, partialTick);
        model.m_6973_(entity, limb, limbSpeed, age, 0.0F, entity.m_146909_());
        model.m_7695_(pose, buffers.m_6299_(RenderType.m_110452_(m_5478_(entity))), light, OverlayTexture.f_118083_, 1, 1, 1, 1);
        for (RenderLayer<T, M> layer : layers) layer.m_6494_(pose, buffers, light, entity, limb, limbSpeed, partialTick, age, 0.0F, entity.m_146909_());
        pose.m_85849_();
        super.m_7392_(entity, yaw, partialTick, pose, buffers, light);
    }
}
