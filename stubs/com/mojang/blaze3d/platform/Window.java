// Stand-in for Mojang's blaze3d (com.mojang.blaze3d.platform.Window): the game window's size; no window is opened.
package com.mojang.blaze3d.platform;

public final class Window {
    private final int width, height, guiScale;

    public Window(int width, int height, int guiScale) { this.width = width; this.height = height; this.guiScale = guiScale; }

    /** getWindow: the native handle (no window is opened) */
    public long m_85439_() { return 0L; }
    /** getWidth */
    public int m_85441_() { return width; }
    /** getHeight */
    public int m_85442_() { return height; }
    /** getGuiScaledWidth */
    public int m_85445_() { return width / guiScale; }
    /** getGuiScaledHeight */
    public int m_85446_() { return height / guiScale; }
}
