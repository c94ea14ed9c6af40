// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.levelgen.feature.foliageplacers.BlobFoliagePlacer): a rounded crown of some height.
package net.minecraft.world.level.levelgen.feature.foliageplacers;

public class BlobFoliagePlacer extends FoliagePlacer {
    protected final int height;

    public BlobFoliagePlacer(int radius, int offset, int height) {
        super(radius, offset);
        this.height = height;
    }

    @Override protected int foliageHeight() { return height; }
}
