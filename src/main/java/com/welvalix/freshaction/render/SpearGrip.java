/*
 * Places a held spear along the animated hand bone in third person. render builds a grip matrix in
 * pixel units from the hand bone's base and scales it back to block units. It then multiplies by
 * the inverse of the default third-person item transform so that transform cancels out, and draws
 * the item through the item renderer on a pushed pose. isSprite reports whether the item's baked
 * model is a flat sprite.
 */
package com.welvalix.freshaction.render;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * Draws a held spear in third person along the animated hand bone.
 */
public final class SpearGrip {
    private SpearGrip() {}

    /**
     * Whether the item's model is a flat sprite: not block-lit and not custom-rendered.
     * A model that cannot be read counts as a sprite.
     */
    public static boolean isSprite(LivingEntity entity, ItemStack stack) {
        // Any failure while fetching the model, including a null model, is caught and treated as a
        // sprite.
        try {
            var m = net.minecraft.client.Minecraft.getInstance().getItemRenderer()
                    .getModel(stack, entity.level(), entity, entity.getId());
            return !m.usesBlockLight() && !m.isCustomRenderer();
        } catch (Throwable t) {
            return true;
        }
    }

    /** Inverse of the default third-person item transform, which the item renderer applies on top. */
    private static final Matrix4f DEFAULT_THIRD_PERSON_INV = new Matrix4f()
            .translate(0, 0.125f, 0.125f)
            .rotate(new Quaternionf().rotationXYZ(0.08726646f, 4.712389f, -0.6981317f))
            .scale(1.7f, 1.7f, 0.85f)
            .invert();

    /**
     * Draws the spear at its grip when the hand bone is available, returning whether it
     * handled the item.
     */
    public static boolean render(LivingEntity entity, ItemStack stack, boolean left,
                                 PoseStack ps, net.minecraft.client.renderer.MultiBufferSource buffer, int light) {
        Matrix4f base = RenderHook.itemBoneBase(entity, left);
        // Returns false without drawing when there is no hand bone base. Otherwise, because each
        // call on grip post-multiplies, the last steps act first on the item: the column-major matrix
        // scales by 16 and sends the y axis to -z and the z axis to y, and the translate(0, 24, 0)
        // and translate(0, -24, 0) pair applies the rotation and uneven scale about the point y =
        // 24.
        if (base == null) return false;
        // Grip placement relative to the hand bone, in model pixel units.
        Matrix4f grip = new Matrix4f(base)
                .translate(0, 0, -18.5f)
                .translate(0, 24, 0)
                .rotateZYX(-Mth.HALF_PI, 0, Mth.HALF_PI).scale(2, 2, 1)
                .translate(0, -24, 0)
                .translate(0, 28.12f, 0.5f)
                .rotateZYX(0.7853982f, 0, -Mth.HALF_PI)
                .mul(new Matrix4f(16, 0, 0, 0,  0, 0, -16, 0,  0, 16, 0, 0,  0, 0, 0, 1));
        // Back to block units, cancelling the default third-person transform.
        Matrix4f m = new Matrix4f().scale(0.0625f).mul(grip).mul(DEFAULT_THIRD_PERSON_INV);
        // The push, with popPose in the finally, leaves the caller's stack unchanged even if
        // rendering throws.
        ps.pushPose();
        try {
            // Normals take the inverse transpose.
            ps.last().pose().mul(m);
            // The inverse transpose is needed because m scales unevenly (2, 2, 1 and the inverted
            // 1.7, 1.7, 0.85), which would skew normals if m were applied to them directly.
            ps.last().normal().mul(new org.joml.Matrix3f(m).invert().transpose());
            net.minecraft.client.Minecraft.getInstance().getItemRenderer().renderStatic(entity, stack,
                    left ? ItemDisplayContext.THIRD_PERSON_LEFT_HAND : ItemDisplayContext.THIRD_PERSON_RIGHT_HAND,
                    left, ps, buffer, entity.level(), light,
                    net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY, entity.getId());
        } finally {
            ps.popPose();
        }
        return true;
    }
}
