// Stand-in for Minecraft 1.20.1 (com.mojang.blaze3d.systems.RenderSystem): the render state; it keeps the model-view stack and draws nothing.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.vertex.PoseStack;

public final class RenderSystem {
    private static final PoseStack MODEL_VIEW = new PoseStack();

    private RenderSystem() {}

    public static PoseStack getModelViewStack() { return MODEL_VIEW; }
    public static void applyModelViewMatrix() {}
}
