// Stand-in for Minecraft 1.20.1 (net.minecraft.client.model.OcelotModel): the ocelot-shaped body shared by cats: head, body, two tail parts and four legs.
package net.minecraft.client.model;

import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.Entity;

public class OcelotModel<T extends Entity> extends EntityModel<T> {
    /** leftHindLeg, rightHindLeg, leftFrontLeg, rightFrontLeg */
    protected final ModelPart f_170753_, f_170754_, f_170755_, f_170756_;
    /** tail1, tail2, head, body */
    protected final ModelPart f_103133_, f_103134_, f_103135_, f_103136_;

    public OcelotModel(ModelPart root) {
        f_103135_ = root.m_171324_("head");
        f_103136_ = root.m_171324_("body");
        f_103133_ = root.m_171324_("tail1");
        f_103134_ = root.m_171324_("tail2");
        f_170753_ = root.m_171324_("left_hind_leg");
        f_170754_ = root.m_171324_("right_hind_leg");
        f_170755_ = root.m_171324_("left_front_leg");
        f_170756_ = root.m_171324_("right_front_leg");
    }

    /** createBodyMesh */
    public static MeshDefinition m_170768_(CubeDeformation deformation) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // The deformation argument is never applied, and the head is a single box; the real mesh
        // grows each box by the deformation and adds a nose and ears.
        root.m_171599_("head", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-2.5F, -2.0F, -3.0F, 5, 4, 5), PartPose.m_171419_(0, 15, -9));
        root.m_171599_("body", CubeListBuilder.m_171558_().m_171514_(20, 0).m_171481_(-2, 3, -8, 4, 16, 6), PartPose.m_171423_(0, 12, -10, (float) Math.PI / 2, 0, 0));
        root.m_171599_("tail1", CubeListBuilder.m_171558_().m_171514_(0, 15).m_171481_(-0.5F, 0, 0, 1, 8, 1), PartPose.m_171423_(0, 15, 8, 0.9F, 0, 0));
        root.m_171599_("tail2", CubeListBuilder.m_171558_().m_171514_(4, 15).m_171481_(-0.5F, 0, 0, 1, 8, 1), PartPose.m_171419_(0, 20, 14));
        for (int side : new int[] {1, -1}) {
            String name = side > 0 ? "left" : "right";
            root.m_171599_(name + "_hind_leg", CubeListBuilder.m_171558_().m_171514_(8, 13).m_171481_(-1, 0, 1, 2, 6, 2), PartPose.m_171419_(side * 1.1F, 18, 5));
            root.m_171599_(name + "_front_leg", CubeListBuilder.m_171558_().m_171514_(40, 0).m_171481_(-1, 0, 0, 2, 10, 2), PartPose.m_171419_(side * 1.2F, 14.1F, -5));
        }
        return mesh;
    }

    /** setupAnim: the head follows the look, the legs swing with the walk */
    @Override public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        f_103135_.f_104203_ = headPitch * ((float) Math.PI / 180F);
        f_103135_.f_104204_ = netHeadYaw * ((float) Math.PI / 180F);
        // The real model uses cos(x + π) for two of the legs, which equals −cos(x), so these signs
        // match. Unlike the real model, the tail never moves and there is no sitting, crouching or
        // sprinting pose.
        float swing = (float) Math.cos(limbSwing * 0.6662F) * limbSwingAmount;
        f_170753_.f_104203_ = swing;
        f_170754_.f_104203_ = -swing;
        f_170755_.f_104203_ = -swing;
        f_170756_.f_104203_ = swing;
    }

    /**
     * Every part is drawn at full size whatever the young flag holds, while the real model scales
     * its head and body parts for young animals.
     */
    @Override public void m_7695_(PoseStack pose, VertexConsumer buffer, int light, int overlay, float red, float green, float blue, float alpha) {
        for (ModelPart part : List.of(f_103135_, f_103136_, f_103133_, f_103134_, f_170753_, f_170754_, f_170755_, f_170756_))
            part.render(pose, buffer, light, overlay, red, green, blue, alpha);
    }
}
