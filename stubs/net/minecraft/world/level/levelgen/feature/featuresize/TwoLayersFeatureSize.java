// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.levelgen.feature.featuresize.TwoLayersFeatureSize): free space in a lower and an upper layer.
package net.minecraft.world.level.levelgen.feature.featuresize;

public class TwoLayersFeatureSize extends FeatureSize {
    protected final int limit, lowerSize, upperSize;

    public TwoLayersFeatureSize(int limit, int lowerSize, int upperSize) {
        this.limit = limit;
        this.lowerSize = lowerSize;
        this.upperSize = upperSize;
    }
}
