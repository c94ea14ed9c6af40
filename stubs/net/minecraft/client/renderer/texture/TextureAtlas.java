// Stand-in for Minecraft 1.20.1 (net.minecraft.client.renderer.texture.TextureAtlas): an atlas that gives each texture named in it its own cell of a 64 by 64 grid.
package net.minecraft.client.renderer.texture;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlas {
    /** LOCATION_BLOCKS */
    public static final ResourceLocation f_118259_ = new ResourceLocation("textures/atlas/blocks.png");
    private static final int CELLS = 64;
    private final ResourceLocation location;
    private final Map<ResourceLocation, TextureAtlasSprite> sprites = new LinkedHashMap<>();

    public TextureAtlas(ResourceLocation location) { this.location = location; }

    /** location */
    public ResourceLocation m_118330_() { return location; }
    /** getSprite */
    public TextureAtlasSprite m_118316_(ResourceLocation name) {
        return sprites.computeIfAbsent(name, n -> {
            int cell = sprites.size();
            float u = (cell % CELLS) / (float) CELLS, v = (cell / CELLS) / (float) CELLS;
            return new TextureAtlasSprite(n, u, u + 1.0F / CELLS, v, v + 1.0F / CELLS);
        });
    }
}
