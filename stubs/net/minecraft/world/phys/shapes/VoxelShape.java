// Stand-in for Minecraft 1.20.1 (net.minecraft.world.phys.shapes.VoxelShape): a shape made of boxes, in block units.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

public class VoxelShape {
    // Boxes with positive volume; they may overlap unless the shape came from Shapes' grid merge.
    final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    // isEmpty
    public boolean m_83281_() { return boxes.isEmpty(); }

    // bounds: the box around every part.
    public AABB m_83215_() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        AABB all = boxes.get(0);
        for (AABB b : boxes) all = all.m_82367_(b);
        return all;
    }

    // max: the highest coordinate on the axis (negative infinity when empty).
    public double m_83297_(Direction.Axis axis) {
        double max = Double.NEGATIVE_INFINITY;
        for (AABB b : boxes)
            max = Math.max(max, switch (axis) {
                case X -> b.f_82291_;
                case Y -> b.f_82292_;
                case Z -> b.f_82293_;
            });
        return max;
    }

    // move
    public VoxelShape m_83216_(double dx, double dy, double dz) {
        if (boxes.isEmpty()) return this;
        List<AABB> moved = new ArrayList<>(boxes.size());
        for (AABB b : boxes) moved.add(b.m_82386_(dx, dy, dz));
        return new VoxelShape(moved);
    }

    // optimize: the same space as few non-overlapping boxes.
    public VoxelShape m_83296_() {
        return Shapes.m_83148_(this, Shapes.m_83040_(), BooleanOp.f_82695_);
    }

    // toAabbs
    public List<AABB> m_83299_() { return new ArrayList<>(boxes); }

    @Override public String toString() { return "VoxelShape" + boxes; }
}
