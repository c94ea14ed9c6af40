// Stand-in for Minecraft 1.20.1 (net.minecraft.world.phys.shapes.Shapes): building and combining shapes.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final double EPS = 1.0E-7;
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    /**
     * A plain one-box shape here, where Minecraft uses a dedicated cube shape backed by a one-cell
     * voxel grid.
     */
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));

    private Shapes() {
    }

    // empty
    public static VoxelShape m_83040_() { return EMPTY; }

    // block: the full cube.
    public static VoxelShape m_83144_() { return BLOCK; }

    // box: min corner then max corner, in block units.
    public static VoxelShape m_83048_(double x1, double y1, double z1, double x2, double y2, double z2) {
        if (x1 > x2 || y1 > y2 || z1 > z2)
            throw new IllegalArgumentException("The min values need to be smaller or equals to the max values");
        return m_83064_(new AABB(x1, y1, z1, x2, y2, z2));
    }

    // create: a shape of one box (empty when the box has no volume).
    public static VoxelShape m_83064_(AABB box) {
        if (box.f_82291_ - box.f_82288_ < EPS || box.f_82292_ - box.f_82289_ < EPS || box.f_82293_ - box.f_82290_ < EPS)
            return EMPTY;
        return new VoxelShape(List.of(box));
    }

    // or
    public static VoxelShape m_83110_(VoxelShape a, VoxelShape b) { return m_83148_(a, b, BooleanOp.f_82695_); }

    // or, over many shapes
    public static VoxelShape m_83124_(VoxelShape first, VoxelShape... rest) {
        List<AABB> all = new ArrayList<>(first.boxes);
        for (VoxelShape s : rest) all.addAll(s.boxes);
        return m_83148_(new VoxelShape(all), EMPTY, BooleanOp.f_82695_);
    }

    // join: the space where op holds for (in a, in b), as non-overlapping boxes.
    public static VoxelShape m_83148_(VoxelShape a, VoxelShape b, BooleanOp op) {
        Grid g = new Grid(a, b, op);
        return g.none ? EMPTY : new VoxelShape(merge(g.xs, g.ys, g.zs, g.cells));
    }

    // joinIsNotEmpty: whether op holds anywhere.
    public static boolean m_83157_(VoxelShape a, VoxelShape b, BooleanOp op) {
        return !new Grid(a, b, op).none;
    }

    static List<AABB> boxes(DiscreteVoxelShape shape, double[] xs, double[] ys, double[] zs) {
        if (xs.length != shape.xSize + 1 || ys.length != shape.ySize + 1 || zs.length != shape.zSize + 1)
            throw new IllegalArgumentException("Grid lines do not match the cell counts");
        boolean[][][] cells = new boolean[shape.xSize][shape.ySize][shape.zSize];
        for (int x = 0; x < shape.xSize; x++)
            for (int y = 0; y < shape.ySize; y++)
                for (int z = 0; z < shape.zSize; z++)
                    cells[x][y][z] = shape.filled(x, y, z);
        return merge(xs, ys, zs, cells);
    }

    // Both shapes laid on one grid from all their box edges; each cell is kept when op holds.
    private static final class Grid {
        final double[] xs, ys, zs;
        final boolean[][][] cells;
        final boolean none;

        Grid(VoxelShape a, VoxelShape b, BooleanOp op) {
            if (op.apply(false, false)) throw new IllegalArgumentException("Operation would fill all of space");
            xs = lines(a, b, 0);
            ys = lines(a, b, 1);
            zs = lines(a, b, 2);
            int nx = Math.max(xs.length - 1, 0), ny = Math.max(ys.length - 1, 0), nz = Math.max(zs.length - 1, 0);
            boolean[][][] inA = raster(a, nx, ny, nz), inB = raster(b, nx, ny, nz);
            cells = new boolean[nx][ny][nz];
            boolean any = false;
            for (int x = 0; x < nx; x++)
                for (int y = 0; y < ny; y++)
                    for (int z = 0; z < nz; z++)
                        any |= cells[x][y][z] = op.apply(inA[x][y][z], inB[x][y][z]);
            none = !any;
        }

        private boolean[][][] raster(VoxelShape s, int nx, int ny, int nz) {
            boolean[][][] in = new boolean[nx][ny][nz];
            for (AABB b : s.boxes) {
                int x0 = index(xs, b.f_82288_), x1 = index(xs, b.f_82291_);
                int y0 = index(ys, b.f_82289_), y1 = index(ys, b.f_82292_);
                int z0 = index(zs, b.f_82290_), z1 = index(zs, b.f_82293_);
                for (int x = x0; x < x1; x++)
                    for (int y = y0; y < y1; y++)
                        for (int z = z0; z < z1; z++)
                            in[x][y][z] = true;
            }
            return in;
        }

        private static double[] lines(VoxelShape a, VoxelShape b, int axis) {
            double[] v = new double[(a.boxes.size() + b.boxes.size()) * 2];
            int n = 0;
            for (VoxelShape s : new VoxelShape[] {a, b})
                for (AABB box : s.boxes) {
                    v[n++] = axis == 0 ? box.f_82288_ : axis == 1 ? box.f_82289_ : box.f_82290_;
                    v[n++] = axis == 0 ? box.f_82291_ : axis == 1 ? box.f_82292_ : box.f_82293_;
                }
            Arrays.sort(v, 0, n);
            // Edges closer than EPS count as one grid line.
            int size = 0;
            for (int i = 0; i < n; i++)
                if (size == 0 || v[i] - v[size - 1] > EPS) v[size++] = v[i];
            return Arrays.copyOf(v, size);
        }

        private static int index(double[] lines, double value) {
            int i = Arrays.binarySearch(lines, value);
            if (i >= 0) return i;
            i = -i - 1;
            return i > 0 && value - lines[i - 1] <= EPS ? i - 1 : i;
        }
    }

    // Greedy merge of filled cells into boxes: grow along z, then y, then x.
    private static List<AABB> merge(double[] xs, double[] ys, double[] zs, boolean[][][] cells) {
        int nx = cells.length, ny = nx == 0 ? 0 : cells[0].length, nz = ny == 0 ? 0 : cells[0][0].length;
        boolean[][][] used = new boolean[nx][ny][nz];
        List<AABB> out = new ArrayList<>();
        for (int x = 0; x < nx; x++)
            for (int y = 0; y < ny; y++)
                for (int z = 0; z < nz; z++) {
                    if (!cells[x][y][z] || used[x][y][z]) continue;
                    int z1 = z + 1;
                    while (z1 < nz && cells[x][y][z1] && !used[x][y][z1]) z1++;
                    int y1 = y + 1;
                    while (y1 < ny && free(cells, used, x, x + 1, y1, y1 + 1, z, z1)) y1++;
                    int x1 = x + 1;
                    while (x1 < nx && free(cells, used, x1, x1 + 1, y, y1, z, z1)) x1++;
                    for (int i = x; i < x1; i++)
                        for (int j = y; j < y1; j++)
                            for (int k = z; k < z1; k++)
                                used[i][j][k] = true;
                    out.add(new AABB(xs[x], ys[y], zs[z], xs[x1], ys[y1], zs[z1]));
                }
        return out;
    }

    private static boolean free(boolean[][][] cells, boolean[][][] used, int x0, int x1, int y0, int y1, int z0, int z1) {
        for (int i = x0; i < x1; i++)
            for (int j = y0; j < y1; j++)
                for (int k = z0; k < z1; k++)
                    if (!cells[i][j][k] || used[i][j][k]) return false;
        return true;
    }
}
