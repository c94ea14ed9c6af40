package garden.fudu.flora;

public final class PalisadeGateGeometry {
    public static final double LEFT_PIVOT = 1.25d, RIGHT_PIVOT = 14.75d, PIVOT_Z = 8.0d;
    public record Point(double x, double z) {}
    // Turns a point a quarter turn about the hinge pivot of the left or right gate leaf.
    public static Point open(double x, double z, boolean left) {
        return left ? new Point(LEFT_PIVOT + z - PIVOT_Z, PIVOT_Z - x + LEFT_PIVOT)
                    : new Point(RIGHT_PIVOT - z + PIVOT_Z, PIVOT_Z + x - RIGHT_PIVOT);
    }
    /**
     * Rotation can swap corner order, so bounds are re-sorted: left x 1.25 to 3.25, z 7 to 9 opens
     * to x 0.25 to 2.25, z 6 to 8.
     */
    public static double[] openBounds(double x, double z, double X, double Z, boolean left) {
        Point a = open(x, z, left), b = open(X, Z, left);
        return new double[] { Math.min(a.x, b.x), Math.min(a.z, b.z), Math.max(a.x, b.x), Math.max(a.z, b.z) };
    }
}
