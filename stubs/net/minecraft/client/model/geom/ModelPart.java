// Stand-in for Minecraft 1.20.1 (net.minecraft.client.model.geom.ModelPart): a posed part of a model with its boxes and child parts; drawing does nothing.
package net.minecraft.client.model.geom;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.stream.Stream;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Quaternionf;

public final class ModelPart {
    /** x, y, z */
    public float f_104200_, f_104201_, f_104202_;
    /** xRot, yRot, zRot */
    public float f_104203_, f_104204_, f_104205_;
    /** visible */
    public boolean f_104207_ = true;
    private final List<float[]> cubes;
    private final Map<String, ModelPart> children;
    private PartPose initialPose = PartPose.f_171404_;

    public ModelPart(List<float[]> cubes, Map<String, ModelPart> children) { this.cubes = List.copyOf(cubes); this.children = children; }

    public List<float[]> cubes() { return cubes; }
    /** getChild */
    public ModelPart m_171324_(String name) {
        ModelPart child = children.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }
    /** getAllParts: this part and every part below it */
    public Stream<ModelPart> m_171331_() { return Stream.concat(Stream.of(this), children.values().stream().flatMap(ModelPart::m_171331_)); }

    public void loadPose(PartPose pose) {
        f_104200_ = pose.x; f_104201_ = pose.y; f_104202_ = pose.z;
        f_104203_ = pose.xRot; f_104204_ = pose.yRot; f_104205_ = pose.zRot;
    }
    public void setInitialPose(PartPose pose) { initialPose = pose; }
    /** resetPose */
    public void m_233569_() { loadPose(initialPose); }
    /** setPos */
    public void m_104227_(float x, float y, float z) { f_104200_ = x; f_104201_ = y; f_104202_ = z; }
    /** setRotation */
    public void m_171327_(float xRot, float yRot, float zRot) { f_104203_ = xRot; f_104204_ = yRot; f_104205_ = zRot; }

    /** translateAndRotate: offsets are in sixteenths of a block */
    public void m_104299_(PoseStack pose) {
        pose.m_252880_(f_104200_ / 16.0F, f_104201_ / 16.0F, f_104202_ / 16.0F);
        if (f_104203_ != 0 || f_104204_ != 0 || f_104205_ != 0) pose.m_252781_(new Quaternionf().rotationZYX(f_104205_, f_104204_, f_104203_));
    }

    /** render */
    public void m_104301_(PoseStack pose, VertexConsumer buffer, int light, int overlay) { render(pose, buffer, light, overlay, 1, 1, 1, 1); }
    /** render with a colour: poses this part and its children; no vertices are drawn */
    public void render(PoseStack pose, VertexConsumer buffer, int light, int overlay, float red, float green, float blue, float alpha) {
        if (!f_104207_) return;
        pose.m_85836_();
        m_104299_(pose);
        for (ModelPart child : children.values()) child.render(pose, buffer, light, overlay, red, green, blue, alpha);
        pose.m_85849_();
    }
}
