/*
 * Reads pose data from an optional mod through reflection and merges it into this renderer's bone
 * poses. init looks up the mod's classes, methods and fields once and remembers the outcome. Every
 * entry point checks that outcome first and catches any failure, so without the mod each call
 * returns 0 or false or does nothing. apply fills one shared pose object through set, reads its
 * fields straight back and adds them to the bone map in proportion to what the animation does not
 * already cover.
 */
package com.welvalix.freshaction.render;

import com.welvalix.freshaction.data.GeometryDef;
import com.welvalix.freshaction.runtime.BonePose;
import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/**
 * Optional bridge to the Vertige mod, resolved by reflection on first use. When the
 * mod is missing or its API differs, every method degrades to a no-op.
 *
 *  - {@link #lean}: the mod's per-player lean value.
 *  - {@link #apply}: layers the mod's pose (head, arms, legs) onto the bone map,
 *    weighted by how much of each part is not already known.
 *  - {@link #tip}: the mod's tip transform on the pose stack.
 */
final class VertigoPoses {
    private VertigoPoses() {}

    /**
     * Set on the first init call even if the lookups fail, so a missing mod is probed only once.
     */
    private static boolean looked;
    /**
     * crowd doubles as the availability flag and is cleared when any lookup fails.
     */
    private static Method crowd, of, set, tip;
    /**
     * One instance reused by every apply call; set overwrites it each time before its fields are
     * read.
     */
    private static Object pose;
    private static Field head, plantedLeg, liftedLeg,
        rightArmX, leftArmX, rightArmZ, leftArmZ;

    private static boolean init() {
        if (looked) return crowd != null;
        looked = true;
        try {
            Class<?> core = Class.forName("dev.dryaides.vertige.core.VertigeCore");
            crowd = core.getMethod("crowd");
            of = crowd.getReturnType().getMethod("of", Object.class, float.class);
            Class<?> p = Class.forName("dev.dryaides.vertige.core.Pose");
            pose = p.getConstructor().newInstance();
            set = p.getMethod("set", float.class, float.class, float.class, float.class);
            head = p.getField("head");
            plantedLeg = p.getField("plantedLeg");
            liftedLeg = p.getField("liftedLeg");
            rightArmX = p.getField("rightArmX");
            leftArmX = p.getField("leftArmX");
            rightArmZ = p.getField("rightArmZ");
            leftArmZ = p.getField("leftArmZ");
            tip = Class.forName("dev.dryaides.vertige.client.Vertige")
                .getMethod("tip", AbstractClientPlayer.class, PoseStack.class,
                    float.class, float.class, float.class);
        } catch (Throwable t) { crowd = null; }
        return crowd != null;
    }

    /** Players only: the mod's current lean, or 0 when none or unavailable. */
    static float lean(LivingEntity e) {
        if (!(e instanceof AbstractClientPlayer) || !init()) return 0;
        try {
            Object c = crowd.invoke(null);
            Object v = of.invoke(c, e, RenderHook.partialTick(e));
            // Only a positive Float counts; zero, a negative value or any other return type gives
            // 0.
            return v instanceof Float f && f > 0f ? f : 0f;
        } catch (Throwable t) { return 0; }
    }

    /**
     * Add the mod's pose to the per-bone map (degrees). Returns whether any bone
     * was changed.
     */
    static boolean apply(LivingEntity e, GeometryDef geo, Map<String, BonePose> bones,
                         float lean, double[] known) {
        if (geo == null || !init()) return false;
        try {
            float pt = RenderHook.partialTick(e);
            // interpolated body yaw, head yaw relative to the body, and head pitch
            float bodyYaw = Mth.rotLerp(pt, e.yBodyRotO, e.yBodyRot);
            // Head yaw is made relative to the body and wrapped to -180..180; a body yaw of 170
            // and a head yaw of -170 give 20.
            float headYaw = Mth.wrapDegrees(Mth.rotLerp(pt, e.yHeadRotO, e.yHeadRot) - bodyYaw);
            float headPitch = e.getViewXRot(pt);
            // The last argument is the age in ticks, including the partial tick.
            set.invoke(pose, lean, headPitch, headYaw, e.tickCount + pt);
            // Head and both legs feed only pitch, while the arms also feed roll; the
            // non-short-circuit or keeps every part applied even after one reports a change.
            boolean changed = add(geo, bones, known, 1, head.getFloat(pose), 0f);
            changed |= add(geo, bones, known, 2, rightArmX.getFloat(pose), rightArmZ.getFloat(pose));
            changed |= add(geo, bones, known, 3, leftArmX.getFloat(pose), leftArmZ.getFloat(pose));
            changed |= add(geo, bones, known, 4, liftedLeg.getFloat(pose), 0f);
            changed |= add(geo, bones, known, 5, plantedLeg.getFloat(pose), 0f);
            return changed;
        } catch (Throwable t) { return false; }
    }

    private static boolean add(GeometryDef geo, Map<String, BonePose> bones, double[] known,
                               int part, float x, float z) {
        // x pitch / z roll in radians, weighted by the part's unknown share (no known -> full weight)
        double k = 1.0 - (known == null ? 0.0 : Math.max(0.0, Math.min(1.0, known[part])));
        // A fully known part or a zero pose leaves the map untouched and creates no entry.
        if (k <= 0 || (x == 0f && z == 0f)) return false;
        Integer idx = geo.index.get(PartBlend.PARTS[part]);
        if (idx == null) return false;
        // The entry is keyed by the bone's declared name from geo.bones, not by the lookup key
        // used for geo.index.
        BonePose p = bones.computeIfAbsent(geo.bones[idx].name, n -> new BonePose());
        // Adds to any rotation already on the bone instead of replacing it.
        p.rx += Math.toDegrees(x) * k; p.rz += Math.toDegrees(z) * k;
        return true;
    }

    /** Apply the mod's tip transform to the pose stack. */
    static void tip(AbstractClientPlayer player, PoseStack stack, float ageInTicks,
                    float bodyYaw, float pt) {
        // Invocation failures are swallowed, so a failing call never propagates to the renderer.
        if (!init() || tip == null) return;
        try { tip.invoke(null, player, stack, ageInTicks, bodyYaw, pt); } catch (Throwable ignored) {}
    }
}
