/*
 * Fades an external pose onto skeleton bones part by part, with separate weights per entity. Each
 * apply call moves the six weights toward the wanted targets by elapsed time divided by fade. It
 * asks the Source to write the target pose for parts that are still wanted, records that pose, and
 * lerps each bone from its prior values toward it with a smoothstep weight. Parts no longer wanted
 * fade out using the recorded pose. The per-entity State is created on the first call that wants
 * something and dropped once nothing is wanted and no weight remains.
 */
package com.welvalix.freshaction.render;

import com.welvalix.freshaction.FreshAction;
import com.welvalix.freshaction.data.GeometryDef;
import com.welvalix.freshaction.runtime.BonePose;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

/**
 * Per-part blend of an external pose onto the skeleton bones, per entity.
 *
 * <p>The per-part target is given by a {@link Source}. Weights fade in and out
 * over {@code fade} seconds; the last placed pose of each bone is kept so it can
 * be faded out (or held when {@code hold} is set) without asking the source.</p>
 */
final class PartBlend {
    /** Vanilla part order. */
    static final String[] PARTS = {"body", "head", "rightarm", "leftarm", "rightleg", "leftleg"};

    /** Source of the "pose desired" for the i-th part (vanilla order). */
    interface Source {
        /** Writes the desired pose of the i-th part into {@code pose}; false if it could not. */
        boolean place(int i, HumanoidModel<?> h, GeometryDef geo, Map<String, BonePose> pose);
    }

    /** Default source: copies the part's current model values onto its bone. */
    static final Source ABSOLUTE = (i, h, geo, pose) ->
            ModPoses.copy(parts(h)[i], PARTS[i], geo, pose);

    /**
     * w holds the current weights, held maps bone name to the last target pose, and last is the
     * previous call time in nanoseconds, or -1 before the first call.
     */
    private static final class State {
        final double[] w = new double[PARTS.length];
        final Map<String, double[]> held = new HashMap<>();
        long last = -1;
    }

    private final Map<LivingEntity, State> states = new WeakHashMap<>();
    private final Source source;
    private final double fade;

    PartBlend(double fade) {
        this(fade, ABSOLUTE);
    }

    PartBlend(double fade, Source source) {
        this.fade = fade;
        this.source = source;
    }

    static ModelPart[] parts(HumanoidModel<?> h) {
        return new ModelPart[]{h.body, h.head, h.rightArm, h.leftArm, h.rightLeg, h.leftLeg};
    }

    /** Target 1.0 for each part whose bit is set in the mask. */
    static double[] of(int mask) {
        // Example: mask 5 gives {1, 0, 1, 0, 0, 0}.
        double[] t = new double[PARTS.length];
        for (int i = 0; i < PARTS.length; i++) if ((mask & (1 << i)) != 0) t[i] = 1;
        return t;
    }

    boolean active(LivingEntity e) {
        return states.containsKey(e);
    }

    double[] weights(LivingEntity e) {
        State s = states.get(e);
        return s == null ? null : s.w;
    }

    /**
     * Steps the blend of {@code e} toward {@code want} and writes the result into {@code pose}.
     * With {@code hold} the kept pose is used instead of asking the source.
     *
     * @return {@code true} if something has been modified in {@code pose}.
     */
    boolean apply(LivingEntity e, HumanoidModel<?> h, GeometryDef geo,
                  Map<String, BonePose> pose, double[] want, boolean hold) {
        State s = states.get(e);
        boolean wanted = false;
        for (double v : want) wanted |= v > 0;
        if (s == null) {
            if (!wanted || geo == null) return false;
            s = new State();
            states.put(e, s);
        }
        long now = System.nanoTime();
        // The first call has dt 0. Gaps are capped at 0.1 s, so a stall does not complete a fade
        // in one jump.
        double dt = s.last < 0 ? 0 : Math.min(0.1, (now - s.last) / 1_000_000_000d);
        s.last = now;
        boolean changed = false, any = false;
        try {
            for (int i = 0; i < PARTS.length; i++) {
                double target = Math.max(0, Math.min(1, want[i]));
                // Example: with fade 0.2 and dt about 0.0167 s, as at 60 fps, step is about 0.083,
                // so a full fade takes about 12 frames.
                double step = dt / fade;
                if (s.w[i] < target) s.w[i] = Math.min(target, s.w[i] + step);
                else s.w[i] = Math.max(target, s.w[i] - step);
                // On the first call dt is 0 and the weight would stay 0. A tiny seed lets the
                // source be asked and its pose recorded straight away.
                if (target > 0 && s.w[i] == 0 && dt == 0) s.w[i] = 1e-4;
                // Without geometry nothing is written and any stays false, so the state can be
                // dropped when nothing is wanted.
                if (s.w[i] <= 0 || geo == null) continue;
                any = true;
                Integer idx = geo.index.get(PARTS[i]);
                if (idx == null) continue;
                String name = geo.bones[idx].name;
                BonePose p = pose.computeIfAbsent(name, k -> new BonePose());
                // The bone's values are captured before the source overwrites them; they are the
                // blend's starting point and the rollback on failure.
                double[] own = {p.rx, p.ry, p.rz, p.px, p.py, p.pz};
                double[] to;
                if (target > 0 && !hold) {
                    // If the source fails, the bone is put back exactly as it was and this part is
                    // skipped for the frame.
                    if (!source.place(i, h, geo, pose)) {
                        restore(p, own);
                        continue;
                    }
                    to = new double[]{p.rx, p.ry, p.rz, p.px, p.py, p.pz};
                    // Recorded so the part can fade out later without asking the source again.
                    s.held.put(name, to);
                } else {
                    to = s.held.get(name);
                    // With nothing recorded for this bone, it is left untouched.
                    if (to == null) continue;
                }
                // Smoothstep on the weight.
                double w = s.w[i] * s.w[i] * (3 - 2 * s.w[i]);
                p.rx = ModPoses.lerpAngle(own[0], to[0], w);
                p.ry = ModPoses.lerpAngle(own[1], to[1], w);
                p.rz = ModPoses.lerpAngle(own[2], to[2], w);
                p.px = own[3] + (to[3] - own[3]) * w;
                p.py = own[4] + (to[4] - own[4]) * w;
                p.pz = own[5] + (to[5] - own[5]) * w;
                changed = true;
            }
        } catch (Throwable ex) {
            // A throw ends the loop for this call. Parts handled before it keep their blended
            // values, and the state-removal check still runs.
            FreshAction.LOGGER.debug("Could not copy a pose of another mod", ex);
        }
        // Nothing active and nothing wanted: drop the state.
        if (!any && !wanted) states.remove(e);
        return changed;
    }

    private static void restore(BonePose p, double[] own) {
        p.rx = own[0];
        p.ry = own[1];
        p.rz = own[2];
        p.px = own[3];
        p.py = own[4];
        p.pz = own[5];
    }

    /** Bitmask names for debug. */
    static String names(int m) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < PARTS.length; i++) {
            // Example: mask 5 gives "body,rightarm", and an empty mask gives "-".
            if ((m & (1 << i)) != 0) b.append(b.length() > 0 ? "," : "").append(PARTS[i]);
        }
        return b.length() == 0 ? "-" : b.toString();
    }

    static String weights(double[] w) {
        if (w == null) return "-";
        StringBuilder b = new StringBuilder();
        // One decimal per weight, separated by "/", for example "1.0/0.0/0.5/0.0/0.0/0.0".
        for (double v : w) b.append(b.length() > 0 ? "/" : "")
                .append(String.format(Locale.ROOT, "%.1f", v));
        return b.toString();
    }
}
