// Stand-in for the optional Exposure camera mod's mixin posing the arms of a player holding a raised camera.
package io.github.exposure.mixin;

import io.github.exposure.camera.ActiveCamera;
import io.github.exposure.camera.CameraHolder;
import io.github.exposure.item.CameraItem;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = HumanoidModel.class, priority = 1100)
public abstract class HumanoidModelMixin {
    @Inject(method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V", at = @At("TAIL"))
    private void exposure$pose(LivingEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                               float netHeadYaw, float headPitch, CallbackInfo ci) {
        ActiveCamera cam = entity instanceof CameraHolder h ? h.getActiveExposureCamera() : null;
        if (cam == null) return;
        HumanoidModel<?> m = (HumanoidModel<?>) (Object) this;
        if (CameraItem.CAMERA.isInSelfieMode(cam.getItemStack())) {
            // selfie: the holding arm stretched out in front, the camera facing back
            HumanoidArm side = cam.getHand() == InteractionHand.MAIN_HAND ? entity.getMainArm() : entity.getMainArm().getOpposite();
            ModelPart arm = side == HumanoidArm.RIGHT ? m.rightArm : m.leftArm;
            arm.xRot = m.head.xRot - Mth.HALF_PI - 0.3F;
            arm.yRot = side == HumanoidArm.RIGHT ? -0.3F : 0.3F;
        } else {
            // both hands hold the camera at the eye
            m.rightArm.xRot = m.leftArm.xRot = m.head.xRot - 1.4F;
            m.rightArm.yRot = m.head.yRot - 0.45F;
            m.leftArm.yRot = m.head.yRot + 0.45F;
        }
    }
}
