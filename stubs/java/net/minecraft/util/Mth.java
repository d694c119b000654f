// Stand-in for Minecraft 1.21.1's net.minecraft.util.Mth (only what the mod and the stand-in host use).
package net.minecraft.util;

public final class Mth {
    public static final float PI = (float) Math.PI;
    public static final float HALF_PI = (float) (Math.PI / 2);
    public static final float DEG_TO_RAD = (float) (Math.PI / 180.0);

    private Mth() {
    }

    /**
     * Computes exact Math.sin and Math.cos, whereas the game reads a lookup table, so results can
     * differ slightly from the game's.
     */
    public static float sin(float rad) {
        return (float) Math.sin(rad);
    }

    public static float cos(float rad) {
        return (float) Math.cos(rad);
    }

    public static int floor(double v) {
        return (int) Math.floor(v);
    }

    public static int clamp(int v, int min, int max) {
        return Math.min(Math.max(v, min), max);
    }

    public static float clamp(float v, float min, float max) {
        return v < min ? min : Math.min(v, max);
    }

    public static double clamp(double v, double min, double max) {
        return v < min ? min : Math.min(v, max);
    }

    public static float lerp(float delta, float start, float end) {
        return start + delta * (end - start);
    }

    public static double lerp(double delta, double start, double end) {
        return start + delta * (end - start);
    }

    /** Degrees wrapped into [-180, 180). */
    public static float wrapDegrees(float deg) {
        float w = deg % 360.0F;
        if (w >= 180.0F) w -= 360.0F;
        if (w < -180.0F) w += 360.0F;
        return w;
    }

    public static double wrapDegrees(double deg) {
        double w = deg % 360.0;
        if (w >= 180.0) w -= 360.0;
        if (w < -180.0) w += 360.0;
        return w;
    }

    /** Interpolates two angles the short way round. */
    public static float rotLerp(float delta, float start, float end) {
        return start + delta * wrapDegrees(end - start);
    }
}
