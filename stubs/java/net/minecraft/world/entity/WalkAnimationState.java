// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.WalkAnimationState (only what the mod and the stand-in host use).
package net.minecraft.world.entity;

import net.minecraft.util.Mth;

/** Limb swing: a speed eased toward the target speed each tick and the distance it has covered. */
public class WalkAnimationState {
    private float speedOld;
    private float speed;
    private float position;

    /** One tick: the speed moves by {@code factor} toward {@code target} and the position advances by it. */
    public void update(float target, float factor) {
        speedOld = speed;
        speed += (target - speed) * factor;
        position += speed;
    }

    public float speed(float partialTick) {
        return Mth.lerp(partialTick, speedOld, speed);
    }

    public float position(float partialTick) {
        return position - speed * (1.0F - partialTick);
    }
}
