// Stand-in for the optional riding mod's dev.horsingaround.client.render.RidePoser (only what FreshAction reflects on, plus the stand-in's setter).
package dev.horsingaround.client.render;

import org.joml.Quaternionf;
import org.joml.Quaternionfc;

/** The pose the mod last gave the ridden horse: its rotation, body shift and lift, and the saddle's motion. */
public final class RidePoser {
    private static float shiftX, shiftZ, bodyLift;
    private static Quaternionfc HORSE_ROTATION = new Quaternionf();
    private static final SaddleMotion SADDLE = new SaddleMotion();

    private RidePoser() {
    }

    /** The horse pitched by {@code pitchDeg}, shifted and lifted; a saddle lift other than 0 is a synthetic one, part of the body lift. */
    static void pose(float pitchDeg, float lift, float x, float z, float saddleLift) {
        HORSE_ROTATION = new Quaternionf().rotationX((float) Math.toRadians(pitchDeg));
        bodyLift = lift;
        shiftX = x;
        shiftZ = z;
        SADDLE.lift = saddleLift;
        SADDLE.synthetic = saddleLift != 0;
    }
}
