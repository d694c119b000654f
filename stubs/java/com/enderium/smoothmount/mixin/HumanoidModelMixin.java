// Stand-in for the optional smooth-mount mod's mixin posing a rider from the riding sequence it plays.
package com.enderium.smoothmount.mixin;

import com.enderium.smoothmount.client.model.animation.entity.PlayerAnimationState;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = HumanoidModel.class, priority = 1100)
public abstract class HumanoidModelMixin {
    @Inject(method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V", at = @At("TAIL"))
    private void smoothMount$pose(LivingEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                                  float netHeadYaw, float headPitch, CallbackInfo ci) {
        if (!(entity instanceof PlayerAnimationState s) || s.smoothMount$IsStopped()) return;
        HumanoidModel<?> m = (HumanoidModel<?>) (Object) this;
        // sequence n: a faster gait, the body rocking with it; hands on the reins, knees to the flanks
        float gait = (s.getIndex() + 1) * 0.3F;
        m.body.xRot = 0.1F * gait * (1 + Mth.sin(ageInTicks * gait));
        m.rightArm.xRot = m.leftArm.xRot = -0.7F + m.body.xRot;
        m.rightLeg.xRot = m.leftLeg.xRot = -1.2F;
        m.rightLeg.zRot = 0.35F;
        m.leftLeg.zRot = -0.35F;
    }
}
