// Stand-in for the optional Vertige mod's dev.dryaides.vertige.core.Pose (only what FreshAction reflects on).
package dev.dryaides.vertige.core;

import net.minecraft.util.Mth;

/** The balancing pose for a lean, in radians: looking down over the edge, arms wheeling, one leg lifted back. */
public class Pose {
    public float head, plantedLeg, liftedLeg, rightArmX, leftArmX, rightArmZ, leftArmZ;

    public Pose() {
    }

    public void set(float lean, float headPitchDeg, float headYawDeg, float ageTicks) {
        // the head bends down to the edge, less when the player already looks down
        head = lean * Math.max(0F, 0.6F - headPitchDeg * Mth.DEG_TO_RAD);
        float wheel = Mth.sin(ageTicks * 0.8F);
        rightArmX = -lean * 0.5F * wheel;
        leftArmX = lean * 0.5F * wheel;
        rightArmZ = lean * (1.1F + 0.3F * wheel);
        leftArmZ = -rightArmZ;
        liftedLeg = lean * 0.6F;
        plantedLeg = -lean * 0.1F;
    }
}
