// Stand-in for Minecraft 1.20.1 (net.minecraft.core.Vec3i): integer x/y/z triple.
package net.minecraft.core;

import net.minecraft.world.phys.Vec3;

public class Vec3i implements Comparable<Vec3i> {
    // Not final: BlockPos.MutableBlockPos moves in place.
    protected int x, y, z;

    public Vec3i(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int m_123341_() { return x; }
    public int m_123342_() { return y; }
    public int m_123343_() { return z; }

    // distSqr: squared distance between the two positions.
    public double m_123331_(Vec3i other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    // distToCenterSqr: squared distance from the block centre to a point.
    public double m_203193_(Vec3 point) {
        double dx = x + 0.5 - point.f_82479_, dy = y + 0.5 - point.f_82480_, dz = z + 0.5 - point.f_82481_;
        return dx * dx + dy * dy + dz * dz;
    }

    // toShortString: "x, y, z".
    public String m_123344_() { return x + ", " + y + ", " + z; }

    @Override public boolean equals(Object o) {
        return o instanceof Vec3i v && v.x == x && v.y == y && v.z == z;
    }

    @Override public int hashCode() { return (y + z * 31) * 31 + x; }

    // Ordered by y, then z, then x.
    @Override public int compareTo(Vec3i o) {
        if (y != o.y) return Integer.compare(y, o.y);
        if (z != o.z) return Integer.compare(z, o.z);
        return Integer.compare(x, o.x);
    }

    @Override public String toString() { return getClass().getSimpleName() + "{x=" + x + ", y=" + y + ", z=" + z + "}"; }
}
