// Stand-in for Forge 47's client loader and Minecraft's client loop: a single-player game with an integrated server, one tick and one frame at a time; nothing is shown.
package net.minecraftforge.fml.loading;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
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
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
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
import net.minecraftforge.registries.ForgeRegistries;

public final class ClientStart {
    private static final RenderLevelStageEvent.Stage[] STAGES = {RenderLevelStageEvent.Stage.AFTER_SKY,
        RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS, RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS,
        RenderLevelStageEvent.Stage.AFTER_PARTICLES};

    private ClientStart() {}

    /** The model layers and the entity and block entity renderers the mod registered. */
    private static final EntityRenderersEvent.RegisterLayerDefinitions layers = new EntityRenderersEvent.RegisterLayerDefinitions();
    private static final EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers();

    /** The client's mod events that Forge fires once: tints, client setup, entity renderers. */
    static void fireClientEvents(IEventBus modBus) {
        Minecraft minecraft = Minecraft.m_91087_();
        modBus.post(new RegisterColorHandlersEvent.Block(minecraft.m_91298_()));
        Launcher.postSetup(new FMLClientSetupEvent());
        modBus.post(layers);
        modBus.post(renderers);
    }

    /**
     * The resource load of each client start: the model bake with its atlas, begun anew. Every
     * block state, item and additional model is baked; no model files ship, so each bakes to the
     * missing model.
     */
    private static void loadResources(IEventBus modBus) {
        Minecraft minecraft = Minecraft.m_91087_();
        Map<ResourceLocation, BakedModel> models = minecraft.m_91304_().models;
        models.clear();
        minecraft.m_91289_().models.clear();
        Set<ResourceLocation> additional = new HashSet<>();
        modBus.post(new ModelEvent.RegisterAdditional(additional));
        BakedModel missing = minecraft.m_91304_().m_119409_();
        for (Block block : ForgeRegistries.BLOCKS)
            for (BlockState state : block.m_49965_().m_61056_()) models.put(BlockModelShaper.m_110889_(ForgeRegistries.BLOCKS.getKey(block), state), missing);
        for (ResourceLocation item : ForgeRegistries.ITEMS.getKeys()) models.put(new ModelResourceLocation(item, "inventory"), missing);
        for (ResourceLocation model : additional) models.put(model, missing);
        modBus.post(new TextureStitchEvent.Post(minecraft.m_91304_().m_119428_(TextureAtlas.f_118259_)));
        modBus.post(new ModelEvent.ModifyBakingResult(models));
        minecraft.m_91289_().models.putAll(minecraft.m_91304_().models);
        modBus.post(new ModelEvent.BakingCompleted(minecraft.m_91304_()));
        minecraft.m_167982_().build(renderers.blockEntityRenderers());
        minecraft.m_91290_().build(renderers.renderers(), new EntityRendererProvider.Context(layers.layers()));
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
        loadResources(Launcher.modBus());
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
                pace(minecraft);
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
        loadResources(Launcher.modBus());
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
                pace(minecraft);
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

    /** The player's inventory as last sent to the client, slot by slot. */
    private static final List<ItemStack> sentSlots = new ArrayList<>();
    private static int sentSelected;

    /** What the server sends its client: the level's changes, the player's place, abilities and changed inventory slots. */
    private static void sync(Minecraft minecraft, ServerPlayer host, boolean joining) {
        LocalPlayer player = minecraft.f_91074_;
        Inventory from = host.m_150109_(), to = player.m_150109_();
        if (joining) { sentSlots.clear(); sentSelected = -1; }
        for (int slot = 0; slot < from.m_6643_(); slot++) {
            if (sentSlots.size() <= slot) sentSlots.add(ItemStack.f_41583_);
            if (ItemStack.matches(from.m_8020_(slot), sentSlots.get(slot))) continue;
            sentSlots.set(slot, from.m_8020_(slot).m_41777_());
            to.m_6836_(slot, from.m_8020_(slot).m_41777_());
        }
        if (from.f_35977_ != sentSelected) to.f_35977_ = sentSelected = from.f_35977_;
        player.m_7678_(host.m_20185_(), host.m_20186_(), host.m_20189_(), host.m_146908_(), host.m_146909_());
        player.m_150110_().f_35937_ = host.m_150110_().f_35937_;
        player.m_150110_().mayfly = host.m_150110_().mayfly;
        player.m_150110_().invulnerable = host.m_150110_().invulnerable;
        minecraft.f_91073_.syncFrom((ServerLevel) host.m_9236_(), player, joining);
    }

    private static long nextFrame;

    /** Waits out the rest of the frame, so that no more frames run than the frame-rate limit allows. */
    private static void pace(Minecraft minecraft) {
        long now = System.nanoTime(), frame = 1_000_000_000L / Math.max(1, minecraft.f_91066_.m_232035_().m_231551_());
        nextFrame = Math.max(nextFrame + frame, now);
        try {
            if (nextFrame > now) Thread.sleep((nextFrame - now) / 1_000_000L, (int) ((nextFrame - now) % 1_000_000L));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * One frame: the render tick events around the level's stages, its entities and block
     * entities, and the gui; nothing is drawn.
     */
    private static void frame(Minecraft minecraft) {
        BufferBuilder.DRAWN.clear();
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.START, 0F));
        if (minecraft.f_91073_ != null && minecraft.f_91074_ != null) {
            Camera camera = new Camera();
            camera.setPosition(minecraft.f_91074_.m_20182_().m_82520_(0, minecraft.f_91074_.m_20192_(), 0));
            for (RenderLevelStageEvent.Stage stage : STAGES) {
                MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, new PoseStack(), camera));
                if (stage == RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS)
                    minecraft.f_91060_.renderEntities(minecraft.f_91073_, camera, 0F, new PoseStack(), minecraft.m_91269_().m_110104_());
            }
            if (!minecraft.f_91066_.f_92062_) {
                GuiGraphics graphics = new GuiGraphics(minecraft, minecraft.m_91269_().m_110104_());
                MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(minecraft.m_91268_(), graphics, 0F));
            }
        }
        if (minecraft.f_91080_ != null) minecraft.f_91080_.m_88315_(new GuiGraphics(minecraft, minecraft.m_91269_().m_110104_()), 0, 0, 0F);
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.END, 0F));
    }
}
