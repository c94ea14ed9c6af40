// Stand-in for Minecraft 1.20.1 (net.minecraft.client.renderer.RenderType): a named way of drawing; nothing is drawn here.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public class RenderType {
    private static final RenderType TRANSLUCENT = new RenderType("translucent", null);
    private final String name;
    private final ResourceLocation texture;

    private static final RenderType CUTOUT_MIPPED = new RenderType("cutout_mipped");
    private static final RenderType LINES = new RenderType("lines");
    protected RenderType(String name) { this(name, null); }
    private RenderType(String name, ResourceLocation texture) { this.name = name; this.texture = texture; }
    private static final RenderType CUTOUT = new RenderType("cutout");
    /** cutout */
    public static RenderType m_110463_() { return CUTOUT; }
    /** cutoutMipped */
    public static RenderType m_110457_() { return CUTOUT_MIPPED; }
    private static final RenderType SOLID = new RenderType("solid"), LIGHTNING = new RenderType("lightning");
    /** solid */
    public static RenderType m_110451_() { return SOLID; }
    /** lightning */
    public static RenderType m_110502_() { return LIGHTNING; }
    /** entityTranslucentCull */
    public static RenderType m_110458_(ResourceLocation texture) { return new RenderType("entity_translucent_cull", texture); }
    /** lines */
    public static RenderType m_110504_() { return LINES; }

    /** translucent */
    public static RenderType m_110466_() { return TRANSLUCENT; }
    /** entityCutout */
    public static RenderType m_110452_(ResourceLocation texture) { return new RenderType("entity_cutout", texture); }

    public ResourceLocation texture() { return texture; }
    @Override public String toString() { return name + (texture == null ? "" : "[" + texture + "]"); }
}
