// Stand-in for Mojang's blaze3d (com.mojang.blaze3d.platform.NativeImage): an image in memory.
package com.mojang.blaze3d.platform;

public class NativeImage implements AutoCloseable {
    private final int width, height;
    private final int[] pixels;

    public NativeImage(int width, int height, boolean clear) {
        this.width = width; this.height = height; this.pixels = new int[width * height];
    }

    /** writeToFile: nothing is drawn, so no picture is written */
    public void m_85066_(java.nio.file.Path path) {}
    @Override public void close() {}
}
