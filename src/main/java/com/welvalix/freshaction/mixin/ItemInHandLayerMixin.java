/*
 * Two hooks on the held-item layer work in sequence for each arm. The HEAD hook can drop the whole
 * arm draw, either because RenderHook hides the item or because SpearGrip has already drawn a
 * spear for an animated player. Otherwise vanilla reaches its inner renderItem call, and the
 * wrapper replaces it in one of three ways: a swung lantern draw, a copied trident passed on, or a
 * direct draw for trident-alias items. Anything else goes to the original call unchanged.
 */
package com.welvalix.freshaction.mixin;

import com.welvalix.freshaction.AnimConfig;
import com.welvalix.freshaction.molang.Queries;
import com.welvalix.freshaction.render.LanternSwing;
import com.welvalix.freshaction.render.RenderHook;
import com.welvalix.freshaction.render.SpearGrip;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemInHandLayer.class)
public abstract class ItemInHandLayerMixin {

    /**
     * Hidden items are checked before the spear grip, so a hidden spear is never drawn.
     */
    @Inject(method = "renderArmWithItem", at = @At("HEAD"), cancellable = true)
    private void freshaction$hideAttachable(LivingEntity entity, ItemStack stack, ItemDisplayContext context,
                                            HumanoidArm arm, PoseStack poseStack, MultiBufferSource buffer,
                                            int packedLight, CallbackInfo ci) {
        if (RenderHook.hideHeldItem(entity, stack)) {
            ci.cancel();
            return;
        }
        // SpearGrip.render is reached only after every other condition holds. Vanilla is skipped
        // only if it returns true; false leaves the normal draw and the wrapper below in place.
        if (!stack.isEmpty() && AnimConfig.get().spear_grip && Queries.isSpear(entity, stack)
                && RenderHook.animatedEntity(entity)
                && SpearGrip.render(entity, stack, arm == HumanoidArm.LEFT, poseStack, buffer, packedLight)) {
            ci.cancel();
        }
    }

    /**
     * Wraps the held-item draw: swings lanterns, renders a used trident from a copy, and renders
     * trident-alias items directly with the use-item cleared for the animated player.
     */
    @WrapOperation(method = "renderArmWithItem", require = 0,
        at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/ItemInHandRenderer;renderItem(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/item/ItemDisplayContext;ZLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V"))
    private void freshaction$tridentInHand(ItemInHandRenderer renderer, LivingEntity entity, ItemStack stack,
                                           ItemDisplayContext context, boolean left, PoseStack poseStack,
                                           MultiBufferSource buffer, int packedLight,
                                           Operation<Void> original) {
        // Lanterns take this whole branch and return. The original call runs at most once, on the
        // swung pose, or not at all when the block renderer draws instead.
        if (LanternSwing.isLantern(stack) && LanternSwing.enabled()) {
            // The pose is pushed before apply and popped in finally, so the swing rotation never
            // leaks into later draws on this stack, even when a draw throws.
            poseStack.pushPose();
            try {
                LanternSwing.apply(entity, left, poseStack, RenderHook.partialTick(entity));
                if (LanternSwing.hasOwn3dModel(stack)) {
                    // the item has its own 3D model: render it through vanilla on the swung pose
                    original.call(renderer, entity, stack, context, left, poseStack, buffer, packedLight);
                } else {
                    LanternSwing.renderBlock(stack, poseStack, buffer, packedLight);
                }
            } finally {
                poseStack.popPose();
            }
            return;
        }
        // The == test matches only the very stack instance in use. The copy passed on is a
        // different instance but still a trident, so it skips the alias branch and reaches the
        // original call at the end.
        if (stack.is(Items.TRIDENT) && entity.isUsingItem() && entity.getUseItem() == stack
                && RenderHook.animatedEntity(entity)) {
            // render a copy of the trident currently in use
            stack = stack.copy();
        }
        // Trident-alias items held by the animated player.
        if (!stack.is(Items.TRIDENT) && AnimConfig.get().trident_rule_flip
                && "minecraft:trident".equals(Queries.aliasTarget(entity, stack))
                && RenderHook.animatedEntity(entity) && !stack.isEmpty()) {
            // Render the item directly with the entity's use-item cleared for this draw only;
            // the use-item is restored in finally.
            ItemRenderer minecraftItemRenderer = Minecraft.getInstance().getItemRenderer();
            // The copy is what gets drawn, so the model lookup and render work on a new stack
            // instance rather than the one the entity holds.
            ItemStack shown = stack.copy();
            LivingEntityUseItemAccessor accessor = (LivingEntityUseItemAccessor) entity;
            // The current use-item is kept so the finally block can put it back. While it is
            // EMPTY, getUseItem returns EMPTY during the lookup and draw below.
            ItemStack savedUse = accessor.freshaction$getUseItem();
            accessor.freshaction$setUseItem(ItemStack.EMPTY);
            try {
                // The seed is the entity id plus the context's ordinal, so one entity gets a
                // different seed per display context. The holder argument is null.
                BakedModel bakedModel = minecraftItemRenderer.getModel(
                        shown, entity.level(), null, entity.getId() + context.ordinal());
                minecraftItemRenderer.render(shown, context, left, poseStack, buffer, packedLight,
                        OverlayTexture.NO_OVERLAY, bakedModel);
            } finally {
                accessor.freshaction$setUseItem(savedUse);
            }
            // Returning here keeps vanilla from drawing the item a second time.
            return;
        }
        // Everything else, including a copied in-use trident, goes through vanilla unchanged.
        original.call(renderer, entity, stack, context, left, poseStack, buffer, packedLight);
    }
}
