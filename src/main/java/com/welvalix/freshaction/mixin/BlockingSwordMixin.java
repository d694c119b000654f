/*
 * When the optional sword-blocking renderer is loaded, its blocking draw is replaced for animated
 * players by a plain third-person held-item draw, and that renderer is skipped. For every other
 * entity it runs unchanged.
 */
package com.welvalix.freshaction.mixin;

import com.welvalix.freshaction.render.RenderHook;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.ArmedModel;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Sword blocking: for animated players, the blocking sword is rendered in hand like a normal
 * held item instead of through the blocking renderer.
 */
@Pseudo
@Mixin(targets = "fuzs.swordblockingmechanics.client.helper.AdvancedBlockingRenderer", remap = false)
public abstract class BlockingSwordMixin {

    @Inject(method = "renderBlockingWithSword", at = @At("HEAD"), cancellable = true, require = 0, remap = false)
    private static void freshaction$inHand(ItemInHandRenderer itemInHandRenderer, ArmedModel model,
            LivingEntity entity, ItemStack itemStack, ItemDisplayContext ctx, HumanoidArm arm,
            PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, CallbackInfo ci) {
        if (!RenderHook.animatedEntity(entity)) return;
        // The pose is popped in finally, so a failing item draw cannot leave the hand transform on
        // the shared stack for later layers.
        poseStack.pushPose();
        try {
            model.translateToHand(arm, poseStack);
            // These steps repeat vanilla's held-item placement. The x shift is -1/16 = -0.0625 for
            // the left arm and +0.0625 for the right.
            poseStack.mulPose(Axis.XP.rotationDegrees(-90.0F));
            poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
            boolean left = arm == HumanoidArm.LEFT;
            poseStack.translate((left ? -1 : 1) / 16.0F, 0.125F, -0.625F);
            itemInHandRenderer.renderItem(entity, itemStack, ctx, left, poseStack, bufferSource, packedLight);
        } finally {
            poseStack.popPose();
        }
        // Cancel is reached only after the item draw returns, which keeps the blocking renderer
        // from drawing the sword a second time.
        ci.cancel();
    }
}
