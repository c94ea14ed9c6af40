// Stand-in for Minecraft 1.20.1 (net.minecraft.client.renderer.RenderType): a named way of drawing (layer, shader and state).
package net.minecraft.client.renderer;

public class RenderType {
    private static final RenderType CUTOUT_MIPPED = new RenderType("cutout_mipped");
    private static final RenderType LINES = new RenderType("lines");
    private final String name;

    protected RenderType(String name) { this.name = name; }

    /** cutoutMipped */
    public static RenderType m_110457_() { return CUTOUT_MIPPED; }
    /** lines */
    public static RenderType m_110504_() { return LINES; }

    @Override public String toString() { return "RenderType[" + name + "]"; }
}
