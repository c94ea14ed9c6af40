// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.levelgen.feature.Feature): something world generation places.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;

import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

public abstract class Feature<FC extends FeatureConfiguration> {
    /** TREE: world generation places nothing here */
    public static final Feature<net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration> f_65760_ = new Feature<>(null) {
        @Override public boolean m_142674_(FeaturePlaceContext<net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration> context) { return false; }
    };
    private final Codec<FC> codec;

    public Feature(Codec<FC> codec) { this.codec = codec; }

    /** place */
    public abstract boolean m_142674_(FeaturePlaceContext<FC> context);
}
