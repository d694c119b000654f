/*
 * After vanilla has posed the boat model, the paddle rotations are overwritten with the pitch and
 * yaw that OarRowing computes for this boat and partial tick.
 */
package com.welvalix.freshaction.mixin;

import com.welvalix.freshaction.render.OarRowing;

import net.minecraft.client.model.BoatModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.vehicle.Boat;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Applies the rowing rotations from {@link OarRowing} to the boat's paddles. */
@Mixin(BoatModel.class)
public abstract class BoatModelMixin {
    @Shadow @Final private ModelPart leftPaddle;
    @Shadow @Final private ModelPart rightPaddle;

    /**
     * Injecting at TAIL makes these values the last ones written, replacing whatever vanilla set
     * earlier in setupAnim. With require = 0, loading goes on if the descriptor does not match.
     */
    @Inject(method = "setupAnim(Lnet/minecraft/world/entity/vehicle/Boat;FFFFF)V",
            at = @At("TAIL"), require = 0)
    private void freshaction$rowing(Boat boat, float partialTick, float limbSwingAmount,
                                    float ageInTicks, float netHeadYaw, float headPitch,
                                    CallbackInfo ci) {
        try {
            OarRowing.Frame frame = OarRowing.frame(boat, partialTick);
            // A null frame means no rowing override, so vanilla's paddle angles stay as they are.
            if (frame == null) return;
            this.leftPaddle.xRot = frame.left().pitch();
            this.leftPaddle.yRot = frame.left().yaw();
            this.rightPaddle.xRot = frame.right().pitch();
            this.rightPaddle.yRot = frame.right().yaw();
        } catch (Throwable ignored) {
            // keep vanilla oars
        }
    }
}
