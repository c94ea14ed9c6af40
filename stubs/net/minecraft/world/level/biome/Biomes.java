// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.biome.Biomes): the vanilla biome keys the mod names, and the biomes the stand-in knows.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.RegistryManager;

public final class Biomes {
    /**
     * Vanilla's Biomes only creates these keys and takes the biome values from data, while this
     * stub also builds and registers a Biome with fixed numbers for each key.
     */
    public static final ResourceKey<Biome> PLAINS = register("plains", new Biome(0.8F, true, 0x3F76E4));
    /** BAMBOO_JUNGLE */
    public static final ResourceKey<Biome> f_48197_ = register("bamboo_jungle", new Biome(0.95F, true, 0x3F76E4));
    /** SWAMP */
    public static final ResourceKey<Biome> f_48207_ = register("swamp", new Biome(0.8F, true, 0x617B64));
    /** RIVER */
    public static final ResourceKey<Biome> f_48208_ = register("river", new Biome(0.5F, true, 0x3F76E4));
    /** BEACH */
    public static final ResourceKey<Biome> f_48174_ = register("ocean", new Biome(0.5F, true, 0x3F76E4));

    public static final ResourceKey<Biome> FOREST = register("forest", new Biome(0.7F, true, 0x3F76E4));
    public static final ResourceKey<Biome> FLOWER_FOREST = register("flower_forest", new Biome(0.7F, true, 0x3F76E4));
    public static final ResourceKey<Biome> BIRCH_FOREST = register("birch_forest", new Biome(0.6F, true, 0x3F76E4));
    public static final ResourceKey<Biome> JUNGLE = register("jungle", new Biome(0.95F, true, 0x3F76E4));
    public static final ResourceKey<Biome> SPARSE_JUNGLE = register("sparse_jungle", new Biome(0.95F, true, 0x3F76E4));
    public static final ResourceKey<Biome> MEADOW = register("meadow", new Biome(0.5F, true, 0x0E4ECF));
    public static final ResourceKey<Biome> SAVANNA = register("savanna", new Biome(2.0F, false, 0x3F76E4));

    static {
        // The other vanilla biomes the mod's habitats name.
        register("sunflower_plains", new Biome(0.8F, true, 0x3F76E4));
        register("old_growth_birch_forest", new Biome(0.6F, true, 0x3F76E4));
        register("dark_forest", new Biome(0.7F, true, 0x3F76E4));
        register("cherry_grove", new Biome(0.5F, true, 0x5DB7EF));
        register("mangrove_swamp", new Biome(0.8F, true, 0x3A7A6A));
        register("desert", new Biome(2.0F, false, 0x3F76E4));
        register("snowy_plains", new Biome(0.0F, true, 0x3F76E4));
        // Vanilla's own bamboo grows in the bamboo jungle; the stand-in names its placed feature by
        // id, as the game's data pack that defines it does not ship here.
        holder(f_48197_).m_203334_().m_47536_().addFeature(GenerationStep.Decoration.VEGETAL_DECORATION,
                RegistryManager.create(Registries.f_256988_).reference(ResourceKey.m_135785_(Registries.f_256988_, new ResourceLocation("bamboo"))));
    }

    private static ResourceKey<Biome> register(String name, Biome biome) {
        ResourceKey<Biome> key = ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation(name));
        RegistryManager.create(Registries.f_256952_).register(key.m_135782_(), biome);
        return key;
    }

    /**
     * Vanilla's Biomes has no such lookup.
     */
    public static Holder<Biome> holder(ResourceKey<Biome> key) {
        ForgeRegistry<Biome> registry = RegistryManager.create(Registries.f_256952_);
        return registry.m_246971_(key);
    }
}
