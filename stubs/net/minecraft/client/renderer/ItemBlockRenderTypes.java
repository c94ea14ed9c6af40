// Stand-in for Minecraft 1.20.1 (net.minecraft.client.renderer.ItemBlockRenderTypes): which render layer each fluid is drawn in.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.material.Fluid;

public final class ItemBlockRenderTypes {
    private static final Map<Fluid, RenderType> FLUIDS = new HashMap<>();

    /** Forge: setRenderLayer(fluid) */
    public static void setRenderLayer(Fluid fluid, RenderType type) { FLUIDS.put(fluid, type); }
    public static RenderType fluidLayer(Fluid fluid) { return FLUIDS.get(fluid); }
}
