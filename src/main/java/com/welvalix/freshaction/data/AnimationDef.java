/*
 * Turns one JSON animation object into an AnimationDef that is sampled per bone: parse reads the
 * loop mode, the top-level expressions and the override flag, builds rotation, position and scale
 * channels for each bone through channel and vec, and collects a time-sorted timeline of scripts.
 * Channels share the caller's Env and write into a caller-owned three-element array, and each axis
 * expression sees that array's incoming value as e.thisValue before it is overwritten. The length
 * is either given outright or taken as the latest key time over all channels and timeline entries.
 */
package com.welvalix.freshaction.data;

import com.welvalix.freshaction.molang.Env;
import com.welvalix.freshaction.molang.Expr;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * A MoLang animation. Channels are either constant {@code [x,y,z]} triplets or
 * keyframe maps with pre/post values and Catmull-Rom smoothing. Per-axis MoLang
 * expression values are allowed at runtime.
 */
public final class AnimationDef {

    /**
     * ONCE is the default; parse sets LOOP for a true boolean or the string "true", and HOLD only
     * for "hold_on_last_frame".
     */
    public enum Loop { ONCE, LOOP, HOLD }

    public final String id;
    public Loop loop = Loop.ONCE;
    /** Taken from the last keyframe when no animation_length is given. */
    public double length;
    public Expr animTimeUpdate;
    public Expr blendWeight, startDelay, loopDelay;
    public boolean overridePrevious;
    public BoneAnim[] bones = new BoneAnim[0];
    /**
     * Ascending timeline times; timelineScripts holds the scripts for the same index, so both
     * arrays have equal length.
     */
    public double[] timelineTimes = new double[0];
    public Expr[][] timelineScripts = new Expr[0][];

    public AnimationDef(String id) { this.id = id; }

    /** A single timed value channel. */
    public interface Channel { void sample(Env e, double t, double[] out); double maxTime(); }

    /** Constant triplet — MoLang evaluated on every sample. */
    static final class ConstChannel implements Channel {
        final Expr x, y, z;
        ConstChannel(Expr x, Expr y, Expr z) { this.x = x; this.y = y; this.z = z; }
        /**
         * t is ignored, so the value is the same at every time; incoming components are read first
         * so each axis gets its own prior value as thisValue, and out is written only after all
         * three evaluations, leaving e.thisValue at the z input.
         */
        public void sample(Env e, double t, double[] out) {
            double tx = out[0], ty = out[1], tz = out[2];
            e.thisValue = tx; double a = x.eval(e);
            e.thisValue = ty; double b = y.eval(e);
            e.thisValue = tz; double c = z.eval(e);
            out[0] = a; out[1] = b; out[2] = c;
        }
        public double maxTime() { return 0; }
    }

    /** Keyframed channel with per-key pre/post values and Catmull-Rom smoothing. */
    static final class KeyChannel implements Channel {
        final double[] times;
        final Expr[][] pre, post;   // [k][0..2]
        final int[] lerp;           // 0 linear, 1 catmullrom, 2 step
        KeyChannel(double[] times, Expr[][] pre, Expr[][] post, int[] lerp) {
            this.times = times; this.pre = pre; this.post = post; this.lerp = lerp;
        }
        public double maxTime() { return times.length == 0 ? 0 : times[times.length - 1]; }

        /**
         * Evaluates one key's three axis expressions into dst, giving axis i the value thisV[i] as
         * e.thisValue.
         */
        private static void ev(Env e, Expr[] v, double[] thisV, double[] dst) {
            for (int i = 0; i < 3; i++) {
                e.thisValue = thisV[i];
                dst[i] = v[i].eval(e);
            }
        }

        public void sample(Env e, double t, double[] out) {
            // Snapshot of the incoming values, so every key evaluated below sees the same
            // thisValue even when ev writes straight into out.
            double[] thisV = { out[0], out[1], out[2] };
            int n = times.length;
            if (n == 0) return;
            // At or before the first key the pre value applies; a single key past its own time
            // falls through to post, so {2: {pre:[0,0,0], post:[1,1,1]}} yields 0 at t=2 and 1 at
            // t=3.
            if (n == 1 || t <= times[0]) { ev(e, t <= times[0] ? pre[0] : post[0], thisV, out); return; }
            // At or after the last key the post value holds, so the channel clamps instead of
            // extrapolating.
            if (t >= times[n - 1]) { ev(e, post[n - 1], thisV, out); return; }
            int k = 0;
            while (k < n - 2 && t >= times[k + 1]) k++;
            double t0 = times[k], t1 = times[k + 1];
            double alpha = t1 > t0 ? (t - t0) / (t1 - t0) : 0;
            double[] a = new double[3], b = new double[3];
            ev(e, post[k], thisV, a);
            // Step holds the start key's post value for the whole segment without evaluating the
            // next key.
            if (lerp[k] == 2) { System.arraycopy(a, 0, out, 0, 3); return; }
            ev(e, pre[k + 1], thisV, b);
            // Smoothing applies when either end of the segment asks for catmullrom.
            if (lerp[k] == 1 || lerp[k + 1] == 1) {
                double[] p0 = new double[3], p3 = new double[3];
                // Missing outer neighbours are replaced by the segment ends themselves; otherwise
                // they are post of the previous key and pre of the key after next.
                if (k > 0) ev(e, post[k - 1], thisV, p0); else System.arraycopy(a, 0, p0, 0, 3);
                if (k + 2 < n) ev(e, pre[k + 2], thisV, p3); else System.arraycopy(b, 0, p3, 0, 3);
                for (int i = 0; i < 3; i++)
                    out[i] = catmull(p0[i], a[i], b[i], p3[i], alpha);
            } else {
                for (int i = 0; i < 3; i++) out[i] = a[i] + (b[i] - a[i]) * alpha;
            }
        }

        /**
         * Uniform Catmull-Rom between p1 and p2 with p0 and p3 shaping the tangents: t=0 gives p1,
         * t=1 gives p2, and with p0=p1=0, p2=p3=1, t=0.5 gives 0.5*(0.5+0.75-0.25)=0.5.
         */
        static double catmull(double p0, double p1, double p2, double p3, double t) {
            double t2 = t * t, t3 = t2 * t;
            return 0.5 * (2 * p1 + (-p0 + p2) * t
                    + (2 * p0 - 5 * p1 + 4 * p2 - p3) * t2
                    + (-p0 + 3 * p1 - 3 * p2 + p3) * t3);
        }
    }

    /**
     * A null channel means the bone's JSON had no such key.
     */
    public static final class BoneAnim {
        public String bone;
        public Channel rotation, position, scale;
        /** Set when relative_to.rotation is "entity". */
        public boolean rotationRelativeToEntity;
    }

    /**
     * Absent or null values give all ones for scale and all zeros otherwise. A one-element array
     * fills every axis, so [5] yields (5,5,5), while a shorter array pads with the default, so
     * [1,2] yields (1,2,0), or (1,2,1) for scale; any non-array value is used for all three axes.
     */
    static Expr[] vec(JsonElement el, boolean scale) {
        if (el == null || el.isJsonNull()) {
            Expr d = scale ? Expr.ONE : Expr.ZERO;
            return new Expr[] { d, d, d };
        }
        if (el.isJsonArray()) {
            JsonArray a = el.getAsJsonArray();
            Expr[] r = new Expr[3];
            for (int i = 0; i < 3; i++) {
                Expr x = i < a.size() ? LazyExpr.of(a.get(i)) : null;
                // An element that LazyExpr.of maps to null falls back exactly like a missing one.
                r[i] = x != null ? x : (a.size() == 1 && i > 0) ? r[0] : (scale ? Expr.ONE : Expr.ZERO);
            }
            return r;
        }
        Expr x = LazyExpr.of(el);
        if (x == null) x = scale ? Expr.ONE : Expr.ZERO;
        return new Expr[] { x, x, x };
    }

    /**
     * Returns null for an absent key, a ConstChannel for any non-object value, and otherwise a
     * KeyChannel keyed by the numeric property names sorted through the TreeMap.
     */
    static Channel channel(JsonElement el, boolean scale) {
        if (el == null) return null;
        if (!el.isJsonObject()) {
            Expr[] v = vec(el, scale);
            return new ConstChannel(v[0], v[1], v[2]);
        }
        JsonObject o = el.getAsJsonObject();
        TreeMap<Double, JsonElement> sorted = new TreeMap<>();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            // Names that do not parse as numbers are skipped, and two names parsing to the same
            // time keep the later value.
            try { sorted.put(Double.parseDouble(e.getKey()), e.getValue()); }
            catch (NumberFormatException notTime) {
                // A bare pre/post object is a single keyframe at time 0
                if (e.getKey().equals("post") || e.getKey().equals("pre")) { sorted.put(0.0, o); break; }
            }
        }
        // The scan stops at a bare pre/post object, so numeric keys met before it remain beside
        // the time-0 key.
        int n = sorted.size();
        double[] times = new double[n];
        Expr[][] pre = new Expr[n][], post = new Expr[n][];
        int[] lerp = new int[n];
        int i = 0;
        for (Map.Entry<Double, JsonElement> e : sorted.entrySet()) {
            times[i] = e.getKey();
            JsonElement v = e.getValue();
            if (v.isJsonObject()) {
                JsonObject k = v.getAsJsonObject();
                JsonElement pr = k.get("pre"), po = k.get("post");
                if (pr == null && po == null && k.has("vector")) pr = po = k.get("vector");
                // With neither pre nor post, vec supplies the default triplet; pre shares post's
                // array when absent.
                post[i] = vec(po != null ? po : pr, scale);
                pre[i] = pr != null ? vec(pr, scale) : post[i];
                String lm = k.has("lerp_mode") ? k.get("lerp_mode").getAsString() : "linear";
                // Unknown lerp_mode strings count as linear.
                lerp[i] = lm.equals("catmullrom") ? 1 : lm.equals("step") ? 2 : 0;
            } else {
                pre[i] = post[i] = vec(v, scale);
            }
            i++;
        }
        return new KeyChannel(times, pre, post, lerp);
    }

    public static AnimationDef parse(String id, JsonObject o) {
        AnimationDef d = new AnimationDef(id);
        JsonElement loop = o.get("loop");
        if (loop != null && loop.isJsonPrimitive()) {
            if (loop.getAsJsonPrimitive().isBoolean()) d.loop = loop.getAsBoolean() ? Loop.LOOP : Loop.ONCE;
            else if ("hold_on_last_frame".equals(loop.getAsString())) d.loop = Loop.HOLD;
            else if ("true".equals(loop.getAsString())) d.loop = Loop.LOOP;
        }
        d.animTimeUpdate = LazyExpr.of(o.get("anim_time_update"));
        d.blendWeight = LazyExpr.of(o.get("blend_weight"));
        d.startDelay = LazyExpr.of(o.get("start_delay"));
        d.loopDelay = LazyExpr.of(o.get("loop_delay"));
        d.overridePrevious = o.has("override_previous_animation") && o.get("override_previous_animation").getAsBoolean();

        double maxKey = 0;
        List<BoneAnim> list = new ArrayList<>();
        if (o.has("bones") && o.get("bones").isJsonObject()) {
            for (Map.Entry<String, JsonElement> be : o.getAsJsonObject("bones").entrySet()) {
                // Non-object bone entries are skipped entirely.
                if (!be.getValue().isJsonObject()) continue;
                JsonObject bo = be.getValue().getAsJsonObject();
                BoneAnim ba = new BoneAnim();
                // Stored lowercase with Locale.ROOT so the result does not depend on the default
                // locale.
                ba.bone = be.getKey().toLowerCase(Locale.ROOT);
                ba.rotation = channel(bo.get("rotation"), false);
                ba.position = channel(bo.get("position"), false);
                ba.scale = channel(bo.get("scale"), true);
                if (bo.has("relative_to") && bo.get("relative_to").isJsonObject()) {
                    JsonObject rt = bo.getAsJsonObject("relative_to");
                    ba.rotationRelativeToEntity = rt.has("rotation")
                            && "entity".equals(rt.get("rotation").getAsString());
                }
                // ConstChannel contributes 0, so only keyframed channels can raise maxKey.
                for (Channel c : new Channel[] { ba.rotation, ba.position, ba.scale })
                    if (c != null) maxKey = Math.max(maxKey, c.maxTime());
                list.add(ba);
            }
        }
        d.bones = list.toArray(new BoneAnim[0]);

        if (o.has("timeline") && o.get("timeline").isJsonObject()) {
            TreeMap<Double, Expr[]> tl = new TreeMap<>();
            // Only numeric timeline keys are kept; their times also count toward maxKey.
            for (Map.Entry<String, JsonElement> te : o.getAsJsonObject("timeline").entrySet()) {
                try {
                    double t = Double.parseDouble(te.getKey());
                    tl.put(t, EntityDef.scripts(te.getValue()));
                    maxKey = Math.max(maxKey, t);
                } catch (NumberFormatException ignored) {}
            }
            d.timelineTimes = tl.keySet().stream().mapToDouble(Double::doubleValue).toArray();
            d.timelineScripts = tl.values().toArray(new Expr[0][]);
        }
        // An explicit animation_length wins even when shorter than the last key; otherwise maxKey
        // is used, which is 0 when there are only constant channels and no timeline.
        d.length = o.has("animation_length") ? o.get("animation_length").getAsDouble() : maxKey;
        return d;
    }
}
