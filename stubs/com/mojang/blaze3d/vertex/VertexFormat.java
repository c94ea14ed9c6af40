// Stand-in for Mojang's blaze3d (com.mojang.blaze3d.vertex.VertexFormat): the layout of a vertex.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public enum Mode { QUADS }
}
