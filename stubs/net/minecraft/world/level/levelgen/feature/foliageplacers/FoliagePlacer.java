// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.levelgen.feature.foliageplacers.FoliagePlacer): the crown of a tree, by radius and offset.
package net.minecraft.world.level.levelgen.feature.foliageplacers;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;

public abstract class FoliagePlacer {
    protected final int radius, offset;

    public FoliagePlacer(int radius, int offset) {
        this.radius = radius;
        this.offset = offset;
    }

    /** How many layers below the top layer the crown reaches. */
    protected abstract int foliageHeight();

    /**
     * The leaf positions of a plain crown around a trunk whose top log (of its north-west column) is at top and whose
     * trunk is width blocks wide: layers of the radius, one block narrower at and above the top log, corners kept at random.
     */
    public List<BlockPos> crown(RandomSource random, BlockPos top, int width) {
        List<BlockPos> crown = new ArrayList<>();
        for (int y = offset - foliageHeight(); y <= offset; y++) {
            int r = y >= -1 ? Math.max(1, radius - 1) : radius, last = r + width - 1;
            for (int x = -r; x <= last; x++) for (int z = -r; z <= last; z++)
                if (x != -r && x != last || z != -r && z != last || random.m_188499_()) crown.add(top.m_7918_(x, y + 1, z));
        }
        return crown;
    }
}
