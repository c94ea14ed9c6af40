// Stand-in for Sodium (me.jellysquid.mods.sodium.client.render.chunk.vertex.format.ChunkVertexEncoder): writes chunk vertices; only its Vertex type is named by the mod.
package me.jellysquid.mods.sodium.client.render.chunk.vertex.format;

public interface ChunkVertexEncoder {
    class Vertex {
        public float x, y, z;
        public int color;
        public float u, v;
        public int light;
    }
}
