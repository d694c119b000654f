// Stand-in for the optional riding mod's mixin seating its riders in the saddle when they are rendered.
package dev.horsingaround.mixin;

import dev.horsingaround.client.render.LegacyRenderState;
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
    private static final String RENDER = "render(Lnet/minecraft/world/entity/LivingEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V";

    @Inject(method = RENDER, at = @At("HEAD"))
    private void horsingaround$begin(LivingEntity entity, float yaw, float partialTicks, PoseStack poseStack,
                                     MultiBufferSource buffer, int light, CallbackInfo ci) {
        LegacyRenderState.begin(entity);
    }

    @Inject(method = RENDER, at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/entity/LivingEntityRenderer;setupRotations(Lnet/minecraft/world/entity/LivingEntity;Lcom/mojang/blaze3d/vertex/PoseStack;FFFF)V"))
    private void horsingaround$seat(LivingEntity entity, float yaw, float partialTicks, PoseStack poseStack,
                                    MultiBufferSource buffer, int light, CallbackInfo ci) {
        LegacyRenderState.applySeat(poseStack);
    }

    @Inject(method = RENDER, at = @At("RETURN"))
    private void horsingaround$end(LivingEntity entity, float yaw, float partialTicks, PoseStack poseStack,
                                   MultiBufferSource buffer, int light, CallbackInfo ci) {
        LegacyRenderState.end();
    }
}
