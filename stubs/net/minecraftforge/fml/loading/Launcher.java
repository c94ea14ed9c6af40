// Stand-in for Forge 47's loader and the Minecraft server start: loads the mod named in mods.toml and runs a server for some ticks.
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.BusBuilder;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.lifecycle.ParallelDispatchEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.mixin.TransformingClassLoader;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.registries.RegistryManager;

public final class Launcher {
    /** Class folders of the stand-in, which are not scanned for mod classes. */
    private static final List<String> STAND_IN = List.of("net/minecraft/", "net/minecraftforge/", "com/mojang/", "me/jellysquid/");
    private static String modId;
    private static IEventBus modBus;
    private static final List<Class<?>> subscribers = new ArrayList<>();
    private static List<Class<?>> scanned = List.of();
    private static boolean clientLoaded;

    public static void main(String[] args) throws ReflectiveOperationException {
        if (!(Launcher.class.getClassLoader() instanceof TransformingClassLoader)) {
            // As Forge's launcher does, the game runs inside the loader that applies the mods' mixins.
            ClassLoader game = new TransformingClassLoader(Launcher.class.getClassLoader(), Arrays.asList(args).contains("--client"));
            Thread.currentThread().setContextClassLoader(game);
            Class.forName(Launcher.class.getName(), true, game).getMethod("main", String[].class).invoke(null, (Object) args);
            return;
        }
        int ticks = 100;
        boolean client = false, world = false;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--ticks") && i + 1 < args.length) ticks = Integer.parseInt(args[++i]);
            if (args[i].equals("--client")) client = true;
            if (args[i].equals("--world")) world = true;
        }
        if (client) {
            System.out.println("[launcher] the client ran " + (world ? ClientStart.play(0L, ticks) : ClientStart.run(ticks)) + " ticks");
            return;
        }
        load(Dist.DEDICATED_SERVER);
        MinecraftServer server = startServer(0L);
        int ran = 0;
        // Ticks follow one another with no wait between them, unlike the game's server, which
        // spaces its ticks to twenty a second.
        while (server.isRunning() && ran < ticks) {
            server.tick();
            ran++;
        }
        boolean halted = !server.isRunning();
        stopServer(server);
        System.out.println("[launcher] ran " + ran + " server ticks" + (halted ? " (the server was halted)" : ""));
    }

    /** Loads the mod once per process, as Forge does: construction, automatic subscribers, registration, common setup. */
    public static synchronized void load(Dist dist) {
        if (modId != null) return;
        FMLEnvironment.dist = dist;
        bootstrap();
        try {
            URL toml = Launcher.class.getClassLoader().getResource("META-INF/mods.toml");
            if (toml == null) throw new IllegalStateException("No META-INF/mods.toml on the class path");
            String text;
            try (InputStream in = toml.openStream()) { text = new String(in.readAllBytes(), StandardCharsets.UTF_8); }
            // Only the first modId in mods.toml is read, so a single mod loads here; Forge loads
            // every [[mods]] entry the file lists.
            Matcher id = Pattern.compile("modId\\s*=\\s*\"([a-z0-9_]+)\"").matcher(text);
            if (!id.find()) throw new IllegalStateException("mods.toml names no modId");
            modId = id.group(1);
            List<Class<?>> classes = scanned = modClasses(toml);
            Class<?> modClass = classes.stream()
                .filter(c -> c.isAnnotationPresent(Mod.class) && c.getAnnotation(Mod.class).value().equals(modId))
                .findFirst().orElseThrow(() -> new IllegalStateException("No @Mod(\"" + modId + "\") class"));
            modBus = BusBuilder.builder().build();
            FMLJavaModLoadingContext.set(new FMLJavaModLoadingContext(modBus));
            Object mod = modClass.getDeclaredConstructor().newInstance();
            ModList.get().add(new ModContainer(modId, mod));
            subscribe(dist);
            for (ForgeRegistry<?> registry : registrationOrder()) modBus.post(new RegisterEvent(registry));
            modBus.post(new net.minecraftforge.event.entity.EntityAttributeCreationEvent());
            modBus.post(new net.minecraftforge.event.entity.SpawnPlacementRegisterEvent());
            postSetup(new FMLCommonSetupEvent());
        } catch (ReflectiveOperationException | IOException e) {
            throw new IllegalStateException("Cannot load the mod", e);
        }
        System.out.println("[launcher] loaded " + modId + ": " + count(ForgeRegistries.BLOCKS) + " blocks, " + count(ForgeRegistries.ITEMS)
            + " items, " + count(ForgeRegistries.BLOCK_ENTITY_TYPES) + " block entity types, " + count(ForgeRegistries.FEATURES)
            + " features, " + subscribers.size() + " event subscriber classes");
    }

    /** Puts the @Mod.EventBusSubscriber classes of this side that are not on their bus yet on it. */
    private static void subscribe(Dist dist) {
        for (Class<?> c : scanned) {
            Mod.EventBusSubscriber subscriber = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (subscriber == null || !(subscriber.modid().isEmpty() || subscriber.modid().equals(modId))) continue;
            if (!Arrays.asList(subscriber.value()).contains(dist) || subscribers.contains(c)) continue;
            (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(c);
            subscribers.add(c);
        }
    }

    /**
     * Loads the mod as a client, once per process: when it was loaded as a server before, the
     * client's subscribers join; then the client's mod events are fired as Forge fires them at start.
     */
    public static synchronized void loadClient() {
        load(Dist.CLIENT);
        if (clientLoaded) return;
        clientLoaded = true;
        subscribe(Dist.CLIENT);
        ClientStart.fireClientEvents(modBus);
    }

    /** The mod's bus (after load). */
    public static IEventBus modBus() { return modBus; }
    public static String modId() { return modId; }
    public static List<Class<?>> subscribers() { return List.copyOf(subscribers); }

    /** Fires a mod-bus event and then runs the work its listeners queued. */
    public static void postSetup(Event event) {
        // Listeners run one after another on the calling thread and the queued work runs right
        // after; Forge dispatches these setup events to the mods in parallel on worker threads.
        modBus.post(event);
        if (event instanceof ParallelDispatchEvent setup) setup.runQueuedWork();
    }

    /** Starts a server with an overworld and one player standing at the origin, and fires the start events. */
    public static MinecraftServer startServer(long seed) {
        MinecraftServer server = new MinecraftServer(seed);
        ServerLevel overworld = server.m_129783_();
        net.minecraftforge.gametest.ForgeGameTestHooks.registerGametests(scanned);
        ServerPlayer player = new ServerPlayer(server, overworld, new GameProfile(UUID.nameUUIDFromBytes("Player".getBytes(StandardCharsets.UTF_8)), "Player"));
        player.m_6034_(0.5, 64, 0.5);
        overworld.m_8834_(player);
        server.m_6846_().add(player);
        // The player is already in the overworld when the start events fire, and no
        // ServerAboutToStartEvent comes first; with Forge in the game, ServerAboutToStartEvent
        // precedes these and players join only after the server has started.
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
        return server;
    }

    public static void stopServer(MinecraftServer server) {
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        server.m_6846_().removeAll();
        server.m_7570_(false);
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(server));
    }

    /** The game's own content exists before any mod loads. */
    private static void bootstrap() {
        for (String name : List.of("net.minecraft.world.level.block.Blocks", "net.minecraft.world.level.material.Fluids",
                "net.minecraft.world.item.Items", "net.minecraft.world.level.GameRules", "net.minecraft.tags.BlockTags",
                "net.minecraft.tags.ItemTags", "net.minecraft.tags.FluidTags", "net.minecraft.data.worldgen.features.TreeFeatures")) {
            try {
                Class.forName(name, true, Launcher.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Fluid types, blocks, fluids and items first, then every other registry, as Forge fires them. */
    private static List<ForgeRegistry<?>> registrationOrder() {
        List<ForgeRegistry<?>> order = new ArrayList<>();
        for (Object first : List.of(ForgeRegistries.FLUID_TYPES, ForgeRegistries.BLOCKS, ForgeRegistries.FLUIDS, ForgeRegistries.ITEMS)) order.add((ForgeRegistry<?>) first);
        for (ForgeRegistry<?> registry : RegistryManager.all()) if (!order.contains(registry)) order.add(registry);
        return order;
    }

    private static int count(net.minecraftforge.registries.IForgeRegistry<?> registry) {
        return (int) registry.getKeys().stream().filter(key -> key.m_135827_().equals(modId)).count();
    }

    /** Every class beside mods.toml (the mod's own, not the stand-in's, and no mixin), loaded without running its static code. */
    private static List<Class<?>> modClasses(URL toml) throws IOException {
        List<String> names = new ArrayList<>();
        if ("jar".equals(toml.getProtocol())) {
            try (JarFile jar = ((JarURLConnection) toml.openConnection()).getJarFile()) {
                jar.stream().map(e -> e.getName()).filter(n -> n.endsWith(".class")).forEach(names::add);
            }
        } else {
            try {
                Path root = Path.of(toml.toURI()).getParent().getParent();
                try (var files = Files.walk(root)) {
                    files.filter(p -> p.toString().endsWith(".class")).forEach(p -> names.add(root.relativize(p).toString().replace('\\', '/')));
                }
            } catch (java.net.URISyntaxException e) {
                throw new IOException(e);
            }
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) {
            String className = name.substring(0, name.length() - 6).replace('/', '.');
            if (STAND_IN.stream().anyMatch(name::startsWith) || name.endsWith("module-info.class") || TransformingClassLoader.isMixin(className)) continue;
            try {
                // Each class is loaded, though not initialised, to read its annotations, and one
                // that cannot link stops the load; Forge reads annotations from the class files
                // without loading the classes.
                classes.add(Class.forName(className, false, Launcher.class.getClassLoader()));
            } catch (ClassNotFoundException | LinkageError e) {
                throw new IllegalStateException("Cannot load mod class " + name, e);
            }
        }
        return classes;
    }
}
