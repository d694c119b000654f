// Stand-in for the optional Player Animator mod's mixin posing the humanoid model from the player's animation.
package dev.kosmx.playerAnim.mixin;

import dev.kosmx.playerAnim.impl.IAnimatedPlayer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = HumanoidModel.class, priority = 1100)
public abstract class HumanoidModelMixin {
    @Inject(method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V", at = @At("TAIL"))
    private void playerAnimator$pose(LivingEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                                     float netHeadYaw, float headPitch, CallbackInfo ci) {
        if (entity instanceof IAnimatedPlayer p) p.playerAnimator_getAnimation().applyTo((HumanoidModel<?>) (Object) this);
    }
}
