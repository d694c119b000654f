/*
 * Copies per-part animation from vanilla humanoid parts into the pack's bone poses, using
 * reflected accessors that are looked up once and cached in static fields. apply reads the
 * animation object of each of six parts and captures the part's full transform with its weights
 * forced to 1. It converts that transform to pixel units and passes it to blendTo, which expresses
 * it in the bone's parent space and moves the bone's rotation and position toward it by the
 * clamped weights. Once any bone has changed, the weights of every part, overlay layers included,
 * are set to zero. refresh and ownHeldModel use the same lookup, and ownHeldModel also finds
 * context and attachable classes next to the animation type to ask whether they take over a held
 * item.
 */
package com.welvalix.freshaction.render;

import com.welvalix.freshaction.AnimConfig;
import com.welvalix.freshaction.FreshAction;
import com.welvalix.freshaction.data.GeometryDef;
import com.welvalix.freshaction.runtime.BonePose;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Matrix4f;

/**
 * Copies part animations, found on {@code ModelPart} by reflection, into the pack's bone
 * poses. When the reflected API is missing, nothing is copied.
 */
public final class PartOverridePoses {
    private PartOverridePoses() {}

    /**
     * Lower-case bone names in the same order as the parts array built in apply, so index i pairs
     * a model part with its bone in geo.index.
     */
    private static final String[] PARTS = {"body", "head", "rightarm", "leftarm", "rightleg", "leftleg"};

    /**
     * Set at the start of the first init call, before the lookup, so a failed lookup is never
     * repeated and available stays false from then on.
     */
    private static boolean looked;
    private static boolean available;
    /**
     * Accessor on ModelPart that returns the animation object; its return type supplies the weight
     * fields and, in ownHeldModel, the package where the attachable classes are searched for.
     */
    private static java.lang.reflect.Method getAnim;
    private static java.lang.reflect.Field fWeight, fPosWeight;

    /**
     * Any Throwable, such as a missing method or field, leaves available false; every other
     * reflected call in this class runs only after init has returned true.
     */
    private static boolean init() {
        if (looked) return available;
        looked = true;
        try {
            getAnim = net.minecraft.client.model.geom.ModelPart.class.getMethod("getVirtualPartAnimation");
            Class<?> c = getAnim.getReturnType();
            fWeight = c.getField("weight");
            fPosWeight = c.getField("posWeight");
            available = true;
        } catch (Throwable ignored) {
            available = false;
        }
        return available;
    }

    /**
     * Null when the part carries no animation; callers skip such parts.
     */
    private static Object anim(net.minecraft.client.model.geom.ModelPart p) throws ReflectiveOperationException {
        return getAnim.invoke(p);
    }

    /**
     * Blends every animated part into its bone and, if anything changed, resets the parts'
     * animation weights. Returns whether anything was changed.
     */
    public static boolean apply(LivingEntity e, HumanoidModel<?> h, GeometryDef geo, java.util.Map<String, BonePose> pose) {
        // Returns false without touching pose when the config switch is off, there is no geometry,
        // or the accessors were not found.
        if (!AnimConfig.get().mod_poses || geo == null || !init()) return false;
        net.minecraft.client.model.geom.ModelPart[] parts =
                {h.body, h.head, h.rightArm, h.leftArm, h.rightLeg, h.leftLeg};
        boolean changed = false;
        try {
            for (int i = 0; i < PARTS.length; i++) {
                var part = parts[i];
                Object a = anim(part);
                if (a == null) continue;
                // Both weights are clamped to [0, 1] for blending; a part whose rotation and
                // position weights are both at most 1e-4 adds nothing and is skipped.
                float wr = Math.min(1, Math.max(0, fWeight.getFloat(a)));
                float wp = Math.min(1, Math.max(0, fPosWeight.getFloat(a)));
                if (wr <= 1e-4f && wp <= 1e-4f) continue;
                // Parts with no bone of the same name in the geometry are skipped.
                Integer idx = geo.index.get(PARTS[i]);
                if (idx == null) continue;
                // Read the part's full transform with both weights forced to 1, then restore them.
                float sr = fWeight.getFloat(a), sp = fPosWeight.getFloat(a);
                var ps = new PoseStack();
                fWeight.setFloat(a, 1);
                fPosWeight.setFloat(a, 1);
                // The finally restores the original weights even if translateAndRotate throws, so
                // a failed read leaves the animation object as it was.
                try {
                    part.translateAndRotate(ps);
                } finally {
                    fWeight.setFloat(a, sr);
                    fPosWeight.setFloat(a, sp);
                }
                // The same transform in model pixel units.
                Matrix4f m = new Matrix4f().scale(16f).mul(ps.last().pose()).scale(1f / 16);
                if (blendTo(m, part.getInitialPose(), geo, idx, pose, wr, wp)) changed = true;
            }
            // Weights are set to zero only after the whole loop, and only if some bone took an
            // animation; an exception is logged at debug level and the flag gathered so far is
            // returned.
            if (changed) clear(h);
        } catch (Throwable t) {
            FreshAction.LOGGER.debug("Could not copy a part animation", t);
        }
        return changed;
    }

    /**
     * Blends one part transform into its bone: rotation by {@code wr}, position by {@code wp},
     * both relative to the bone's parent.
     *
     * @return whether the bone changed
     */
    static boolean blendTo(Matrix4f want, net.minecraft.client.model.geom.PartPose init, GeometryDef geo, int idx,
                           java.util.Map<String, BonePose> pose, float wr, float wp) {
        var b = geo.bones[idx];
        // Creates the bone's pose entry if it is missing, so pose gains an entry even when the
        // method later returns false.
        var p = pose.computeIfAbsent(b.name, k -> new BonePose());
        // The parent's world matrix is computed from the current poses, including changes already
        // made to earlier bones in this call sequence; a root bone uses identity.
        Matrix4f parent = b.parent >= 0
                ? AnimModelRenderer.boneMatrices(geo, pose)[b.parent] : new Matrix4f();
        // For a bone flagged rotationRelativeToEntity, the parent keeps only the offset it gives
        // the bone's pivot and drops its rotation, so the target is read in entity orientation.
        if (p.rotationRelativeToEntity) {
            org.joml.Vector3f w = parent.transformPosition(b.px, b.py, b.pz, new org.joml.Vector3f());
            parent = new Matrix4f().translate(w.x - b.px, w.y - b.py, w.z - b.pz);
        }
        // Strip the part's initial position.
        want = new Matrix4f(want).translate(-init.x, -init.y, -init.z);
        // q is the wanted transform in the parent's space with the pivot added back; t is q's
        // translation minus the pivot, so a transform that only rotates about the pivot gives t =
        // 0.
        Matrix4f q = new Matrix4f(parent).invert().mul(want).translate(b.px, b.py, b.pz);
        org.joml.Vector3f t = q.getTranslation(new org.joml.Vector3f()).sub(b.px, b.py, b.pz);
        // Scale is normalized out of the 3x3 before Euler angles are read in ZYX order; the
        // radians are then converted to degrees and the bone's rest rotation is subtracted.
        org.joml.Vector3f eul = q.normalize3x3(new org.joml.Matrix3f()).getEulerAnglesZYX(new org.joml.Vector3f());
        // A degenerate transform leaves the bone unchanged.
        if (!Float.isFinite(t.x + t.y + t.z + eul.x + eul.y + eul.z)) return false;
        // Angle steps take the shortest way around.
        p.rx = lerpAngle(p.rx, Math.toDegrees(eul.x) - b.rx, wr);
        p.ry = lerpAngle(p.ry, Math.toDegrees(eul.y) - b.ry, wr);
        p.rz = lerpAngle(p.rz, Math.toDegrees(eul.z) - b.rz, wr);
        // Positions move linearly toward t by wp; y moves toward -t.y, so the bone's y offset has
        // the opposite sign to the matrix translation.
        p.px += (t.x - p.px) * wp;
        p.py += (-t.y - p.py) * wp;
        p.pz += (t.z - p.pz) * wp;
        return true;
    }

    /**
     * The difference b - a is wrapped into [-180, 180) before scaling: for a = 170 and b = -170,
     * (-340 % 360 + 540) % 360 - 180 = 20, so w = 1 gives 190, which points the same way as -170,
     * instead of sweeping back 340 degrees.
     */
    private static double lerpAngle(double a, double b, double w) {
        double d = ((b - a) % 360 + 540) % 360 - 180;
        return a + d * w;
    }

    /**
     * Sets both weights to zero on every part, hat and player overlay layers included, not only on
     * the six parts blended in apply.
     */
    private static void clear(HumanoidModel<?> h) throws ReflectiveOperationException {
        for (net.minecraft.client.model.geom.ModelPart p : allParts(h)) {
            Object a = anim(p);
            if (a != null) {
                fWeight.setFloat(a, 0);
                fPosWeight.setFloat(a, 0);
            }
        }
    }

    /**
     * Player models add the jacket, sleeve and pants layers; other humanoid models give the seven
     * base parts.
     */
    private static net.minecraft.client.model.geom.ModelPart[] allParts(HumanoidModel<?> h) {
        if (h instanceof PlayerModel<?> pm)
            return new net.minecraft.client.model.geom.ModelPart[]{h.head, h.hat, h.body, h.rightArm, h.leftArm, h.rightLeg, h.leftLeg,
                    pm.jacket, pm.rightSleeve, pm.leftSleeve, pm.rightPants, pm.leftPants};
        return new net.minecraft.client.model.geom.ModelPart[]{h.head, h.hat, h.body, h.rightArm, h.leftArm, h.rightLeg, h.leftLeg};
    }

    /**
     * Runs every part's transform once on a scratch pose stack, discarding the result.
     */
    public static void refresh(net.minecraft.client.model.EntityModel<?> model) {
        // Each part is applied between pushPose and popPose, so it starts from the identity stack
        // rather than the previous part's transform; failures are logged at debug level.
        if (!(model instanceof HumanoidModel<?> h) || !init()) return;
        try {
            var ps = new PoseStack();
            for (net.minecraft.client.model.geom.ModelPart p : allParts(h)) {
                ps.pushPose();
                p.translateAndRotate(ps);
                ps.popPose();
            }
        } catch (Throwable t) {
            FreshAction.LOGGER.debug("Could not refresh part transforms", t);
        }
    }

    /**
     * Lookup state for the attachable classes, filled once on the first ownHeldModel call after
     * init succeeds; ctxClass stays null if any class or method is missing.
     */
    private static boolean itemsLooked;
    private static Class<?> ctxClass;
    private static java.lang.reflect.Method ctxBegin, ctxEnd, shouldUse;

    /** Whether the reflected attachable system handles the item held in this arm. */
    public static boolean ownHeldModel(LivingEntity e, net.minecraft.world.entity.HumanoidArm arm,
                                       net.minecraft.client.model.EntityModel<?> model) {
        if (!init()) return false;
        if (!itemsLooked) {
            itemsLooked = true;
            try {
                // The classes are searched for next to the animation type by replacing its last
                // package segment, so a return type in package a.b.c leads to
                // a.b.core.attachable.AttachableContext.
                String pkg = getAnim.getReturnType().getPackageName();
                String base = pkg.substring(0, pkg.lastIndexOf('.')) + ".core.attachable.";
                ctxClass = Class.forName(base + "AttachableContext");
                ctxBegin = ctxClass.getMethod("beginThirdPerson", LivingEntity.class,
                        net.minecraft.world.entity.EquipmentSlot.class,
                        net.minecraft.world.entity.HumanoidArm.class,
                        net.minecraft.client.model.EntityModel.class);
                ctxEnd = ctxClass.getMethod("end");
                shouldUse = Class.forName(base + "Attachable").getMethod("shouldUseSystem", ctxClass);
            } catch (Throwable ignored) { ctxClass = null; }
        }
        if (ctxClass == null) return false;
        // The stack comes from the main hand when arm is the entity's main arm and from the off
        // hand otherwise; an empty hand is never passed to the attachable system.
        net.minecraft.world.item.ItemStack s = arm == e.getMainArm() ? e.getMainHandItem() : e.getOffhandItem();
        if (s.isEmpty()) return false;
        try {
            // A new context is begun for third person with the matching slot, queried, then ended
            // in the finally even when the query throws; any failure counts as not handled, and a
            // null or non-Boolean result gives false.
            Object ctx = ctxClass.getConstructor().newInstance();
            var slot = arm == e.getMainArm() ? net.minecraft.world.entity.EquipmentSlot.MAINHAND
                    : net.minecraft.world.entity.EquipmentSlot.OFFHAND;
            ctxBegin.invoke(ctx, e, slot, arm, model);
            try {
                return Boolean.TRUE.equals(shouldUse.invoke(null, ctx));
            } finally {
                ctxEnd.invoke(ctx);
            }
        } catch (Throwable t) { return false; }
    }
}
