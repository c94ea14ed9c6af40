// Stand-in for Distant Horizons (com.seibel.distanthorizons.api.objects.math.DhApiVec3d): a position.
package com.seibel.distanthorizons.api.objects.math;

public class DhApiVec3d {
    public double x, y, z;

    public DhApiVec3d(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
}
