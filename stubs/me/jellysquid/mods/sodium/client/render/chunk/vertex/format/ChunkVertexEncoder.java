// Stand-in for Sodium (me.jellysquid.mods.sodium.client.render.chunk.vertex.format.ChunkVertexEncoder): writes chunk vertices; the mod names its Vertex type and reads a vertex's texture coordinates.
package me.jellysquid.mods.sodium.client.render.chunk.vertex.format;

public interface ChunkVertexEncoder {
    class Vertex {
        /** Texture coordinates, which the mod reads by reflection. */
        public float u, v;
    }
}
