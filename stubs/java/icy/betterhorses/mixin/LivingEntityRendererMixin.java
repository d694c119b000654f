// Stand-in for the optional Better Horses mod's mixin publishing a horse's rider motion when the horse is rendered.
package icy.betterhorses.mixin;

import icy.betterhorses.net.client.render.BhRiderMotion;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntityRenderer.class)
public abstract class LivingEntityRendererMixin {
    @Inject(method = "render(Lnet/minecraft/world/entity/LivingEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At("HEAD"))
    private void betterhorses$publish(LivingEntity entity, float yaw, float partialTicks, PoseStack poseStack,
                                      MultiBufferSource buffer, int light, CallbackInfo ci) {
        BhRiderMotion.rendering(entity);
    }
}
