// Stand-in for Minecraft 1.20.1 (net.minecraft.client.Minecraft): the client: its player, level, open screen and renderers; no window is opened and nothing is drawn.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.server.MinecraftServer;

public class Minecraft {
    private static Minecraft instance;

    /** player */
    public LocalPlayer f_91074_;
    /** level */
    public ClientLevel f_91073_;
    /** screen */
    public Screen f_91080_;
    /** options */
    public final Options f_91066_ = new Options();
    /** font */
    public final Font f_91062_ = new Font();
    /** The integrated server this client plays on (single player), or null. */
    public MinecraftServer singleplayerServer;
    private final Window window = new Window(854, 480, 2);
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final BlockColors blockColors = new BlockColors();

    public Minecraft() { instance = this; }

    /** getInstance */
    public static synchronized Minecraft m_91087_() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    /** setScreen: the new screen is laid out for the window's gui size */
    public void m_91152_(Screen screen) {
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, window.m_85445_(), window.m_85446_());
    }

    /** getSingleplayerServer */
    public MinecraftServer m_91092_() { return singleplayerServer; }
    private final net.minecraft.client.resources.model.ModelManager modelManager = new net.minecraft.client.resources.model.ModelManager();

    /** getModelManager */
    public net.minecraft.client.resources.model.ModelManager m_91304_() { return modelManager; }
    /** getBlockRenderer */
    public BlockRenderDispatcher m_91289_() { return blockRenderer; }
    /** getBlockColors */
    public BlockColors m_91298_() { return blockColors; }
    private final net.minecraft.server.packs.resources.ResourceManager resourceManager = new net.minecraft.server.packs.resources.ResourceManager();
    /** getResourceManager */
    public net.minecraft.server.packs.resources.ResourceManager m_91098_() { return resourceManager; }
    /** getWindow */
    public Window m_91268_() { return window; }
}
