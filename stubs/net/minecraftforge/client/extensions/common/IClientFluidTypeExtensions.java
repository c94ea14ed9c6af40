// Stand-in for Forge 47 (net.minecraftforge.client.extensions.common.IClientFluidTypeExtensions): a fluid's textures on the client.
package net.minecraftforge.client.extensions.common;

import net.minecraft.resources.ResourceLocation;

public interface IClientFluidTypeExtensions {
    default ResourceLocation getStillTexture() { return null; }
    default ResourceLocation getFlowingTexture() { return null; }
}
