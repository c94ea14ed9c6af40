// Stand-in for Minecraft 1.20.1 (net.minecraft.resources.RegistryDataLoader): reads the data packs' world generation entries into the game's registries when a server starts.
package net.minecraft.resources;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.RegistryManager;

public final class RegistryDataLoader {
    private static boolean loaded;

    /**
     * The game's own biomes, then data/<namespace>/worldgen/configured_feature and the placed features
     * that name them. The registries live as long as the process, so they are filled at the first start.
     */
    public static synchronized void load() {
        if (loaded) return;
        loaded = true;
        try {
            Class.forName("net.minecraft.world.level.biome.Biomes", true, RegistryDataLoader.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ForgeRegistry<ConfiguredFeature<?, ?>> configured = RegistryManager.create(Registries.f_256911_);
        ForgeRegistry.readDataFiles("worldgen/configured_feature", (id, json) -> configured.register(id, configured(id, json)));
        ForgeRegistry<PlacedFeature> placed = RegistryManager.create(Registries.f_256988_);
        ForgeRegistry.readDataFiles("worldgen/placed_feature", (id, json) -> {
            if (!json.getAsJsonArray("placement").isEmpty()) throw new IllegalStateException("The stand-in has no placement modifiers, named in " + id);
            placed.register(id, new PlacedFeature(configured.m_246971_(ResourceKey.m_135785_(Registries.f_256911_, new ResourceLocation(json.get("feature").getAsString())))));
        });
    }

    /** A configured feature: its registered feature, with the settings its codec reads. */
    private static ConfiguredFeature<?, ?> configured(ResourceLocation id, JsonObject json) {
        Feature<?> feature = ForgeRegistries.FEATURES.getValue(new ResourceLocation(json.get("type").getAsString()));
        if (feature == null) throw new IllegalStateException("Unknown feature type in " + id + ": " + json.get("type"));
        return configured(feature, json.get("config"));
    }

    private static <FC extends FeatureConfiguration> ConfiguredFeature<FC, Feature<FC>> configured(Feature<FC> feature, JsonElement config) {
        return new ConfiguredFeature<>(feature, feature.codec().decode(config));
    }
}
