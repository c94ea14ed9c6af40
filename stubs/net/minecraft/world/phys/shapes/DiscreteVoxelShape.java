// Stand-in for Minecraft 1.20.1 (net.minecraft.world.phys.shapes.DiscreteVoxelShape): a grid of filled cells.
package net.minecraft.world.phys.shapes;

public abstract class DiscreteVoxelShape {
    protected final int xSize, ySize, zSize;

    protected DiscreteVoxelShape(int xSize, int ySize, int zSize) {
        if (xSize < 0 || ySize < 0 || zSize < 0) throw new IllegalArgumentException("Negative size");
        this.xSize = xSize;
        this.ySize = ySize;
        this.zSize = zSize;
    }

    abstract boolean filled(int x, int y, int z);

    // fill: marks one cell filled.
    public abstract void m_142703_(int x, int y, int z);

    // isEmpty: no cell filled.
    public abstract boolean m_6224_();
}
