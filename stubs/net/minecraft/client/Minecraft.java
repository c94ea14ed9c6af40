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
    /** gameDirectory: the working directory */
    public final java.io.File f_91069_ = new java.io.File(".");
    /** levelRenderer */
    public final net.minecraft.client.renderer.LevelRenderer f_91060_ = new net.minecraft.client.renderer.LevelRenderer();
    /** gameRenderer */
    public final net.minecraft.client.renderer.GameRenderer f_91063_ = new net.minecraft.client.renderer.GameRenderer();
    /** gameMode: set while a player plays */
    public net.minecraft.client.multiplayer.MultiPlayerGameMode f_91072_;
    private final com.mojang.blaze3d.pipeline.RenderTarget mainRenderTarget = new com.mojang.blaze3d.pipeline.RenderTarget(854, 480);
    private final net.minecraft.client.renderer.RenderBuffers renderBuffers = new net.minecraft.client.renderer.RenderBuffers();
    private final net.minecraft.client.renderer.entity.EntityRenderDispatcher entityRenderDispatcher = new net.minecraft.client.renderer.entity.EntityRenderDispatcher();
    private final net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher blockEntityRenderDispatcher = new net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher();
    private final net.minecraft.client.renderer.entity.ItemRenderer itemRenderer = new net.minecraft.client.renderer.entity.ItemRenderer();
    private final java.util.Queue<Runnable> tasks = new java.util.concurrent.ConcurrentLinkedQueue<>();
    private boolean running = true;

    /** getMainRenderTarget */
    public com.mojang.blaze3d.pipeline.RenderTarget m_91385_() { return mainRenderTarget; }
    /** getOverlay: no loading overlay is ever shown */
    public Object m_91265_() { return null; }
    /** renderBuffers */
    public net.minecraft.client.renderer.RenderBuffers m_91269_() { return renderBuffers; }
    /** getEntityRenderDispatcher */
    public net.minecraft.client.renderer.entity.EntityRenderDispatcher m_91290_() { return entityRenderDispatcher; }
    /** getBlockEntityRenderDispatcher */
    public net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher m_167982_() { return blockEntityRenderDispatcher; }
    /** getItemRenderer */
    public net.minecraft.client.renderer.entity.ItemRenderer m_91291_() { return itemRenderer; }
    /** getConnection: the client is connected while its player plays */
    public net.minecraft.client.multiplayer.ClientPacketListener m_91403_() { return f_91074_ == null ? null : f_91074_.f_108617_; }
    /** getTextureAtlas */
    public java.util.function.Function<net.minecraft.resources.ResourceLocation, net.minecraft.client.renderer.texture.TextureAtlasSprite> m_91258_(net.minecraft.resources.ResourceLocation atlas) {
        return m_91304_().m_119428_(atlas)::m_118316_;
    }
    /** Runs the task on the client thread at its next tick. */
    public void execute(Runnable task) { tasks.add(task); }
    /** Runs the queued client tasks; as in the game, a task that fails is logged and the client goes on. */
    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            try {
                task.run();
            } catch (RuntimeException e) {
                System.err.println("Error executing task on Client: " + e);
                e.printStackTrace();
            }
        }
    }
    /** stop */
    public void m_91395_() { running = false; }
    public boolean isRunning() { return running; }
    /** A new game starts running. */
    public void startRunning() { running = true; }
}
