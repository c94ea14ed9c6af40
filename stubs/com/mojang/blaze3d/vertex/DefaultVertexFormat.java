// Stand-in for Mojang's blaze3d (com.mojang.blaze3d.vertex.DefaultVertexFormat): the game's vertex layouts.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    /** BLOCK */
    public static final VertexFormat f_85811_ = new VertexFormat();
}
