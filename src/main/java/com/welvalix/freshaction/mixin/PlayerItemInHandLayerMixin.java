/*
 * For animated players, the spyglass is drawn as an ordinary third-person held item until it has
 * been in use for a configured number of ticks. After that, vanilla's at-the-eye spyglass
 * rendering takes over. Hidden items are not drawn at all.
 */
package com.welvalix.freshaction.mixin;

import com.welvalix.freshaction.AnimConfig;
import com.welvalix.freshaction.render.RenderHook;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.ArmedModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.PlayerItemInHandLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PlayerItemInHandLayer.class)
public abstract class PlayerItemInHandLayerMixin {

    @Inject(method = "renderArmWithSpyglass", at = @At("HEAD"), cancellable = true)
    private void freshaction$spyglassInHand(LivingEntity entity, ItemStack stack, HumanoidArm arm,
                                            PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                                            CallbackInfo ci) {
        if (!RenderHook.animatedEntity(entity)) return;
        if (RenderHook.hideHeldItem(entity, stack)) { ci.cancel(); return; }
        // With spyglass_to_eye_ticks at 10, ticks 0 to 9 are drawn in hand here, and from tick 10
        // vanilla runs.
        if (entity.getTicksUsingItem() >= AnimConfig.get().spyglass_to_eye_ticks) return;
        // The cast through Object is needed because the mixin class is not a RenderLayer at
        // compile time; at runtime this is the layer.
        RenderLayer<?, ?> self = (RenderLayer<?, ?>) (Object) this;
        // When the parent model cannot position a hand, nothing is cancelled and vanilla draws the
        // spyglass.
        if (self.getParentModel() instanceof ArmedModel armed) {
            boolean left = arm == HumanoidArm.LEFT;
            poseStack.pushPose();
            armed.translateToHand(arm, poseStack);
            poseStack.mulPose(Axis.XP.rotationDegrees(-90.0F));
            poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
            // This is the same hand placement as the vanilla item layer, with an x shift of 1/16
            // toward the arm's side.
            poseStack.translate((left ? -1 : 1) / 16.0F, 0.125F, -0.625F);
            Minecraft.getInstance().getEntityRenderDispatcher().getItemInHandRenderer()
                    .renderItem(entity, stack,
                            left ? ItemDisplayContext.THIRD_PERSON_LEFT_HAND
                                    : ItemDisplayContext.THIRD_PERSON_RIGHT_HAND,
                            left, poseStack, buffer, packedLight);
            poseStack.popPose();
            ci.cancel();
        }
    }
}
