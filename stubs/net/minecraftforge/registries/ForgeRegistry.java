// Stand-in for Forge 47 (net.minecraftforge.registries.ForgeRegistry): one registry, seen both as Forge's and as the game's.
package net.minecraftforge.registries;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.function.BiConsumer;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/**
 * Implements the game's Registry interface itself, where Forge keeps the game's view in a separate
 * wrapper; it also keeps no numeric ids and is never frozen, so values can be registered at any
 * time.
 */
public class ForgeRegistry<V> implements IForgeRegistry<V>, Registry<V> {
    private final ResourceKey<Registry<V>> key;
    private final Map<ResourceLocation, V> byId = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> byValue = new IdentityHashMap<>();
    private final Map<ResourceLocation, Holder.Reference<V>> holders = new HashMap<>();
    /** Tag entries as written: value ids and "#tag" references. */
    private final Map<ResourceLocation, Set<String>> tagEntries = new HashMap<>();
    private final Map<ResourceLocation, Set<ResourceLocation>> resolvedTags = new HashMap<>();
    private boolean tagFilesLoaded;
    private final List<BiConsumer<ResourceLocation, V>> onAdd = new ArrayList<>();

    public ForgeRegistry(ResourceKey<Registry<V>> key) { this.key = key; }

    /** Runs for every value added from now on (Forge's add callback). */
    public void onAdd(BiConsumer<ResourceLocation, V> callback) { onAdd.add(callback); }

    @Override public ResourceKey<Registry<V>> getRegistryKey() { return key; }
    @Override public ResourceLocation getRegistryName() { return key.m_135782_(); }
    @Override public void register(String name, V value) { register(new ResourceLocation(name), value); }

    @Override
    public synchronized void register(ResourceLocation id, V value) {
        if (byId.containsKey(id)) throw new IllegalArgumentException("Duplicate registration " + id + " in " + getRegistryName());
        if (byValue.containsKey(value)) throw new IllegalArgumentException("Value registered twice: " + id + " in " + getRegistryName());
        byId.put(id, value);
        byValue.put(value, id);
        for (BiConsumer<ResourceLocation, V> callback : onAdd) callback.accept(id, value);
    }

    @Override public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }
    @Override public boolean containsValue(V value) { return byValue.containsKey(value); }
    @Override public V getValue(ResourceLocation id) { return byId.get(id); }
    @Override public ResourceLocation getKey(V value) { return byValue.get(value); }
    @Override public Set<ResourceLocation> getKeys() { return Collections.unmodifiableSet(byId.keySet()); }
    @Override public Collection<V> getValues() { return Collections.unmodifiableCollection(byId.values()); }
    @Override public boolean isEmpty() { return byId.isEmpty(); }
    @Override public Iterator<V> iterator() { return getValues().iterator(); }

    @Override
    public Set<Map.Entry<ResourceKey<V>, V>> getEntries() {
        Set<Map.Entry<ResourceKey<V>, V>> entries = new LinkedHashSet<>();
        byId.forEach((id, value) -> entries.add(Map.entry(ResourceKey.m_135785_(key, id), value)));
        return entries;
    }

    // The game's view.
    @Override public ResourceKey<? extends Registry<V>> key() { return key; }
    @Override public ResourceLocation m_7981_(V value) { return getKey(value); }
    @Override public V m_7745_(ResourceLocation id) { return getValue(id); }
    @Override public V get(ResourceKey<V> k) { return k == null ? null : getValue(k.m_135782_()); }
    @Override public boolean m_7804_(ResourceLocation id) { return containsKey(id); }
    @Override public Set<ResourceLocation> m_6566_() { return getKeys(); }
    @Override public Set<Map.Entry<ResourceKey<V>, V>> m_6579_() { return getEntries(); }

    @Override
    public Set<ResourceKey<V>> m_214010_() {
        Set<ResourceKey<V>> keys = new LinkedHashSet<>();
        for (ResourceLocation id : byId.keySet()) keys.add(ResourceKey.m_135785_(key, id));
        return keys;
    }

    @Override public V m_123013_(ResourceKey<V> k) {
        V value = get(k);
        if (value == null) throw new IllegalStateException("Missing key in " + key + ": " + k);
        return value;
    }

    @Override
    public Holder.Reference<V> m_246971_(ResourceKey<V> k) {
        m_123013_(k);
        return reference(k);
    }

    /** The reference to a key, whether or not a value is registered under it yet (as data-pack entries name each other). */
    public synchronized Holder.Reference<V> reference(ResourceKey<V> k) {
        return holders.computeIfAbsent(k.m_135782_(), id -> new Holder.Reference<>(this, k));
    }

    @Override public Stream<Holder.Reference<V>> m_203611_() { return m_214010_().stream().map(this::m_246971_); }

    @Override
    public HolderGetter<V> m_255303_() {
        return k -> Optional.ofNullable(get(k)).map(value -> m_246971_(k));
    }

    @Override
    public Holder<V> wrapAsHolder(V value) {
        ResourceLocation id = getKey(value);
        return id == null ? Holder.direct(value) : m_246971_(ResourceKey.m_135785_(key, id));
    }

    // Tags: sets of values named by id, given by the stand-in's defaults and by tag files on the class path.

    /** Adds entries (value ids, or "#namespace:tag" for nested tags) to a tag. */
    public synchronized void defineTag(TagKey<V> tag, String... entries) {
        tagEntries.computeIfAbsent(tag.location(), k -> new LinkedHashSet<>()).addAll(Arrays.asList(entries));
        resolvedTags.clear();
    }

    @Override
    public boolean isIn(TagKey<V> tag, V value) {
        ResourceLocation id = getKey(value);
        return id != null && tagIds(tag.location()).contains(id);
    }

    /** Every value in the tag, in registration order. */
    public List<V> tagValues(TagKey<V> tag) {
        Set<ResourceLocation> ids = tagIds(tag.location());
        List<V> values = new ArrayList<>();
        byId.forEach((id, value) -> { if (ids.contains(id)) values.add(value); });
        return values;
    }

    /**
     * Tag files are read once, at the first tag query, from class path directories only, skipping
     * jars, instead of from data packs as the game loads them; files added after that first query
     * are never read.
     */
    private synchronized Set<ResourceLocation> tagIds(ResourceLocation tag) {
        if (!tagFilesLoaded) {
            tagFilesLoaded = true;
            loadTagFiles();
        }
        Set<ResourceLocation> ids = resolvedTags.get(tag);
        if (ids == null) {
            ids = new HashSet<>();
            resolve(tag, ids, new HashSet<>());
            resolvedTags.put(tag, ids);
        }
        return ids;
    }

    private void resolve(ResourceLocation tag, Set<ResourceLocation> into, Set<ResourceLocation> seen) {
        if (!seen.add(tag)) return;
        for (String entry : tagEntries.getOrDefault(tag, Set.of())) {
            if (entry.startsWith("#")) resolve(new ResourceLocation(entry.substring(1)), into, seen);
            else into.add(new ResourceLocation(entry));
        }
    }

    private String tagFolder() {
        String path = getRegistryName().m_135815_();
        return switch (path) {
            case "block", "item", "fluid", "entity_type", "game_event" -> path + "s";
            default -> path;
        };
    }

    private void loadTagFiles() { readDataFiles("tags/" + tagFolder(), this::readTag); }

    /** Reads each data/<namespace>/<folder>/<path>.json, as the id <namespace>:<path>, from every class path root that has a data folder. */
    public static void readDataFiles(String folderName, BiConsumer<ResourceLocation, JsonObject> reader) {
        try {
            Enumeration<URL> roots = ForgeRegistry.class.getClassLoader().getResources("data");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if (!"file".equals(root.getProtocol())) continue;
                java.nio.file.Path data = java.nio.file.Path.of(root.toURI());
                try (var namespaces = java.nio.file.Files.list(data)) {
                    for (java.nio.file.Path ns : (Iterable<java.nio.file.Path>) namespaces::iterator) {
                        java.nio.file.Path folder = ns.resolve(folderName);
                        if (!java.nio.file.Files.isDirectory(folder)) continue;
                        try (var files = java.nio.file.Files.walk(folder)) {
                            for (java.nio.file.Path file : (Iterable<java.nio.file.Path>) files::iterator) {
                                String name = folder.relativize(file).toString().replace('\\', '/');
                                if (!name.endsWith(".json")) continue;
                                ResourceLocation id = new ResourceLocation(ns.getFileName().toString(), name.substring(0, name.length() - 5));
                                try (InputStream in = java.nio.file.Files.newInputStream(file)) {
                                    reader.accept(id, JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("Cannot read the data files in " + folderName, e);
        }
    }

    private void readTag(ResourceLocation tag, JsonObject json) {
        Set<String> entries = tagEntries.computeIfAbsent(tag, k -> new LinkedHashSet<>());
        if (json.has("replace") && json.get("replace").getAsBoolean()) entries.clear();
        for (JsonElement value : json.getAsJsonArray("values")) {
            entries.add(value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString());
        }
    }

    @Override public String toString() { return "Registry[" + getRegistryName() + "]"; }
}
