// Stand-in for Minecraft 1.20.1 (net.minecraft.client.renderer.block.model.ItemTransform): how a model is turned, moved and scaled in one display context.
package net.minecraft.client.renderer.block.model;

import org.joml.Quaternionf;
import org.joml.Vector3f;

import com.mojang.blaze3d.vertex.PoseStack;

public class ItemTransform {
    public static final ItemTransform NO_TRANSFORM = new ItemTransform(new Vector3f(), new Vector3f(), new Vector3f(1, 1, 1));

    /** rotation */
    public final Vector3f f_111755_;
    /** translation */
    public final Vector3f f_111756_;
    /** scale */
    public final Vector3f f_111757_;

    public ItemTransform(Vector3f rotation, Vector3f translation, Vector3f scale) {
        this.f_111755_ = new Vector3f(rotation); this.f_111756_ = new Vector3f(translation); this.f_111757_ = new Vector3f(scale);
    }

    /** apply: mirrored in x for the left hand */
    public void m_111763_(boolean leftHand, PoseStack pose) {
        if (this == NO_TRANSFORM) return;
        float side = leftHand ? -1 : 1;
        pose.m_252880_(side * f_111756_.x(), f_111756_.y(), f_111756_.z());
        pose.m_252781_(new Quaternionf().rotationXYZ((float) Math.toRadians(f_111755_.x()), (float) Math.toRadians(side * f_111755_.y()), (float) Math.toRadians(side * f_111755_.z())));
        pose.m_85841_(f_111757_.x(), f_111757_.y(), f_111757_.z());
    }
}
