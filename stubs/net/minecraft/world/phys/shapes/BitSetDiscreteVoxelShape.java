// Stand-in for Minecraft 1.20.1 (net.minecraft.world.phys.shapes.BitSetDiscreteVoxelShape): a cell grid kept in a bit set.
package net.minecraft.world.phys.shapes;

import java.util.BitSet;

public final class BitSetDiscreteVoxelShape extends DiscreteVoxelShape {
    private final BitSet cells;

    public BitSetDiscreteVoxelShape(int xSize, int ySize, int zSize) {
        super(xSize, ySize, zSize);
        cells = new BitSet(xSize * ySize * zSize);
    }

    private int index(int x, int y, int z) {
        // Out-of-range cells throw here; vanilla computes the index without any bounds check.
        if (x < 0 || y < 0 || z < 0 || x >= xSize || y >= ySize || z >= zSize)
            throw new IndexOutOfBoundsException("Cell " + x + "," + y + "," + z + " outside " + xSize + "x" + ySize + "x" + zSize);
        return (x * ySize + y) * zSize + z;
    }

    @Override boolean filled(int x, int y, int z) { return cells.get(index(x, y, z)); }

    @Override public void m_142703_(int x, int y, int z) { cells.set(index(x, y, z)); }

    @Override public boolean m_6224_() { return cells.isEmpty(); }
}
