// Stand-in for Minecraft 1.20.1 (com.mojang.blaze3d.vertex.VertexConsumer): where vertices are drawn to; nothing is drawn here.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {}
