/*
 * Runs one frame of entity animation through a single static Env: evaluate clamps the frame time,
 * runs the initialize scripts (first frame only) and the pre_animation scripts, resets every bone
 * pose, and hands each root animate entry to play. play resolves a short name to an id and
 * dispatches it. A controller goes to updateController, which handles transitions, lifecycle
 * scripts and blending between the old and new states. Any other animation goes to playAnim, which
 * loops, fires timeline scripts and adds weighted samples into the BonePose map. All calls share
 * ENV, the depth counter and the TMP buffer, so one evaluation must finish before another starts.
 */
package com.welvalix.freshaction.runtime;

import com.welvalix.freshaction.data.AnimData;
import com.welvalix.freshaction.data.AnimationDef;
import com.welvalix.freshaction.data.ControllerDef;
import com.welvalix.freshaction.molang.Env;
import com.welvalix.freshaction.molang.Expr;
import com.welvalix.freshaction.molang.Queries;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Rabbit;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Ghast;

/**
 * Evaluates a {@code EntityDef}'s animation graph each frame: root-level
 * {@code animate} entries, controllers (state machine + transitions + blend
 * time), looping with timeline events, and per-bone position/rotation/scale.
 */
public final class Animator {

    /**
     * Shared by every evaluation; evaluate overwrites its entity, state, timing and finished
     * fields at the start of each call, so nothing from an earlier entity leaks into the next one.
     */
    public static final Env ENV = new Env();
    /** Controlled clock (ns) used instead of System.nanoTime; -1 disables. */
    public static long fakeNanos = -1;
    /**
     * Controller nesting depth within one evaluate; reset to 0 before the root entries run and
     * capped in play, which bounds recursion when controllers reference each other.
     */
    private static int depth;

    private Animator() {}

    /** Normalize degrees into [-180, 180]. */
    private static double wrap180(double deg) {
        // Java's % keeps the dividend's sign, so the value lies in (-360, 360) and one adjustment
        // suffices: 370 becomes 10, -190 becomes 170, and 180 stays 180.
        deg %= 360.0;
        if (deg > 180.0) deg -= 360.0;
        else if (deg < -180.0) deg += 360.0;
        return deg;
    }

    /**
     * Transition condition truth: numeric non-zero, string non-empty, otherwise non-null.
     */
    static boolean truthy(Expr e, Env env) {
        if (e == null) return true; // null condition = always transition
        Object o = e.evalObj(env);
        if (o instanceof Double d) return d != 0;
        if (o instanceof String s) return !s.isEmpty();
        // A null result from evalObj counts as false, so a condition that yields nothing never
        // fires a transition.
        return o != null;
    }

    /** Evaluates each script in order. */
    public static void run(Env e, Expr[] scripts) {
        // Results are discarded; scripts matter only for their side effects on the env and
        // variables. A null array throws.
        for (Expr s : scripts) s.evalObj(e);
    }

    /** The engine's model-scale multiplier: baby = 0.5, further multiplied for
     *  ghast = 4.5, wither = 2, rabbit = 0.55, others = 1. */
    static double engineScale(LivingEntity entity) {
        // Factors multiply, so a baby ghast gets 0.5 * 4.5 = 2.25.
        double s = entity.isBaby() ? 0.5 : 1.0;
        if (entity instanceof Ghast) s *= 4.5;
        if (entity instanceof WitherBoss) s *= 2.0;
        if (entity instanceof Rabbit) s *= 0.55;
        return s;
    }

    /** Run one frame of animation for {@code entity}, leaving the per-bone
     *  {@link BonePose}s in {@code st.pose}. */
    public static void evaluate(LivingEntity entity, EntityState st, float partialTick) {
        evaluate(entity, st, partialTick, null);
    }

    /** As above, with {@code context} installing query context-variables in the same molang env
     *  (so init/pre/animations all see them). */
    public static void evaluate(LivingEntity entity, EntityState st, float partialTick,
                                Consumer<Env> context) {
        evaluate(entity, st, partialTick, context, null);
    }

    /** As above, with {@code afterPre} running after {@code pre_animation}, before the
     *  {@code animate} entries are evaluated. */
    public static void evaluate(LivingEntity entity, EntityState st, float partialTick,
                                Consumer<Env> context,
                                Consumer<Env> afterPre) {
        Env e = ENV;
        e.entity = entity;
        e.state = st;
        e.partialTick = partialTick;
        e.arrays = null;
        e.animTime = 0;
        e.stateTime = 0;
        e.allFinished = false;
        e.anyFinished = false;

        // A non-negative fakeNanos replaces the wall clock, making frame timing reproducible.
        long now = fakeNanos >= 0 ? fakeNanos : System.nanoTime();
        // On the first frame lastNanos is -1, so dt is 0. A 20 ms gap gives 0.02. The clamps keep
        // a long pause from jumping animations more than half a second and a clock moved backwards
        // from running them in reverse.
        double dt = st.lastNanos < 0 ? 0 : (now - st.lastNanos) / 1_000_000_000.0;
        if (dt > 0.5) dt = 0.5;
        if (dt < 0) dt = 0;
        st.lastNanos = now;
        e.deltaTime = dt;
        // Frame counter compared against each instance's lastFrame; a gap of more than one frame
        // is how play and playAnim detect restarts.
        st.frame++;

        // Per-frame scratch is cleared before the context callback runs, so only this frame's
        // context variables are visible.
        e.temps.clear();
        e.context.clear();
        e.attached = false;
        // Install context-variables BEFORE anything evaluates, so binds/conditions observe
        // them in their first frame.
        if (context != null) context.accept(e);
        // Computed before Queries.setEngineVariables runs, so the value is current for this frame.
        st.engineScale = engineScale(entity);
        Queries.setEngineVariables(e);

        // Runs once per EntityState; EntityStates.get builds a new state when the definition
        // changes, which runs initialize again.
        if (!st.initialized) {
            run(e, st.def.initialize);
            st.initialized = true;
        }
        run(e, st.def.preAnimation);
        if (afterPre != null) afterPre.accept(e);

        // Reset pose only after the existing pose has been read by molang in pre_animation.
        for (BonePose p : st.pose.values()) p.reset();
        // Restarts nesting for this frame; a leftover value would wrongly mark root controllers as
        // nested.
        depth = 0;

        // Root entries play into st.rootAnims. Weights are re-evaluated every frame, and a weight
        // of 0 or less is skipped inside play.
        for (ControllerDef.AnimRef ref : st.def.animate) {
            double w = ref.weight() == null ? 1.0 : ref.weight().eval(e);
            play(e, st, ref.name(), w, st.rootAnims);
        }

        // Per-axis model scale: overall scale times the axis-specific scale.
        double s = st.def.scale != null ? st.def.scale.eval(e) : 1.0;
        st.scaleX = (float) (s * (st.def.scaleX != null ? st.def.scaleX.eval(e) : 1.0));
        st.scaleY = (float) (s * (st.def.scaleY != null ? st.def.scaleY.eval(e) : 1.0));
        st.scaleZ = (float) (s * (st.def.scaleZ != null ? st.def.scaleZ.eval(e) : 1.0));
    }

    /** Looks up model key by short name and plays it into the given map (root or controller). */
    static void play(Env e, EntityState st, String shortName, double w,
                             Map<String, EntityState.AnimInstance> store) {
        // A skipped animation keeps its old lastFrame, so once its weight becomes positive again
        // after a gap it restarts from the beginning.
        if (w <= 0) return;
        // Unknown short names are ignored without error.
        String id = st.def.animations.get(shortName);
        if (id == null) return;
        AnimData.Loaded data = AnimData.get();
        // Controllers are recognised only by this id prefix.
        if (id.startsWith("controller.")) {
            ControllerDef cd = data.controllers.get(id);
            if (cd == null) return;
            // Controller instances live in st.controllers by short name, whatever store was passed
            // in.
            EntityState.ControllerInstance ci = st.controllers.get(shortName);
            // A nested controller that missed a frame is re-entered from its initial state.
            boolean nestedRestart = ci != null && depth > 0 && ci.lastFrame >= 0 && ci.lastFrame < st.frame - 1;
            if (ci == null || ci.def != cd || nestedRestart) {
                ci = new EntityState.ControllerInstance(cd);
                st.controllers.put(shortName, ci);
            }
            // Recorded even when the depth limit stops evaluation below, so the controller is not
            // treated as re-entered next frame.
            ci.lastFrame = st.frame;
            // Checked before incrementing, so nesting stops after nine controller levels.
            if (depth > 8) return;
            depth++;
            // Isolate this controller's state-local time and finished flags from the caller and
            // from sibling controllers.
            double savedStateTime = e.stateTime;
            boolean savedAny = e.anyFinished;
            boolean savedAll = e.allFinished;
            // finally restores depth and the env flags even if a script throws, keeping later
            // siblings and frames consistent.
            try {
                updateController(e, st, ci, w);
            } finally {
                depth--;
                e.stateTime = savedStateTime;
                e.anyFinished = savedAny;
                e.allFinished = savedAll;
            }
        } else {
            AnimationDef ad = data.animations.get(id);
            if (ad == null) return;
            // Instances are keyed by short name within the given store, so the same animation in
            // the root list and in a controller state keeps separate timers. A changed definition
            // replaces the instance.
            EntityState.AnimInstance ai = store.get(shortName);
            if (ai == null || ai.def != ad) {
                ai = new EntityState.AnimInstance(ad);
                store.put(shortName, ai);
            }
            playAnim(e, st, ai, w);
        }
    }

    /** Fire timeline keyframe scripts in (from, to]. */
    static void fireTimeline(Env e, AnimationDef d, double from, double to) {
        // The interval is open at from, so a key exactly at the previous time is not fired twice.
        // Example: from 0.4 and to 0.6 fire keys at 0.5 and 0.6 but not at 0.4. The from value -1
        // makes a key at 0 fire. timelineScripts must be parallel to timelineTimes.
        final double[] t = d.timelineTimes;
        for (int i = 0; i < t.length; i++) {
            if (t[i] > from && t[i] <= to) run(e, d.timelineScripts[i]);
        }
    }

    /** Plays a single animation instance with looping/holding and writes into {@code pose}. */
    static void playAnim(Env e, EntityState st, EntityState.AnimInstance ai, double w) {
        AnimationDef d = ai.def;
        // Restored on every exit so the caller, such as an enclosing controller, sees its own
        // anim_time again.
        double savedAnimTime = e.animTime;

        // Restart detection: a gap of one frame is steady state, more means a (re)start.
        boolean restart = ai.lastFrame < st.frame - 1;
        if (restart) {
            ai.time = 0;
            ai.prevLocal = -1;
            ai.finished = false;
            ai.loopWait = 0;
            e.animTime = 0;
            // start_delay is evaluated once per restart, with anim_time 0.
            ai.startDelay = d.startDelay != null ? d.startDelay.eval(e) : 0.0;
        } else if (ai.lastFrame != st.frame) {
            // The expression sees the previous time as anim_time, and its result becomes the new
            // time instead of adding delta time.
            if (d.animTimeUpdate != null) {
                e.animTime = ai.time;
                ai.time = d.animTimeUpdate.eval(e);
            } else {
                ai.time += e.deltaTime;
            }
        }
        ai.lastFrame = st.frame;

        // The animation's own start_delay is held: time - delay is the effective animation time.
        double local = ai.time - ai.startDelay;
        double len = d.length;

        if (local < 0) {
            // With anim_time_update and no start_delay, negative local time is allowed.
            if (d.animTimeUpdate != null && ai.startDelay == 0) {
                // Wraps a negative time into [0, len) for looping clips: local -0.25 with len 1
                // gives 0.75. Non-looping clips keep the negative value and are sampled at it.
                if (len > 0 && d.loop == AnimationDef.Loop.LOOP) local = ((local % len) + len) % len;
                // fall through to apply
            } else {
                // Still within the start delay: restore query.anim_time and skip.
                e.animTime = savedAnimTime;
                return;
            }
        }

        boolean apply = true;
        if (len > 0) {
            switch (d.loop) {
                case LOOP:
                    // While counting down loop_delay, the pose is sampled at 0. prevLocal = len
                    // keeps keys from firing until the countdown ends. Then time returns to the
                    // start delay and prevLocal -1 lets keys at 0 fire again.
                    if (ai.loopWait > 0) {
                        ai.loopWait -= e.deltaTime;
                        if (ai.loopWait > 0) { local = 0; ai.time = len + ai.startDelay; ai.prevLocal = len; }
                        else { local = 0; ai.time = ai.startDelay; ai.prevLocal = -1; }
                    } else if (local >= len && d.loopDelay != null) {
                        // Reached the end: fire the timeline at end-of-animation, mark finished,
                        // then wait loop_delay before restarting.
                        e.animTime = len;
                        fireTimeline(e, d, ai.prevLocal, len);
                        ai.finished = true;
                        // loop_delay is evaluated with anim_time equal to the length. Example: a
                        // value of 1.0 holds the pose for about one second before the next cycle.
                        ai.loopWait = d.loopDelay.eval(e);
                        // A delay of 0 or less wraps like a clip without loop_delay.
                        if (ai.loopWait > 0) { local = 0; ai.time = len + ai.startDelay; ai.prevLocal = len; }
                        else { ai.loopWait = 0; local %= len; ai.time = local + ai.startDelay; ai.prevLocal = -1; }
                    } else if (local >= len) {
                        // Wrapping without loop_delay: fire the end-of-animation keyframes at
                        // `len` before the time wraps.
                        e.animTime = len;
                        fireTimeline(e, d, ai.prevLocal, len);
                        // Example: len 2 and local 2.3 give 0.3. prevLocal -1 then lets keys in
                        // (-1, 0.3] fire below. In LOOP mode, finished stays true after the first
                        // wrap until a restart.
                        local %= len;
                        ai.time = local + ai.startDelay; ai.prevLocal = -1;
                        ai.finished = true;
                    }
                    break;
                case HOLD:
                    // HOLD keeps applying the final pose every frame after the end.
                    if (local >= len) { local = len; ai.finished = true; }
                    break;
                case ONCE:
                    // The first frame past the end still applies the final pose and sets finished.
                    // Every later frame applies nothing, so the clip stops contributing until it
                    // restarts.
                    if (local >= len) {
                        if (ai.finished) apply = false;
                        ai.finished = true;
                        local = len;
                    }
                    break;
            }
        } else {
            // A zero-length clip counts as finished at once unless it loops; a looping one never
            // finishes.
            ai.finished = d.loop != AnimationDef.Loop.LOOP;
        }

        // Expose local animation time to molang (timeline scripts + curve bindings read it).
        e.animTime = local;

        // Keyframes fire as time crosses them forward.
        if (d.timelineTimes.length > 0 && local > ai.prevLocal) {
            fireTimeline(e, d, ai.prevLocal, local);
        }
        ai.prevLocal = local;

        double weight = w;
        if (d.blendWeight != null) weight *= d.blendWeight.eval(e);
        // The negated comparison also rejects NaN weights, not only weights of zero or less.
        if (!apply || !(weight > 0)) {
            // Nothing to apply: restore query.anim_time for the caller.
            e.animTime = savedAnimTime;
            return;
        }

        // For each channel, tmp is filled with the bone's current values before sample is called.
        // Rotation and position results are then added scaled by weight, and scale results are
        // multiplied in.
        double[] tmp = TMP;
        for (AnimationDef.BoneAnim ba : d.bones) {
            BonePose bp = st.bone(ba.bone);
            // An animation with override_previous replaces the pose rather than blending on it.
            if (d.overridePrevious) bp.reset();
            if (ba.rotation != null) {
                tmp[0] = bp.rx; tmp[1] = bp.ry; tmp[2] = bp.rz;
                ba.rotation.sample(e, local, tmp);
                // Non-finite rotation and position become 0 so they add nothing; non-finite scale
                // becomes 1 so the factor below is neutral.
                finite(tmp, 0);
                bp.rx += tmp[0] * weight; bp.ry += tmp[1] * weight; bp.rz += tmp[2] * weight;
            }
            if (ba.position != null) {
                tmp[0] = bp.px; tmp[1] = bp.py; tmp[2] = bp.pz;
                ba.position.sample(e, local, tmp);
                finite(tmp, 0);
                bp.px += tmp[0] * weight; bp.py += tmp[1] * weight; bp.pz += tmp[2] * weight;
            }
            if (ba.scale != null) {
                tmp[0] = bp.sx; tmp[1] = bp.sy; tmp[2] = bp.sz;
                ba.scale.sample(e, local, tmp);
                finite(tmp, 1);
                // Blend towards the new scale: s' = s * (1 + (v-1)*w).
                bp.sx *= 1.0 + (tmp[0] - 1.0) * weight;
                bp.sy *= 1.0 + (tmp[1] - 1.0) * weight;
                bp.sz *= 1.0 + (tmp[2] - 1.0) * weight;
            }
            // The flag is only ever set here; BonePose.reset clears it.
            if (ba.rotationRelativeToEntity) bp.rotationRelativeToEntity = true;
        }
        e.animTime = savedAnimTime;
    }

    /**
     * Shared scratch buffer, which is another reason evaluations cannot overlap.
     */
    private static final double[] TMP = new double[3];

    /** Replaces NaN/Infinity components (from divide-by-zero etc.) with {@code def}. */
    static void finite(double[] v, double def) {
        // Only the first three entries are checked, matching the three-axis TMP buffer.
        for (int i = 0; i < 3; i++) if (!Double.isFinite(v[i])) v[i] = def;
    }

    /** Advances a controller: transition, blend time, and emits pose into {@code st.pose}. */
    static void updateController(Env e, EntityState st, EntityState.ControllerInstance ci, double w) {
        ControllerDef cd = ci.def;
        // On first use, the controller enters its initial state and runs on_entry. If the initial
        // state is missing, the controller stays unentered and retries every frame.
        if (ci.current == null) {
            ci.current = cd.states.get(cd.initialState);
            if (ci.current == null) return;
            ci.stateTime = 0;
            ci.anims = new HashMap<>();
            run(e, ci.current.onEntry);
        }
        // Exposed before the transition checks so conditions can read query state time.
        e.stateTime = ci.stateTime;

        // Compute animation finished flags (any/all) -> drive transitions.
        computeFinished(e, ci);

        // Transition.
        for (ControllerDef.Transition t : ci.current.transitions) {
            if (truthy(t.condition(), e)) {
                ControllerDef.State ns = cd.states.get(t.target());
                if (ns != null) switchState(e, ci, ns);
                break;
            }
        }
        // Advanced after transitions, so a newly entered state starts this frame at dt rather than
        // 0.
        ci.stateTime += e.deltaTime;

        // Play current & previous states with blending. When either state uses shortest-path
        // blending, blend per bone along the shortest angular path; otherwise layer both states.
        double old = 1.0;
        if (ci.previous != null) {
            // Example: blend time 0.2 ends after accumulated elapsed time reaches 0.2, and the
            // previous state and its instances are then dropped.
            ci.blendElapsed += e.deltaTime;
            if (ci.blendElapsed >= ci.blendDuration || ci.blendDuration <= 0) {
                ci.previous = null; ci.previousAnims = null;
            } else {
                // On the layered path, the previous state plays at w * old and the current at w *
                // (1 - old); old 0.75 gives 0.75w and 0.25w.
                old = blendOld(ci);
                if (!(ci.previous.shortestPath || ci.current.shortestPath)) {
                    playState(e, st, ci.previous, ci.previousAnims, w * old);
                    old = 1.0 - old;          // weight applied to the current state below
                } else {
                    e.stateTime = ci.stateTime;
                    // Returns early because blendShortest has already written the current state's
                    // contribution.
                    blendShortest(e, st, ci, w * old, w * (1.0 - old));
                    return;
                }
            }
        }
        e.stateTime = ci.stateTime;
        playState(e, st, ci.current, ci.anims, w * old);
    }

    /** Render {@code state} into a freshly reset {@code st.pose} and return a full snapshot
     *  ({@code {rx,ry,rz,px,py,pz,sx,sy,sz,rotRel?1:0}} per bone). */
    private static Map<String, double[]> capture(Env e, EntityState st, ControllerDef.State state,
                                                 Map<String, EntityState.AnimInstance> anims,
                                                 Map<String, double[]> saved) {
        // Wipes the whole pose, including other controllers' output, which is why blendShortest
        // snapshots the pose first.
        for (BonePose p : st.pose.values()) p.reset();
        playState(e, st, state, anims, 1.0);
        Map<String, double[]> out = new HashMap<>();
        for (Map.Entry<String, BonePose> en : st.pose.entrySet()) {
            BonePose p = en.getValue();
            out.put(en.getKey(), new double[]{
                    p.rx, p.ry, p.rz, p.px, p.py, p.pz, p.sx, p.sy, p.sz,
                    p.rotationRelativeToEntity ? 1.0 : 0.0});
        }
        return out;
    }

    /**
     * Neutral entry for bones absent from a snapshot: zero rotation and position, scale 1, flag
     * off.
     */
    private static final double[] NEUTRAL = {0, 0, 0, 0, 0, 0, 1, 1, 1, 0};

    /** Shortest-path transition blending. Computes the previous and current state poses in
     *  isolation, then layers both onto the pose that existed before ({@code saved}); each old
     *  rotation axis is first moved to within 180 degrees of the new one. */
    static void blendShortest(Env e, EntityState st, EntityState.ControllerInstance ci, double wOld, double wNew) {
        // Snapshot the existing pose so other controllers' contributions survive.
        Map<String, double[]> saved = new HashMap<>();
        for (Map.Entry<String, BonePose> en : st.pose.entrySet()) {
            BonePose p = en.getValue();
            saved.put(en.getKey(), new double[]{
                    p.rx, p.ry, p.rz, p.px, p.py, p.pz, p.sx, p.sy, p.sz,
                    p.rotationRelativeToEntity ? 1.0 : 0.0});
        }
        // Restored between the two captures so both states are played with the same state time.
        double keepStateTime = e.stateTime;
        Map<String, double[]> oldPose = capture(e, st, ci.previous, ci.previousAnims, saved); // pure old
        e.stateTime = keepStateTime;
        Map<String, double[]> newPose = capture(e, st, ci.current, ci.anims, saved);          // pure new

        // Covers bones in the earlier pose as well as bones created by either capture.
        Set<String> names = new HashSet<>(st.pose.keySet());
        names.addAll(saved.keySet());
        for (String name : names) {
            double[] s = saved.getOrDefault(name, NEUTRAL);
            double[] o = oldPose.getOrDefault(name, NEUTRAL);
            double[] n = newPose.getOrDefault(name, NEUTRAL);
            BonePose p = st.bone(name);
            double[] rot = new double[3];
            for (int ax = 0; ax < 3; ax++) {
                double rOld = o[ax], rNew = n[ax];
                // Example: rOld 350 and rNew 10 give wrap180(340) = -20, so rOld becomes -10. An
                // even blend then lands on 0 instead of swinging through 180.
                rOld = rNew + wrap180(rOld - rNew);
                rot[ax] = s[ax] + rOld * wOld + rNew * wNew;
            }
            p.rx = rot[0]; p.ry = rot[1]; p.rz = rot[2];
            // Positions are layered linearly onto the snapshot taken before the captures.
            p.px = s[3] + o[3] * wOld + n[3] * wNew;
            p.py = s[4] + o[4] * wOld + n[4] * wNew;
            p.pz = s[5] + o[5] * wOld + n[5] * wNew;
            // Scale: blend toward 1 then re-apply, mirroring playAnim's per-animation scale layering.
            p.sx = s[6] * (1.0 + (o[6] - 1.0) * wOld) * (1.0 + (n[6] - 1.0) * wNew);
            p.sy = s[7] * (1.0 + (o[7] - 1.0) * wOld) * (1.0 + (n[7] - 1.0) * wNew);
            p.sz = s[8] * (1.0 + (o[8] - 1.0) * wOld) * (1.0 + (n[8] - 1.0) * wNew);
            p.rotationRelativeToEntity = s[9] != 0 || o[9] != 0 || n[9] != 0;
        }
    }

    /** Weight of the previous state during a blend: interpolated from the blend curve when one
     *  is set, otherwise {@code 1 - elapsed/blendDuration}. */
    static double blendOld(EntityState.ControllerInstance ci) {
        double t = ci.blendElapsed;
        if (ci.blendCurveT != null && ci.blendCurveT.length > 0) {
            double[] ts = ci.blendCurveT, vs = ci.blendCurveV;
            // Times before the first point use the first value and times after the last use the
            // last. Example: ts {0, 0.5}, vs {1, 0} and t 0.25 give 0.5. The Math.max guard avoids
            // dividing by zero on repeated times.
            if (t <= ts[0]) return vs[0];
            for (int i = 0; i < ts.length - 1; i++) {
                if (t <= ts[i + 1]) {
                    double f = (t - ts[i]) / Math.max(1e-6, ts[i + 1] - ts[i]);
                    return vs[i] + (vs[i + 1] - vs[i]) * f;
                }
            }
            return vs[vs.length - 1];
        }
        // Linear case: elapsed 0.05 of 0.2 gives 0.75. updateController calls this only while
        // blendDuration is positive.
        return 1.0 - t / ci.blendDuration;
    }

    /** Switches to {@code ns}, fires lifecycle scripts, and starts a blend. */
    static void switchState(Env e, EntityState.ControllerInstance ci, ControllerDef.State ns) {
        // on_exit runs while current is still the state being left.
        run(e, ci.current.onExit);
        // The leaving state's blend time decides whether a blend starts; a switch during a running
        // blend replaces that blend.
        if (ci.current.blendTime > 0) {
            ci.previous = ci.current; ci.previousAnims = ci.anims;
            ci.blendElapsed = 0; ci.blendDuration = ci.current.blendTime;
            // The blend curve comes from the state being left.
            ci.blendCurveT = ci.current.blendCurveT; ci.blendCurveV = ci.current.blendCurveV;
        } else {
            ci.previous = null; ci.previousAnims = null;
        }
        ci.current = ns;
        // A fresh map restarts every animation of the new state, while the old map lives on in
        // previousAnims for the blend.
        ci.anims = new HashMap<>();
        ci.stateTime = 0; e.stateTime = 0;
        run(e, ns.onEntry);
    }

    /** Update anyFinished / allFinished flags from current state's animations.
     *  Controller refs that have no animation instance are skipped, as are not-yet-played
     *  animations whose weight is zero or below. */
    static void computeFinished(Env e, EntityState.ControllerInstance ci) {
        // With no animations, any is false and all is true. Example: two animations with one
        // finished give any true and all false.
        boolean any = false; boolean all = true;
        for (ControllerDef.AnimRef ref : ci.current.animations) {
            EntityState.AnimInstance ai = ci.anims.get(ref.name());
            boolean f = ai != null && ai.finished;
            // Uses the definition of the entity being evaluated, reached through the env rather
            // than a parameter.
            boolean isController = ai == null && e.state.def.animations.getOrDefault(ref.name(), "").startsWith("controller.");
            boolean counted = ai != null || !isController;
            if (!counted) continue;
            if (ai == null && ref.weight() != null && ref.weight().eval(e) <= 0) continue;
            any |= f;
            all &= f;
        }
        e.anyFinished = any;
        e.allFinished = all;
    }

    static void playState(Env e, EntityState st, ControllerDef.State s,
                                  Map<String, EntityState.AnimInstance> store, double w) {
        for (ControllerDef.AnimRef ref : s.animations) {
            // Each reference weight is re-evaluated every frame and multiplied by the controller
            // weight before play.
            double rw = ref.weight() == null ? 1.0 : ref.weight().eval(e);
            play(e, st, ref.name(), rw * w, store);
        }
    }

}
