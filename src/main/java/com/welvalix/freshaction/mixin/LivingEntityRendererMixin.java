/*
 * Joins vanilla living-entity rendering to RenderHook: a frame is opened at HEAD and closed at
 * RETURN, the scale, body draw and each layer go through its hooks, the model is handed over after
 * setupAnim, and the rotations are reduced to the base ones while the animation owns the body.
 * For animated entities it also runs the rider seat fix, the edge tip and the interaction poses'
 * pose-stack marks around the -1.501 shift.
 */
package com.welvalix.freshaction.mixin;

import com.welvalix.freshaction.render.InteractionPoses;
import com.welvalix.freshaction.render.ModPoses;
import com.welvalix.freshaction.render.RenderHook;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Slice;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Every injection targets the LivingEntity overload through RENDER, so all of them act on the same
 * render call: begin at HEAD and end at RETURN bracket the wrapped scale, shift, setupAnim, body,
 * layer and rotation calls in between.
 */
@Mixin(LivingEntityRenderer.class)
public abstract class LivingEntityRendererMixin<T extends LivingEntity, M extends EntityModel<T>> {
    /** The full descriptor, so the bridge render(Entity, ...) is not matched. */
    private static final String RENDER = "render(Lnet/minecraft/world/entity/LivingEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V";

    /**
     * The renderer's model, passed on only after vanilla's setupAnim has posed it.
     */
    @Shadow protected M model;

    /**
     * Vanilla's private helper that turns a bed facing into a yaw in degrees; Mixin points calls
     * at the real method, so the AssertionError body never runs.
     */
    @Shadow
    private static float sleepDirectionToRotation(Direction facing) {
        throw new AssertionError();
    }

    /** Before vanilla reads the body yaw, which begin may rewrite for minecart riders. */
    @Inject(method = RENDER, at = @At("HEAD"))
    private void freshaction$begin(T entity, float yaw, float partialTicks, PoseStack poseStack,
                                   MultiBufferSource buffer, int light, CallbackInfo ci) {
        // Runs before vanilla's first statement, so whatever begin changes is already in place
        // when vanilla reads it; the cast through Object is needed because the compiler does not
        // see the mixin as a renderer.
        RenderHook.begin((EntityRenderer<?>) (Object) this, entity, partialTicks, buffer);
    }

    @Inject(method = RENDER, at = @At("RETURN"))
    private void freshaction$end(T entity, float yaw, float partialTicks, PoseStack poseStack,
                                 MultiBufferSource buffer, int light, CallbackInfo ci) {
        // A RETURN injection fires at each normal return of render, not when render throws.
        RenderHook.end();
    }

    /** The engine scale already holds the factors that subclasses put in scale. */
    @WrapOperation(method = RENDER, at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/entity/LivingEntityRenderer;scale(Lnet/minecraft/world/entity/LivingEntity;Lcom/mojang/blaze3d/vertex/PoseStack;F)V"))
    private void freshaction$scale(LivingEntityRenderer<?, ?> self, LivingEntity entity, PoseStack poseStack,
                                   float partialTicks, Operation<Void> original) {
        // A true result means replaceScale already scaled the stack, so the subclass scale call is
        // skipped; false keeps the vanilla call.
        if (!RenderHook.replaceScale(poseStack)) original.call(self, entity, poseStack, partialTicks);
    }

    /** The interaction poses measure what the stack gains from the -1.501 shift on (not the bed shift). */
    @WrapOperation(method = RENDER, at = @At(value = "INVOKE",
            target = "Lcom/mojang/blaze3d/vertex/PoseStack;translate(FFF)V"),
            slice = @Slice(from = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/entity/LivingEntityRenderer;scale(Lnet/minecraft/world/entity/LivingEntity;Lcom/mojang/blaze3d/vertex/PoseStack;F)V")))
    private void freshaction$shift(PoseStack poseStack, float x, float y, float z, Operation<Void> original,
                                   T entity) {
        // The slice starts at the scale call, so the translate wrapped here is the one after
        // scaling; the entity is captured from render's own arguments.
        boolean animated = RenderHook.animatedEntity(entity);
        // markBefore records the stack before the shift and preFrame records it after, so
        // InteractionPoses can see what the shift added; the translate itself runs for every
        // entity, animated or not.
        if (animated) InteractionPoses.markBefore(entity, poseStack);
        original.call(poseStack, x, y, z);
        if (animated) InteractionPoses.preFrame(entity, poseStack);
    }

    @Inject(method = RENDER, at = @At(value = "INVOKE", shift = At.Shift.AFTER,
            target = "Lnet/minecraft/client/model/EntityModel;setupAnim(Lnet/minecraft/world/entity/Entity;FFFFF)V"))
    private void freshaction$afterSetupAnim(T entity, float yaw, float partialTicks, PoseStack poseStack,
                                            MultiBufferSource buffer, int light, CallbackInfo ci) {
        // HumanoidModelMixin's snapshot has already run by now, since it hooks the tail of this
        // same setupAnim call.
        RenderHook.afterSetupAnim(this.model);
    }

    @WrapOperation(method = RENDER, at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/model/EntityModel;renderToBuffer(Lcom/mojang/blaze3d/vertex/PoseStack;Lcom/mojang/blaze3d/vertex/VertexConsumer;III)V"))
    private void freshaction$body(EntityModel<?> model, PoseStack poseStack, VertexConsumer consumer, int light,
                                  int overlay, int color, Operation<Void> original) {
        // When renderBody returns true it has drawn the body itself and the consumer vanilla chose
        // goes unused; on false the vanilla draw runs with the same light, overlay and color.
        if (!RenderHook.renderBody(poseStack, light, overlay, color))
            original.call(model, poseStack, consumer, light, overlay, color);
    }

    @WrapOperation(method = RENDER, at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/entity/layers/RenderLayer;render(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;ILnet/minecraft/world/entity/Entity;FFFFFF)V"))
    private void freshaction$layer(RenderLayer<?, ?> layer, PoseStack poseStack, MultiBufferSource buffer, int light,
                                   Entity entity, float limbSwing, float limbSwingAmount, float partialTicks,
                                   float bob, float headYaw, float headPitch, Operation<Void> original) {
        // A disallowed layer is skipped entirely: nothing is pushed and afterLayer is not called.
        if (!RenderHook.allowLayer(layer)) return;
        // The swap result is kept so afterLayer can undo it, and pushed records whether exactly
        // one pose must be popped.
        boolean swapped = RenderHook.beforeLayer(layer);
        boolean pushed = RenderHook.pushBodyTransform(layer, poseStack);
        try {
            original.call(layer, poseStack, buffer, light, entity, limbSwing, limbSwingAmount, partialTicks,
                    bob, headYaw, headPitch);
        } finally {
            // The finally block runs even when the layer throws, so the pose-stack depth and the
            // swapped state stay balanced for later layers and for the rest of render.
            if (pushed) poseStack.popPose();
            RenderHook.afterLayer(layer, swapped);
        }
    }

    /**
     * While the animation owns the body, only LivingEntityRenderer's own base rotations are kept
     * (body yaw, death roll, sleeping, upside-down), without what subclasses add.
     */
    @WrapOperation(method = RENDER, at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/entity/LivingEntityRenderer;setupRotations(Lnet/minecraft/world/entity/LivingEntity;Lcom/mojang/blaze3d/vertex/PoseStack;FFFF)V"))
    private void freshaction$rotations(LivingEntityRenderer<?, ?> self, LivingEntity entity, PoseStack poseStack,
                                       float bob, float bodyYaw, float partialTicks, float scale,
                                       Operation<Void> original) {
        // The seat correction goes onto the stack before any rotation, only for animated
        // passengers, and it runs whether or not base rotations are used.
        if (entity.isPassenger() && RenderHook.animatedEntity(entity)) ModPoses.seatCorrection(entity, poseStack);
        // Without base rotations, the full vanilla and subclass setupRotations runs and nothing
        // below applies, edgeTip included.
        if (!RenderHook.useBaseRotations(entity)) {
            original.call(self, entity, poseStack, bob, bodyYaw, partialTicks, scale);
            return;
        }
        boolean sleeping = entity.hasPose(Pose.SLEEPING);
        // Sleeping bodies take their yaw from the bed branch instead; otherwise, for example,
        // bodyYaw 30 gives a 150-degree turn about Y.
        if (!sleeping) poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - bodyYaw));
        if (entity.deathTime > 0) {
            // The roll grows with the square root of elapsed ticks and is capped at 90 degrees: at
            // deathTime 1 with partialTicks 0 it is 0; at deathTime 6 it is sqrt(5/20*1.6) =
            // sqrt(0.4) ≈ 0.632, about 56.9 degrees; from deathTime 13.5 onward it stays at 90.
            float roll = Math.min(1.0F, (float) Math.sqrt((entity.deathTime + partialTicks - 1.0F) / 20.0F * 1.6F)) * 90.0F;
            // Dying takes precedence over sleeping and upside-down, since those are else branches.
            if (RenderHook.deathPivot()) {
                // The body tips over about its middle: half a model unit up, scaled like the model.
                float pivot = 0.5F * RenderHook.deathPivotScale() * RenderHook.deathRootBoneScale();
                // For example, with a pivot scale of 2 and a root bone scale of 1.5, the body
                // turns about a point 1.5 units above the stack origin.
                poseStack.rotateAround(Axis.ZP.rotationDegrees(roll), 0.0F, pivot, 0.0F);
            } else {
                poseStack.mulPose(Axis.ZP.rotationDegrees(roll));
            }
        } else if (sleeping) {
            Direction bed = entity.getBedOrientation();
            // A missing bed orientation falls back to bodyYaw, so a sleeper without a bed still
            // gets a yaw.
            poseStack.mulPose(Axis.YP.rotationDegrees(bed != null ? sleepDirectionToRotation(bed) : bodyYaw));
            // The body is laid on its side and then turned a further 270 degrees about Y; each
            // mulPose composes onto the current stack, so this order matters.
            poseStack.mulPose(Axis.ZP.rotationDegrees(90.0F));
            poseStack.mulPose(Axis.YP.rotationDegrees(270.0F));
        } else if (LivingEntityRenderer.isEntityUpsideDown(entity)) {
            // The entity is lifted by its height plus 0.1, divided by the scale argument, and then
            // flipped; for example, height 1.8 at scale 1 lifts it 1.9.
            poseStack.translate(0.0F, (entity.getBbHeight() + 0.1F) / scale, 0.0F);
            poseStack.mulPose(Axis.ZP.rotationDegrees(180.0F));
        }
        // The edge tip goes on last, on top of whichever base rotation applied, and only for
        // client players.
        if (entity instanceof AbstractClientPlayer player)
            ModPoses.edgeTip(player, poseStack, bob, bodyYaw, partialTicks);
    }
}
