// Stand-in for Minecraft 1.20.1 (net.minecraft.client.resources.model.ModelManager): the baked models and their texture atlases.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;

public class ModelManager {
    private final Map<ResourceLocation, TextureAtlas> atlases = new HashMap<>();
    /** The baked models by location (the stand-in loads no model files, so only what a bake put here). */
    public final Map<ResourceLocation, BakedModel> models = new HashMap<>();

    /** Forge: the baked model at a location, or the missing model */
    public BakedModel getModel(ResourceLocation location) { return models.getOrDefault(location, m_119409_()); }
    /** getMissingModel */
    public BakedModel m_119409_() { return net.minecraft.client.renderer.block.BlockRenderDispatcher.MISSING; }

    /** getAtlas */
    public TextureAtlas m_119428_(ResourceLocation location) { return atlases.computeIfAbsent(location, TextureAtlas::new); }
}
