/*
 * Gives FirstPersonSpyglass the first say on every held-item draw: when it has drawn the spyglass
 * attachable's model, the vanilla item draw is cancelled.
 */
package com.welvalix.freshaction.mixin;

import com.welvalix.freshaction.render.FirstPersonSpyglass;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The only injection here runs at HEAD of ItemInHandRenderer.renderItem, so the hook sees the
 * stack, display context and hand side before vanilla has applied any transform or drawn anything.
 */
@Mixin(ItemInHandRenderer.class)
public abstract class ItemInHandRendererMixin {
    /**
     * cancellable = true is what lets ci.cancel() skip the rest of renderItem; on a
     * non-cancellable callback, Mixin throws from cancel instead.
     */
    @Inject(method = "renderItem", at = @At("HEAD"), cancellable = true)
    private void freshaction$spyglass3d(LivingEntity entity, ItemStack stack, ItemDisplayContext ctx, boolean left,
                                        PoseStack poseStack, MultiBufferSource buffer, int light, CallbackInfo ci) {
        // All arguments are passed through unchanged; a false result returns without cancelling,
        // so vanilla draws the stack as usual.
        if (FirstPersonSpyglass.render(entity, stack, ctx, left, poseStack, buffer, light)) ci.cancel();
    }
}
