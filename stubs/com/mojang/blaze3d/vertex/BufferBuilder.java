// Stand-in for Mojang's blaze3d (com.mojang.blaze3d.vertex.BufferBuilder): collects the vertices of one batch; drawn batches are kept in a list instead of going to a GPU.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class BufferBuilder implements VertexConsumer {
    /** One finished vertex: position and colour. */
    public record Vertex(double x, double y, double z, float red, float green, float blue, float alpha) {}

    /** Every vertex drawn so far, in order (nothing is shown). */
    public static final List<Vertex> DRAWN = new ArrayList<>();
    private final List<Vertex> building = new ArrayList<>();
    private double x, y, z;
    private float red = 1, green = 1, blue = 1, alpha = 1;

    public BufferBuilder(int capacity) {}

    @Override public VertexConsumer vertex(double x, double y, double z) { this.x = x; this.y = y; this.z = z; return this; }
    @Override public VertexConsumer m_85950_(float red, float green, float blue, float alpha) { this.red = red; this.green = green; this.blue = blue; this.alpha = alpha; return this; }
    @Override public VertexConsumer normal(float x, float y, float z) { return this; }
    @Override public void m_5752_() { building.add(new Vertex(x, y, z, red, green, blue, alpha)); }

    /** Ends the batch: its vertices are drawn. */
    public void draw() {
        DRAWN.addAll(building);
        building.clear();
    }

    /** begin: starts a batch */
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) { building.clear(); }
    /** end: the finished batch, not drawn */
    public RenderedBuffer m_231175_() {
        RenderedBuffer done = new RenderedBuffer(new DrawState(building.size()));
        building.clear();
        return done;
    }

    /** How a finished batch is drawn: its vertex count. */
    public record DrawState(int f_85734_) {}

    public static class RenderedBuffer {
        private final DrawState state;

        RenderedBuffer(DrawState state) { this.state = state; }

        /** drawState */
        public DrawState m_231198_() { return state; }
        /** release */
        public void m_231200_() {}
    }
}
