// Stand-in for the optional Exposure camera mod's interface that its mixin adds to the client player.
package io.github.exposure.camera;

import net.minecraft.world.InteractionHand;

public interface CameraHolder {
    /** The raised camera, or null. */
    ActiveCamera getActiveExposureCamera();

    /** Raises the camera held in this hand; null lowers it. */
    void exposure$raise(InteractionHand hand);
}
