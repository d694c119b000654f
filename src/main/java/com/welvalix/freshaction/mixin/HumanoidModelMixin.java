/*
 * Records the humanoid parts as vanilla's setupAnim leaves them, before other mods change them, so
 * GenericPoses can tell which parts another mod moved.
 */
package com.welvalix.freshaction.mixin;

import com.welvalix.freshaction.render.GenericPoses;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(HumanoidModel.class)
public abstract class HumanoidModelMixin<T extends LivingEntity> {
    @Inject(method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V", at = @At("TAIL"))
    private void freshaction$snapshot(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                                      float netHeadYaw, float headPitch, CallbackInfo ci) {
        GenericPoses.snapshot((HumanoidModel<?>) (Object) this, entity);
    }
}
