/*
 * Builds one voxel shape from a list of boxes that may share edges or overlap. Each axis gets the
 * sorted, near-duplicate-free list of all box faces as grid lines, every grid cell covered by some
 * box is marked in a bit set, and the result is an array-backed shape on that uneven grid.
 */
package garden.fudu.flora;

import java.util.Arrays;
import java.util.List;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.ArrayVoxelShape;
import net.minecraft.world.phys.shapes.BitSetDiscreteVoxelShape;
import net.minecraft.world.phys.shapes.DiscreteVoxelShape;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

final class StreetlightCollisionShape extends ArrayVoxelShape {
    /**
     * Coordinates this close are treated as the same grid line, both when merging axes and when
     * locating box faces.
     */
    private static final double EPS = 1.0e-7;

    private StreetlightCollisionShape(DiscreteVoxelShape filled, double[][] axes) {
        super(filled, axes[0], axes[1], axes[2]);
    }

    static VoxelShape union(List<AABB> boxes) {
        if (boxes.isEmpty()) {
            return Shapes.m_83040_();
        }
        // Zero or one box needs no grid, so the library shapes are returned directly.
        if (boxes.size() == 1) {
            return Shapes.m_83064_(boxes.get(0));
        }
        double[][] axes = new double[3][];
        for (int a = 0; a < 3; a += 1) {
            double[] values = new double[boxes.size() * 2];
            int n = 0;
            for (AABB b : boxes) {
                values[n++] = lo(b, a);
                values[n++] = hi(b, a);
            }
            Arrays.sort(values);
            // Collapse coordinates closer than EPS into one grid line.
            int size = 0;
            for (double value : values) {
                if (size == 0 || value - values[size - 1] > EPS) {
                    values[size++] = value;
                }
            }
            axes[a] = Arrays.copyOf(values, size);
        }
        BitSetDiscreteVoxelShape filled = new BitSetDiscreteVoxelShape(
                axes[0].length - 1, axes[1].length - 1, axes[2].length - 1);
        for (AABB b : boxes) {
            int x0 = index(axes[0], b.f_82288_);
            int x1 = index(axes[0], b.f_82291_);
            int y0 = index(axes[1], b.f_82289_);
            int y1 = index(axes[1], b.f_82292_);
            int z0 = index(axes[2], b.f_82290_);
            int z1 = index(axes[2], b.f_82293_);
            for (int x = x0; x < x1; x += 1) {
                for (int y = y0; y < y1; y += 1) {
                    for (int z = z0; z < z1; z += 1) {
                        filled.m_142703_(x, y, z);
                    }
                }
            }
        }
        // If no cell was set, as with boxes of zero thickness, the empty shape is returned.
        return filled.m_6224_() ? Shapes.m_83040_() : new StreetlightCollisionShape(filled, axes);
    }

    private static int index(double[] axis, double value) {
        int i = Arrays.binarySearch(axis, value);
        if (i >= 0) {
            return i;
        }
        i = -i - 1;
        // A value missing from the merged axis lies just above the line kept for its cluster, so
        // it snaps down to that line.
        if (i > 0 && value - axis[i - 1] <= EPS) {
            return i - 1;
        }
        return i;
    }

    private static double lo(AABB b, int a) {
        return a == 0 ? b.f_82288_ : a == 1 ? b.f_82289_ : b.f_82290_;
    }

    private static double hi(AABB b, int a) {
        return a == 0 ? b.f_82291_ : a == 1 ? b.f_82292_ : b.f_82293_;
    }
}
