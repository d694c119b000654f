/*
 * Supplies a placement source for the body, head and arms that follows the pack's animated body
 * bone while keeping vanilla's own movement of those parts. Each target matrix is built from the
 * animated body matrix and vanilla part matrices, then passed to ModPoses.place. The static
 * currentEntity is read by plainBody to get the entity's vanilla pose; when it is null, the crouch
 * state or the initial pose is used.
 */
package com.welvalix.freshaction.render;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Matrix4f;

/**
 * The {@link PartBlend} source that places the body, head and arms relative to the
 * pack's body bone and vanilla's body part.
 */
final class RelativePoses {
    /** The entity being rendered, used to read vanilla's body pose. */
    static LivingEntity currentEntity;
    private RelativePoses() {}

    static final PartBlend.Source SOURCE = (i, h, geo, pose) -> {
        Integer body = geo.index.get("body");
        // Without a body bone, and for the legs, the absolute source is used.
        if (body == null || i >= 4) return PartBlend.ABSOLUTE.place(i, h, geo, pose);

        Matrix4f javaBody = ModPoses.javaMatrix(h.body);
        Matrix4f animBody = AnimModelRenderer.boneMatrices(geo, pose)[body];
        Matrix4f want;
        // When vanilla's actual body transform equals its plain transform, the two cancel, and the
        // body lands exactly on the animated body bone.
        if (i == 0) {
            // The body: the animated body with vanilla's plain body transform swapped for its actual one.
            want = new Matrix4f(animBody).mul(plainBody(h).invert()).mul(javaBody);
        } else {
            // Head and arms: the part's vanilla transform relative to vanilla's body, placed on the animated body.
            want = new Matrix4f(animBody).mul(new Matrix4f(javaBody).invert())
                    .mul(ModPoses.javaMatrix(PartBlend.parts(h)[i]));
        }
        // Every case ends in ModPoses.place with the part's name from PartBlend.PARTS, so the bone
        // is found by that name.
        return ModPoses.place(want, PartBlend.PARTS[i], geo, pose);
    };

    /**
     * Vanilla's body transform relative to its initial position: from the vanilla pose of
     * the current entity when available, else from the crouch state or the initial pose.
     */
    private static Matrix4f plainBody(HumanoidModel<?> h) {
        // v holds rotations in v[0..2], applied in Z, Y, X order, and a translation in v[3..5]; a
        // null result falls through to the crouch state.
        var init = h.body.getInitialPose();
        float[] v = currentEntity == null ? null : GenericPoses.vanilla(h, currentEntity, 0);
        var m = new Matrix4f();
        if (v != null) m.translate(v[3], v[4], v[5]).rotateZYX(v[2], v[1], v[0]);
        else if (h.crouching) m.translate(init.x, init.y + 3.2f, init.z).rotateX(0.5f);
        else m.translate(init.x, init.y, init.z).rotateZYX(init.zRot, init.yRot, init.xRot);
        // The final inverse translation makes the result relative to the initial position, so a
        // body at its initial position with no rotation gives identity.
        return m.translate(-init.x, -init.y, -init.z);
    }
}
