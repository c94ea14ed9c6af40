// Stand-in for Forge 47 (net.minecraftforge.client.ChunkRenderTypeSet): the chunk layers a model draws in.
package net.minecraftforge.client;

import java.util.List;

import net.minecraft.client.renderer.RenderType;

public final class ChunkRenderTypeSet {
    private final List<RenderType> types;

    private ChunkRenderTypeSet(List<RenderType> types) { this.types = types; }

    /**
     * Keeps argument order and duplicates; Forge orders types by chunk layer.
     */
    public static ChunkRenderTypeSet of(RenderType... types) { return new ChunkRenderTypeSet(List.of(types)); }
    public List<RenderType> asList() { return types; }
    public boolean contains(RenderType type) { return types.contains(type); }
}
