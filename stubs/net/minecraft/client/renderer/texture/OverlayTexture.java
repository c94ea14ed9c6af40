// Stand-in for Minecraft 1.20.1 (net.minecraft.client.renderer.texture.OverlayTexture): the hurt and white-flash overlay coordinates.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    /** NO_OVERLAY */
    public static final int f_118083_ = 10 << 16;
}
