// Stand-in for Minecraft 1.20.1 (net.minecraft.util.Mth): small math helpers.
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    /**
     * Exact sine here; the game reads a precomputed table, so its values differ slightly.
     */
    public static float m_14031_(float radians) { return (float) Math.sin(radians); }

    /**
     * Likewise exact.
     */
    public static float m_14089_(float radians) { return (float) Math.cos(radians); }

    public static int m_14045_(int value, int min, int max) { return Math.min(Math.max(value, min), max); }

    public static float m_14036_(float value, float min, float max) { return value < min ? min : Math.min(value, max); }

    public static double m_14008_(double value, double min, double max) { return value < min ? min : Math.min(value, max); }

    // lerp(delta, start, end)
    public static float m_14179_(float delta, float start, float end) { return start + delta * (end - start); }

    // wrapDegrees: the same angle in [-180, 180).
    public static float m_14177_(float degrees) {
        float d = degrees % 360.0F;
        if (d >= 180.0F) d -= 360.0F;
        if (d < -180.0F) d += 360.0F;
        return d;
    }

    public static int floor(double value) { return (int) Math.floor(value); }

    public static int ceil(double value) { return (int) Math.ceil(value); }

    public static double lerp(double delta, double start, double end) { return start + delta * (end - start); }
}
