/*
 * Every rider motion the optional horse mod publishes is passed, with its horse id, to
 * ModPoses.keepRiderMotion. The publish itself then runs unchanged.
 */
package com.welvalix.freshaction.mixin;

import com.welvalix.freshaction.render.ModPoses;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Better Horses' {@code BhRiderMotion.publish(horseId, motion)}: hands every published rider
 * motion to {@link ModPoses} before it is published.
 */
@Pseudo
@Mixin(targets = "icy.betterhorses.net.client.render.BhRiderMotion", remap = false, priority = 500)
public abstract class RiderMotionMixin {

    @Inject(method = "publish", at = @At("HEAD"), require = 0, remap = false)
    private static void freshaction$keep(int horseId, @Coerce Object motion, CallbackInfo ci) {
        ModPoses.keepRiderMotion(horseId, motion);
    }
}
