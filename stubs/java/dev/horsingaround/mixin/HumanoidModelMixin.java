// Stand-in for the optional riding mod's mixin posing its riders: knees to the horse's flanks, hands on the reins.
package dev.horsingaround.mixin;

import dev.horsingaround.client.render.LegacyRenderState;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = HumanoidModel.class, priority = 1100)
public abstract class HumanoidModelMixin {
    @Inject(method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V", at = @At("TAIL"))
    private void horsingaround$pose(LivingEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                                    float netHeadYaw, float headPitch, CallbackInfo ci) {
        if (!LegacyRenderState.rides(entity)) return;
        HumanoidModel<?> m = (HumanoidModel<?>) (Object) this;
        m.rightLeg.xRot = m.leftLeg.xRot = -1.0F;
        m.rightLeg.zRot = 0.45F;
        m.leftLeg.zRot = -0.45F;
        m.rightArm.xRot = m.leftArm.xRot = -0.9F;
    }
}
