// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.levelgen.feature.Feature): something world generation places.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

public abstract class Feature<FC extends FeatureConfiguration> {
    /** TREE */
    public static final Feature<TreeConfiguration> f_65760_ = register("tree", new TreeFeature(TreeConfiguration.CODEC));

    private final Codec<FC> codec;

    public Feature(Codec<FC> codec) { this.codec = codec; }

    /** The codec of the feature's settings. */
    public Codec<FC> codec() { return codec; }

    /** place */
    public abstract boolean m_142674_(FeaturePlaceContext<FC> context);

    private static <C extends FeatureConfiguration, F extends Feature<C>> F register(String id, F feature) {
        ((ForgeRegistry<Feature<?>>) ForgeRegistries.FEATURES).register(new ResourceLocation(id), feature);
        return feature;
    }
}
