// Stand-in for Minecraft 1.20.1 (net.minecraft.world.phys.shapes.ArrayVoxelShape): a cell grid on given grid lines.
package net.minecraft.world.phys.shapes;

public class ArrayVoxelShape extends VoxelShape {
    // Each axis array holds the grid lines: one more entry than the cell count on that axis.
    public ArrayVoxelShape(DiscreteVoxelShape cells, double[] xs, double[] ys, double[] zs) {
        super(Shapes.boxes(cells, xs, ys, zs));
    }
}
