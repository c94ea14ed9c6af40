// Stand-in for Forge 47 (net.minecraftforge.fml.ModList): the loaded mods; here only the mods the launcher loaded.
package net.minecraftforge.fml;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    public static ModList get() { return INSTANCE; }
    public boolean isLoaded(String modId) { return mods.containsKey(modId); }
    public java.util.Set<String> modIds() { return mods.keySet(); }
    public Optional<? extends ModContainer> getModContainerById(String modId) { return Optional.ofNullable(mods.get(modId)); }
    /** Called by the loader for each mod it constructs. */
    public void add(ModContainer container) { mods.put(container.getModId(), container); }
}
