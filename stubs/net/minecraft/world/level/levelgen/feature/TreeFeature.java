// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.levelgen.feature.TreeFeature): the feature of every vanilla tree; world generation is plain here, so it places nothing.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;

import net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration;

public class TreeFeature extends Feature<TreeConfiguration> {
    public TreeFeature(Codec<TreeConfiguration> codec) { super(codec); }

    /** place */
    @Override
    public boolean m_142674_(FeaturePlaceContext<TreeConfiguration> context) { return false; }
}
