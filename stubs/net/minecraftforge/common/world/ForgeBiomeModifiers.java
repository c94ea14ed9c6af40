// Stand-in for Forge 47 (net.minecraftforge.common.world.ForgeBiomeModifiers): the forge:add_features and forge:add_spawns biome modifiers of the data packs, applied to the biomes they name when a server starts.
package net.minecraftforge.common.world;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.RegistryManager;

public final class ForgeBiomeModifiers {
    /**
     * Forge runs the biome modifiers again at each server start. Here, a second start in the same
     * process changes nothing.
     */
    private static boolean applied;

    /** Applies each data/<namespace>/forge/biome_modifier file; the biomes live as long as the process, so this happens at the first start. */
    public static synchronized void apply() {
        if (applied) return;
        applied = true;
        ForgeRegistry<Biome> biomes = RegistryManager.create(Registries.f_256952_);
        ForgeRegistry.readDataFiles("forge/biome_modifier", (id, json) -> {
            List<Holder<Biome>> targets = holders(biomes, json.get("biomes"));
            switch (json.get("type").getAsString()) {
                case "forge:add_features" -> {
                    GenerationStep.Decoration step = GenerationStep.Decoration.valueOf(json.get("step").getAsString().toUpperCase(Locale.ROOT));
                    for (Holder<PlacedFeature> feature : holders(RegistryManager.create(Registries.f_256988_), json.get("features")))
                        targets.forEach(biome -> biome.m_203334_().m_47536_().addFeature(step, feature));
                }
                case "forge:add_spawns" -> {
                    for (JsonElement element : list(json.get("spawners"))) {
                        JsonObject spawner = element.getAsJsonObject();
                        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(spawner.get("type").getAsString()));
                        if (type == null) throw new IllegalStateException("Unknown entity type in " + id + ": " + spawner.get("type"));
                        MobSpawnSettings.SpawnerData data = new MobSpawnSettings.SpawnerData(type, spawner.get("weight").getAsInt(),
                                spawner.get("minCount").getAsInt(), spawner.get("maxCount").getAsInt());
                        targets.forEach(biome -> biome.m_203334_().m_47518_().addSpawn(data));
                    }
                }
                // Forge 47 also defines other modifier types, such as forge:remove_features and
                // forge:remove_spawns, but here any type other than the two above throws.
                default -> throw new IllegalStateException("Unknown biome modifier type in " + id + ": " + json.get("type"));
            }
        });
    }

    /** The entries a modifier names: one id, a list of ids, or "#namespace:tag". */
    private static <T> List<Holder<T>> holders(ForgeRegistry<T> registry, JsonElement json) {
        List<Holder<T>> holders = new ArrayList<>();
        for (JsonElement element : list(json)) {
            String name = element.getAsString();
            if (name.startsWith("#")) registry.tagValues(TagKey.m_203882_(registry.getRegistryKey(), new ResourceLocation(name.substring(1)))).forEach(value -> holders.add(registry.wrapAsHolder(value)));
            else holders.add(registry.m_246971_(ResourceKey.m_135785_(registry.getRegistryKey(), new ResourceLocation(name))));
        }
        return holders;
    }

    private static List<JsonElement> list(JsonElement json) { return json.isJsonArray() ? json.getAsJsonArray().asList() : List.of(json); }
}
