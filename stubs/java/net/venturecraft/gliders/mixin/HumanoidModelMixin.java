// Stand-in for the optional gliders mod's mixin posing a gliding entity: arms up to the glider, legs trailing.
package net.venturecraft.gliders.mixin;

import net.venturecraft.gliders.util.GliderUtil;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * At the end of setupAnim, only while the entity glides, arms are raised pi radians and legs sway
 * about 0.3 radians.
 */
@Mixin(value = HumanoidModel.class, priority = 1100)
public abstract class HumanoidModelMixin {
    @Inject(method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V", at = @At("TAIL"))
    private void gliders$pose(LivingEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                              float netHeadYaw, float headPitch, CallbackInfo ci) {
        if (!GliderUtil.isGlidingWithActiveGlider(entity)) return;
        HumanoidModel<?> m = (HumanoidModel<?>) (Object) this;
        m.rightArm.xRot = m.leftArm.xRot = Mth.PI;
        m.rightArm.zRot = -0.2F;
        m.leftArm.zRot = 0.2F;
        m.rightLeg.xRot = m.leftLeg.xRot = 0.3F + 0.05F * Mth.sin(ageInTicks * 0.2F);
    }
}
