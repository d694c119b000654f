/*
 * Rafts use their own model class, so the same OarRowing rotations are applied here after vanilla
 * posing. The vanilla angles stay when no frame is produced or anything throws.
 */
package com.welvalix.freshaction.mixin;

import com.welvalix.freshaction.render.OarRowing;

import net.minecraft.client.model.RaftModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.vehicle.Boat;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Same oar rowing as {@link BoatModelMixin}, for rafts. */
@Mixin(RaftModel.class)
public abstract class RaftModelMixin {
    @Shadow @Final private ModelPart leftPaddle;
    @Shadow @Final private ModelPart rightPaddle;

    /**
     * At TAIL, vanilla's own paddle posing in setupAnim has already run and is overwritten. With
     * require = 0, a descriptor mismatch skips the hook instead of failing.
     */
    @Inject(method = "setupAnim(Lnet/minecraft/world/entity/vehicle/Boat;FFFFF)V",
            at = @At("TAIL"), require = 0)
    private void freshaction$rowing(Boat boat, float partialTick, float limbSwingAmount,
                                    float ageInTicks, float netHeadYaw, float headPitch,
                                    CallbackInfo ci) {
        try {
            OarRowing.Frame frame = OarRowing.frame(boat, partialTick);
            // Nothing is written for a null frame, which leaves the raft's vanilla oar angles.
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
