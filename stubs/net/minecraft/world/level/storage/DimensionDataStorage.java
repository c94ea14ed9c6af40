// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.storage.DimensionDataStorage): a level's saved data by name; its files are kept in memory.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Map<String, CompoundTag> files = new HashMap<>();

    /** computeIfAbsent: the data kept under the name, read from its file, or new data made when there is none */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        return (T) cache.computeIfAbsent(name, key -> files.containsKey(key) ? load.apply(files.get(key)) : create.get());
    }

    /** save: writes each changed data to its file */
    public void save() {
        cache.forEach((name, data) -> {
            if (data.isDirty()) files.put(name, data.m_7176_(new CompoundTag()));
            data.setDirty(false);
        });
    }

    /** Drops the loaded data, as closing the level does; it is read back from its file when next asked for. */
    public void close() { cache.clear(); }
}
