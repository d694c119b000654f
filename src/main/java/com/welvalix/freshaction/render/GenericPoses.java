/*
 * Finds which humanoid parts another mod has changed after vanilla posed them, and blends those
 * parts onto the skeleton. snapshot must run right after vanilla's setupAnim to record nine values
 * per part, keyed by model. apply later calls differing, which compares the live parts with that
 * record once per snapshot and returns a bitmask. apply keeps a per-entity Track that counts
 * consecutive differing frames and confirms a part after START_FRAMES. It keeps the part for HOLD
 * after the last confirmation and hands the surviving mask to the shared PartBlend, which fades
 * bones in and out. Both maps are weak, so models and entities that are no longer referenced lose
 * their entries.
 */
package com.welvalix.freshaction.render;

import com.welvalix.freshaction.AnimConfig;
import com.welvalix.freshaction.data.GeometryDef;
import com.welvalix.freshaction.runtime.BonePose;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

/**
 * Detects poses that other mods write onto a {@link HumanoidModel}
 * and carries them over to the {@code .geo.json} skeleton.
 *
 * <p>The model values are remembered right after vanilla's {@code setupAnim}
 * ({@link #snapshot}) and compared later: a part that differs from the snapshot
 * for several consecutive frames is treated as posed by another mod, and its
 * pose is blended onto the matching bone through {@link PartBlend}.</p>
 */
public final class GenericPoses {
    private GenericPoses() {}

    /**
     * Bit i of every mask in this class stands for PARTS[i], so body is 1 and leftleg is 32. The
     * order must match parts() and PartBlend.PARTS.
     */
    static final String[] PARTS = {"body", "head", "rightarm", "leftarm", "rightleg", "leftleg"};
    private static final int VALUES = 9; // rx,ry,rz, px,py,pz, sx,sy,sz

    /** Values vanilla has written: rotation + position + scale, per part, per model. */
    private static final class Snap {
        /** Entity still waiting for the comparison in {@link #differing}. */
        LivingEntity entity;
        /** Entity the snapshot was taken for. */
        LivingEntity of;
        /**
         * Part i occupies v[i*9] to v[i*9+8], in the order read() writes them.
         */
        final float[] v = new float[PARTS.length * VALUES];
    }

    /** Consecutive frames of difference per part, per entity. */
    private static final class Track {
        final int[] streak = new int[PARTS.length];
        /** Parts taken over (bitmask). */
        int take;
        /** When a part was last confirmed as differing (nanoseconds). */
        long lastFound = -1;
    }

    /**
     * Keyed by model. One model can be rendered for different entities, so the Snap records which
     * entity its values belong to, and every lookup checks that.
     */
    private static final Map<HumanoidModel<?>, Snap> SNAPS = new WeakHashMap<>();
    private static final Map<LivingEntity, Track> TRACKS = new WeakHashMap<>();

    /** Frames of continuous difference before believing the pose is there. */
    private static final int START_FRAMES = 2;
    /**
     * How long (ns) the mod's pose is kept after the last confirmed frame of
     * difference. {@code take} accumulates during this time.
     */
    private static final long HOLD = 500_000_000L;

    /** Blending of the detected parts, with the absolute source. */
    private static final PartBlend BLEND = new PartBlend(0.2);

    /**
     * The index order must match PARTS, so that bit i and array slot i name the same part.
     */
    private static ModelPart[] parts(HumanoidModel<?> h) {
        return new ModelPart[]{h.body, h.head, h.rightArm, h.leftArm, h.rightLeg, h.leftLeg};
    }

    private static void read(ModelPart p, float[] v, int at) {
        v[at] = p.xRot;
        v[at + 1] = p.yRot;
        v[at + 2] = p.zRot;
        v[at + 3] = p.x;
        v[at + 4] = p.y;
        v[at + 5] = p.z;
        v[at + 6] = p.xScale;
        v[at + 7] = p.yScale;
        v[at + 8] = p.zScale;
    }

    /**
     * Snapshot of the parts' vanilla values (to be called right after
     * vanilla's {@code setupAnim}).
     */
    public static void snapshot(HumanoidModel<?> h, LivingEntity e) {
        // The Snap is reused across frames and overwritten in place rather than reallocated.
        Snap s = SNAPS.computeIfAbsent(h, k -> new Snap());
        // Setting entity arms exactly one comparison in differing. of stays set, so vanilla() can
        // still answer after that comparison has consumed the snapshot.
        s.entity = e;
        s.of = e;
        ModelPart[] p = parts(h);
        for (int i = 0; i < p.length; i++) read(p[i], s.v, i * VALUES);
    }

    /** The vanilla rx,ry,rz,px,py,pz,sx,sy,sz of the {@code part}-th part or null. */
    static float[] vanilla(HumanoidModel<?> h, LivingEntity e, int part) {
        Snap s = SNAPS.get(h);
        if (s == null || s.of != e) return null;
        // Returns a new nine-element array, so callers cannot alter the stored snapshot.
        return Arrays.copyOfRange(s.v, part * VALUES, part * VALUES + VALUES);
    }

    /** Difference in degrees (shortest path). */
    private static float angleDiff(float a, float b) {
        double d = Math.toDegrees(a - b);
        // Wraps the difference into [-180, 180) before taking the absolute value; the +540 keeps
        // the dividend positive. Example: 350° against 10° gives d = 340, then (340 + 540) % 360 -
        // 180 = -20, so the result is 20.
        d = ((d % 360.0) + 540.0) % 360.0 - 180.0;
        return (float) Math.abs(d);
    }

    /**
     * One bit per part whose current values differ from the snapshot, or -1 when
     * there is no pending snapshot for this entity. Non-finite differences are ignored.
     */
    private static int differing(LivingEntity e, HumanoidModel<?> h, StringBuilder b) {
        AnimConfig cfg = AnimConfig.get();
        Snap s = SNAPS.get(h);
        // Clearing entity below means a second call without a new snapshot returns -1, so one
        // snapshot is compared at most once.
        if (s == null || s.entity != e) return -1; // nothing to compare with
        s.entity = null;
        // The threshold never drops below 0.5 degrees, even if the config is lower or zero.
        float thr = Math.max(0.5f, cfg.auto_mod_poses_threshold);
        float[] now = new float[VALUES];
        ModelPart[] p = parts(h);
        int found = 0;
        for (int i = 0; i < p.length; i++) {
            // An ignored part never sets its bit, so apply resets its streak every frame.
            if (cfg.auto_mod_poses_ignored_parts.contains(PARTS[i])) continue;
            read(p[i], now, 0);
            int at = i * VALUES;
            float rot = Math.max(angleDiff(now[0], s.v[at]),
                    Math.max(angleDiff(now[1], s.v[at + 1]), angleDiff(now[2], s.v[at + 2])));
            float pos = Math.max(Math.abs(now[3] - s.v[at + 3]),
                    Math.max(Math.abs(now[4] - s.v[at + 4]), Math.abs(now[5] - s.v[at + 5])));
            float scl = Math.max(Math.abs(now[6] - s.v[at + 6]),
                    Math.max(Math.abs(now[7] - s.v[at + 7]), Math.abs(now[8] - s.v[at + 8])));
            // A NaN or infinite value in any of the three maxima makes the sum non-finite, so the
            // part is skipped.
            if (!Float.isFinite(rot + pos + scl)) continue; // corrupt values: ignore
            // Position threshold is a quarter of the angular one; scale counts too.
            if (rot > thr || pos > thr / 4 || scl > 0.05f) {
                found |= 1 << i;
                if (b != null) b.append(String.format(Locale.ROOT,
                        "%s(%.0f° %.1fpx) ", PARTS[i], rot, pos));
            }
        }
        return found;
    }

    /** Description of recent detection (for the debug overlay). */
    public static String dbg = "";

    /**
     * Apply to the {@code .geo.json} skeleton the pose imposed by another mod.
     *
     * @param claimed bitmask of parts occupied by our animation: they no longer count.
     * @return {@code true} if it modified some bone.
     */
    public static boolean apply(LivingEntity e, HumanoidModel<?> h, GeometryDef geo,
            Map<String, BonePose> pose, int claimed) {
        AnimConfig cfg = AnimConfig.get();
        // Cleared on every call, so the overlay shows only the current frame.
        dbg = "";
        Track t = TRACKS.get(e);
        StringBuilder b = cfg.debug_interactions ? new StringBuilder() : null;
        // -1 means no fresh snapshot this frame. The found > 0 checks below leave it unchanged, so
        // the streak loop is skipped and the counters keep their values.
        int found = differing(e, h, b);
        if (!cfg.auto_mod_poses || geo == null) found = 0;
        // Riders of a riding mod keep their pose unless configured otherwise.
        if (found > 0 && ModPoses.ridingModRider(e) && !cfg.riding_mod_pose) found = 0;

        // 63 has all six part bits set.
        boolean all = (claimed & 63) == 63; // whole body occupied by our animation
        if (found > 0) found &= ~claimed; // occupied parts don't come into play

        if (t == null) {
            // Entities with nothing detected and no running blend get no Track at all.
            if (found <= 0 && !BLEND.active(e)) return false;
            t = new Track();
            TRACKS.put(e, t);
        }
        long now = System.nanoTime();

        // When the whole body is claimed or the feature is off, all detection state is dropped.
        // BLEND.apply below then fades out whatever was blended.
        if (all || !cfg.auto_mod_poses) {
            t.take = 0;
            t.lastFound = -1;
            Arrays.fill(t.streak, 0);
        } else if (found >= 0) {
            // Commit the part only after START_FRAMES CONSECUTIVE frames.
            int confirmed = 0;
            // A part needs START_FRAMES comparisons in a row: differing, differing confirms on the
            // second frame, while differing, same, differing starts over at 1.
            for (int i = 0; i < PARTS.length; i++) {
                if ((found & (1 << i)) != 0) {
                    if (++t.streak[i] >= START_FRAMES) confirmed |= 1 << i;
                } else {
                    t.streak[i] = 0;
                }
            }
            // take only gains bits while confirmations keep coming. Bits are cleared only when the
            // hold expires.
            if (confirmed != 0) { t.lastFound = now; t.take |= confirmed; }
        }
        // Keep the pose taken for a while after the last confirmation (see HOLD).
        boolean on = t.lastFound >= 0 && now - t.lastFound < HOLD;
        // Example: if the last confirmation was 0.3 s ago the pose is kept; after 0.5 s take is
        // cleared and the blend fades out.
        if (!on) t.take = 0;
        // claimed is masked again because take can hold bits that were confirmed before those
        // parts became claimed.
        int want = on ? (t.take & ~claimed) : 0;
        // Called even when want is empty, so the blend can fade out parts it was showing.
        boolean changed = BLEND.apply(e, h, geo, pose, PartBlend.of(want), false);
        boolean counting = false;
        for (int c : t.streak) counting |= c > 0;
        // The Track is dropped only when nothing is held, counting or fading, so a new detection
        // starts with fresh streaks.
        if (!on && !counting && !BLEND.active(e)) TRACKS.remove(e);
        if (b != null && BLEND.active(e)) dbg = "altre mod: " + b.toString().trim()
                + " -> " + PartBlend.names(want) + " peso=" + PartBlend.weights(BLEND.weights(e));
        return changed;
    }
}
