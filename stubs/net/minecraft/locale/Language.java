// Stand-in for Minecraft 1.20.1 (net.minecraft.locale.Language): the current translation table.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BiConsumer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public abstract class Language {
    private static final Pattern UNSUPPORTED_FORMAT = Pattern.compile("%(\\d+\\$)?[\\d.]*[df]");
    private static final Pattern LANG_FILE = Pattern.compile("assets/[^/]+/lang/en_us\\.json");
    private static volatile Language instance = loadDefault();

    protected Language() {}

    public static Language m_128107_() { return instance; }

    public static void m_128114_(Language language) { instance = language; }

    /** The text for key, or the key itself when it is unknown. */
    public String m_6834_(String key) { return key; }

    /** Reads a flat JSON object of key to text; %d and %f patterns become %s as the game does. */
    public static void loadFromJson(InputStream in, BiConsumer<String, String> output) {
        var json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : json.entrySet())
            output.accept(e.getKey(), UNSUPPORTED_FORMAT.matcher(e.getValue().getAsString()).replaceAll("%$1s"));
    }

    /** English from every assets/<namespace>/lang/en_us.json on the classpath. */
    private static Language loadDefault() {
        // Gathers en_us.json from every namespace beside the assets, pack.mcmeta and
        // META-INF/mods.toml markers and merges them, with later files in sorted name order
        // overwriting earlier keys; Minecraft itself reads only the minecraft namespace's file.
        Map<String, String> table = new HashMap<>();
        try {
            Set<String> files = new TreeSet<>();
            ClassLoader loader = Language.class.getClassLoader();
            for (String marker : new String[] {"assets", "pack.mcmeta", "META-INF/mods.toml"}) {
                for (Enumeration<URL> roots = loader.getResources(marker); roots.hasMoreElements(); )
                    collect(roots.nextElement(), marker, files);
            }
            for (String file : files) {
                for (Enumeration<URL> urls = loader.getResources(file); urls.hasMoreElements(); ) {
                    try (InputStream in = urls.nextElement().openStream()) {
                        loadFromJson(in, table::put);
                    }
                }
            }
        } catch (IOException e) {
            // An unreadable file fails class initialisation in this stub, and a JSON parse error
            // propagates as well, while Minecraft logs the error and keeps whatever strings it has
            // read.
            throw new UncheckedIOException("Could not load en_us language files", e);
        }
        return new Language() {
            @Override public String m_6834_(String key) { return table.getOrDefault(key, key); }
        };
    }

    /** Adds the resource names of the language files next to one classpath marker. */
    private static void collect(URL marker, String name, Set<String> files) throws IOException {
        if (marker.getProtocol().equals("jar")) {
            JarURLConnection connection = (JarURLConnection) marker.openConnection();
            connection.setUseCaches(false);
            try (JarFile jar = connection.getJarFile()) {
                for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                    String entry = e.nextElement().getName();
                    if (LANG_FILE.matcher(entry).matches()) files.add(entry);
                }
            }
        } else if (marker.getProtocol().equals("file")) {
            Path root;
            try {
                root = Path.of(marker.toURI());
            } catch (URISyntaxException e) {
                return;
            }
            for (int i = name.split("/").length; i > 0; i--) root = root.getParent();
            Path assets = root.resolve("assets");
            if (!Files.isDirectory(assets)) return;
            try (Stream<Path> namespaces = Files.list(assets)) {
                namespaces.filter(ns -> Files.isRegularFile(ns.resolve("lang/en_us.json")))
                        .forEach(ns -> files.add("assets/" + ns.getFileName() + "/lang/en_us.json"));
            }
        }
    }
}
