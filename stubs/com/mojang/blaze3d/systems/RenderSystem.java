// Stand-in for Mojang's blaze3d (com.mojang.blaze3d.systems.RenderSystem): render state switches, which do nothing without a GPU.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.vertex.PoseStack;

public final class RenderSystem {
    private static final PoseStack MODEL_VIEW = new PoseStack();

    public static PoseStack getModelViewStack() { return MODEL_VIEW; }
    public static void applyModelViewMatrix() {}
    public static void enableBlend() {}
    public static void disableBlend() {}
    public static void defaultBlendFunc() {}
    public static void enableCull() {}
    public static void disableCull() {}
}
