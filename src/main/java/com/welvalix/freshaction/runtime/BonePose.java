/*
 * Holds one bone's accumulated rotation, position and scale for a frame; animations add rotations
 * and positions and multiply scales into it, and reset restores the neutral pose.
 */
package com.welvalix.freshaction.runtime;

/** Mutable per-bone pose written by animations and read by the render pass. */
public final class BonePose {
    public double rx, ry, rz;     // rotation, degrees
    public double px, py, pz;     // position
    public double sx = 1, sy = 1, sz = 1;  // scale
    public boolean rotationRelativeToEntity; // relative_to.rotation = "entity"

    /** Zero rotation and position; scale is reset to 1, since scale multiplies into the blend. */
    public void reset() {
        rx = ry = rz = px = py = pz = 0;
        sx = sy = sz = 1;
        rotationRelativeToEntity = false;
    }
}
