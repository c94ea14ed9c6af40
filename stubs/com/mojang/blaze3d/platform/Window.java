// Stand-in for Mojang's blaze3d (com.mojang.blaze3d.platform.Window): the game window's size; no window is opened.
package com.mojang.blaze3d.platform;

public final class Window {
    private final int width, height, guiScale;

    public Window(int width, int height, int guiScale) { this.width = width; this.height = height; this.guiScale = guiScale; }

    /** getGuiScaledWidth */
    public int m_85445_() { return width / guiScale; }
    /** getGuiScaledHeight */
    public int m_85446_() { return height / guiScale; }
}
