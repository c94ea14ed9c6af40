// Stand-in for Minecraft 1.20.1 (net.minecraft.client.renderer.block.model.BakedQuad): one quad of a baked model, as packed vertex data (8 ints a vertex).
package net.minecraft.client.renderer.block.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

public class BakedQuad {
    private final int[] vertices;
    private final int tintIndex;
    private final Direction direction;
    private final TextureAtlasSprite sprite;
    private final boolean shade;

    public BakedQuad(int[] vertices, int tintIndex, Direction direction, TextureAtlasSprite sprite, boolean shade) {
        this.vertices = vertices; this.tintIndex = tintIndex; this.direction = direction; this.sprite = sprite; this.shade = shade;
    }

    /** getVertices */
    public int[] m_111303_() { return vertices; }
    /** isTinted */
    public boolean m_111304_() { return tintIndex != -1; }
    /** getTintIndex */
    public int m_111305_() { return tintIndex; }
    /** getDirection */
    public Direction m_111306_() { return direction; }
    /** getSprite */
    public TextureAtlasSprite m_173410_() { return sprite; }
    /** isShade */
    public boolean m_111307_() { return shade; }
}
