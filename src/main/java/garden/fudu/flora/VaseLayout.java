/*
 * Gives fixed per-slot positions for flower stems and heads, with slot parity choosing x and slot
 * < 2 choosing z.
 */
package garden.fudu.flora;

public final class VaseLayout {
    public static final double STEM_RADIUS = 0.0078125;
    public static final double HEAD_SCALE = 0.45;
    public static final double HEAD_MODEL_HEIGHT = 0.5;

    public record Point(double x, double y, double z) {}

    public static Point bottom(int slot) {
        return new Point(slot % 2 == 0 ? 0.47 : 0.53, 0.30, slot < 2 ? 0.47 : 0.53);
    }

    public static Point mouth(int slot) {
        Point bottom = bottom(slot);
        return new Point(bottom.x, 1.04, bottom.z);
    }

    /**
     * Heads sit farther out than stems: slot 1 has its bottom at (0.53, 0.30, 0.47) and its head
     * at (0.66, 1.27, 0.34).
     */
    public static Point head(int slot) {
        return new Point(slot % 2 == 0 ? 0.34 : 0.66, 1.22 + (slot == 1 ? 0.05 : slot == 2 ? 0.02 : 0.0),
                slot < 2 ? 0.34 : 0.66);
    }
}
