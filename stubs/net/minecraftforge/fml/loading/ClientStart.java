// Stand-in for Forge 47's client loader and Minecraft's client loop: a single-player game with an integrated server, one tick and one frame at a time; nothing is drawn.
package net.minecraftforge.fml.loading;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.TextureStitchEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

public final class ClientStart {
    private static final RenderLevelStageEvent.Stage[] STAGES = {RenderLevelStageEvent.Stage.AFTER_SKY,
        RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS, RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS,
        RenderLevelStageEvent.Stage.AFTER_PARTICLES};

    private ClientStart() {}

    /** The client's mod events in Forge's order: tints, client setup, the model bake with its atlas, entity renderers. */
    static void fireClientEvents(IEventBus modBus) {
        Minecraft minecraft = Minecraft.m_91087_();
        modBus.post(new RegisterColorHandlersEvent.Block(minecraft.m_91298_()));
        Launcher.postSetup(new FMLClientSetupEvent());
        modBus.post(new ModelEvent.RegisterAdditional(new HashSet<>()));
        modBus.post(new TextureStitchEvent.Post(minecraft.m_91304_().m_119428_(TextureAtlas.f_118259_)));
        modBus.post(new ModelEvent.ModifyBakingResult(minecraft.m_91304_().models));
        minecraft.m_91289_().models.putAll(minecraft.m_91304_().models);
        modBus.post(new ModelEvent.BakingCompleted(minecraft.m_91304_()));
        modBus.post(new EntityRenderersEvent.RegisterLayerDefinitions());
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
    }

    /**
     * Starts the client: the mod loads as a client and the title screen shows; each step is one
     * client tick and one frame, until the client stops or maxTicks have run. Returns the number
     * of client ticks run.
     */
    public static int run(int maxTicks) {
        Dist before = FMLEnvironment.dist;
        Launcher.loadClient();
        FMLEnvironment.dist = Dist.CLIENT;
        Minecraft minecraft = Minecraft.m_91087_();
        int ticks = 0;
        try {
            minecraft.startRunning();
            minecraft.m_91152_(new TitleScreen());
            while (minecraft.isRunning() && ticks < maxTicks) {
                MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
                minecraft.runTasks();
                MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
                ticks++;
                frame(minecraft);
            }
        } finally {
            minecraft.f_91080_ = null;
            FMLEnvironment.dist = before;
        }
        return ticks;
    }

    /**
     * Plays a single-player game (the game's quick play): the mod loads as a client, the
     * integrated server starts with the player, and the client joins it. Each step is one server
     * tick, one client tick and one frame, until the client or the server stops or maxTicks have
     * run; then the server stops. Returns the number of client ticks run.
     */
    public static int play(long seed, int maxTicks) {
        Dist before = FMLEnvironment.dist;
        Launcher.loadClient();
        FMLEnvironment.dist = Dist.CLIENT;
        Minecraft minecraft = Minecraft.m_91087_();
        MinecraftServer server = Launcher.startServer(seed);
        int ticks = 0;
        try {
            ServerPlayer host = server.m_6846_().m_11314_().get(0);
            ClientLevel level = new ClientLevel(host.m_9236_().m_46472_(), seed);
            LocalPlayer player = new LocalPlayer(level, new GameProfile(UUID.nameUUIDFromBytes("Player".getBytes(StandardCharsets.UTF_8)), "Player"));
            minecraft.singleplayerServer = server;
            minecraft.f_91073_ = level;
            minecraft.f_91074_ = player;
            minecraft.f_91072_ = new MultiPlayerGameMode(player);
            minecraft.f_91080_ = null;
            minecraft.startRunning();
            sync(minecraft, host, true);
            while (minecraft.isRunning() && server.isRunning() && ticks < maxTicks) {
                server.tick();
                if (!server.isRunning()) break;
                MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
                minecraft.runTasks();
                sync(minecraft, host, false);
                MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
                ticks++;
                frame(minecraft);
            }
        } finally {
            Launcher.stopServer(server);
            minecraft.f_91080_ = null;
            minecraft.f_91074_ = null;
            minecraft.f_91073_ = null;
            minecraft.f_91072_ = null;
            minecraft.singleplayerServer = null;
            FMLEnvironment.dist = before;
        }
        return ticks;
    }

    /** What the server sends its client: the level's changes, the player's place and abilities. */
    private static void sync(Minecraft minecraft, ServerPlayer host, boolean joining) {
        LocalPlayer player = minecraft.f_91074_;
        player.m_7678_(host.m_20185_(), host.m_20186_(), host.m_20189_(), host.m_146908_(), host.m_146909_());
        player.m_150110_().f_35937_ = host.m_150110_().f_35937_;
        player.m_150110_().mayfly = host.m_150110_().mayfly;
        player.m_150110_().invulnerable = host.m_150110_().invulnerable;
        minecraft.f_91073_.syncFrom((ServerLevel) host.m_9236_(), player, joining);
    }

    /** One frame: the render tick events around the level's stages and the gui; nothing is drawn. */
    private static void frame(Minecraft minecraft) {
        BufferBuilder.DRAWN.clear();
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.START, 0F));
        if (minecraft.f_91073_ != null && minecraft.f_91074_ != null) {
            Camera camera = new Camera();
            camera.setPosition(minecraft.f_91074_.m_20182_().m_82520_(0, minecraft.f_91074_.m_20192_(), 0));
            for (RenderLevelStageEvent.Stage stage : STAGES) MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, new PoseStack(), camera));
            if (!minecraft.f_91066_.f_92062_) {
                GuiGraphics graphics = new GuiGraphics(minecraft, minecraft.m_91269_().m_110104_());
                MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(minecraft.m_91268_(), graphics, 0F));
            }
        }
        if (minecraft.f_91080_ != null) minecraft.f_91080_.m_88315_(new GuiGraphics(minecraft, minecraft.m_91269_().m_110104_()), 0, 0, 0F);
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.END, 0F));
    }
}
