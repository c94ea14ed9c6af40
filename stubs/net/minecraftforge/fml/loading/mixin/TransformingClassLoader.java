// Stand-in for ModLauncher's TransformingClassLoader, through which Forge 47 loads Minecraft, Forge and the mods: each of their classes is handed to the Mixin transformer before it is defined.
package net.minecraftforge.fml.loading.mixin;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.Manifest;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.Config;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * The game's classes are those of the class folders (the stand-in, the mods and, in a test run, the tests
 * with the other mods' APIs they play); the libraries in jars come from the parent loader. The launcher starts
 * the game through this loader, and a test run makes it the system class loader
 * ({@code -Djava.system.class.loader}), which starts as a client, where the client mixins apply too.
 */
public final class TransformingClassLoader extends ClassLoader {
    static { ClassLoader.registerAsParallelCapable(); }

    private static final String OWN = TransformingClassLoader.class.getPackageName() + ".";
    private static IMixinTransformer transformer;
    private static final List<String> mixinPackages = new ArrayList<>();
    private final boolean client;

    public TransformingClassLoader(ClassLoader parent) { this(parent, true); }

    public TransformingClassLoader(ClassLoader parent, boolean client) {
        super(parent);
        this.client = client;
    }

    /** Whether the class is one of the mixins, which the game never loads as a class. */
    public static boolean isMixin(String className) { return mixinPackages.stream().anyMatch(className::startsWith); }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) {
                URL url = name.startsWith(OWN) ? null : getParent().getResource(name.replace('.', '/') + ".class");
                if (url == null || !"file".equals(url.getProtocol())) return super.loadClass(name, resolve);
                byte[] bytes = transformer().transformClassBytes(name, name, read(url));
                loaded = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) resolveClass(loaded);
            return loaded;
        }
    }

    static byte[] read(URL url) {
        try (InputStream in = url.openStream()) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Starts Mixin once, as Forge does before the game's first class: the service, the side, the configs the
     * mods' manifests name (MixinConfigs), then the default phase, where the configs are selected.
     */
    private synchronized IMixinTransformer transformer() {
        if (transformer != null) return transformer;
        LauncherMixinService.loader = this;
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(client ? MixinEnvironment.Side.CLIENT : MixinEnvironment.Side.SERVER);
        try {
            for (URL url : Collections.list(getParent().getResources("META-INF/MANIFEST.MF"))) {
                String configs;
                try (InputStream in = url.openStream()) { configs = new Manifest(in).getMainAttributes().getValue("MixinConfigs"); }
                if (configs != null) for (String config : configs.split(",")) Mixins.addConfiguration(config.strip());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (Config config : Mixins.getConfigs()) mixinPackages.add(config.getConfig().getMixinPackage());
        transformer = LauncherMixinService.startDefaultPhase();
        return transformer;
    }
}
