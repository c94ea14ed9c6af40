// Stand-in for Minecraft 1.20.1 (net.minecraft.client.renderer.GameRenderer): draws each frame from the main camera; nothing is drawn here.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class GameRenderer {
    private final Camera camera = new Camera();

    /** getMainCamera */
    public Camera m_109153_() { return camera; }
}
