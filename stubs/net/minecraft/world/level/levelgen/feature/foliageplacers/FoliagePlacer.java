// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.levelgen.feature.foliageplacers.FoliagePlacer): the crown of a tree, by radius and offset.
package net.minecraft.world.level.levelgen.feature.foliageplacers;

public abstract class FoliagePlacer {
    protected final int radius, offset;

    public FoliagePlacer(int radius, int offset) {
        this.radius = radius;
        this.offset = offset;
    }
}
