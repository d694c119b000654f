// Stand-in for the optional Entity Model Features mod's mixin animating the humanoid model after vanilla sets it up.
package traben.entity_model_features.mixin;

import traben.entity_model_features.EMFAnimationApi;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = HumanoidModel.class, priority = 1100)
public abstract class HumanoidModelMixin {
    @Inject(method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V", at = @At("TAIL"))
    private void emf$animate(LivingEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                             float netHeadYaw, float headPitch, CallbackInfo ci) {
        EMFAnimationApi.animateModelForEntity(EMFAnimationApi.emfEntityOf(entity), (HumanoidModel<?>) (Object) this, false);
    }
}
