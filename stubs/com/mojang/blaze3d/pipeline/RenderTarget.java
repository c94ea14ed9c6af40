// Stand-in for Mojang's blaze3d (com.mojang.blaze3d.pipeline.RenderTarget): the frame being drawn into (nothing is drawn).
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
    public final int width, height;

    public RenderTarget(int width, int height) { this.width = width; this.height = height; }
}
