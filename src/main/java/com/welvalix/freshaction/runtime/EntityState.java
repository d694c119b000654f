/*
 * Holds all animation state for one entity and definition across frames: molang variables, timing
 * and frame counters, root animation and controller instances, the BonePose map, render passes and
 * attachments. Animator reads and advances the timers and instances and rewrites the pose each
 * frame, while other fields feed rendering.
 */
package com.welvalix.freshaction.runtime;

import com.welvalix.freshaction.data.AnimData;
import com.welvalix.freshaction.data.AnimationDef;
import com.welvalix.freshaction.data.ControllerDef;
import com.welvalix.freshaction.data.EntityDef;
import com.welvalix.freshaction.data.GeometryDef;
import com.welvalix.freshaction.data.MaterialKind;
import com.welvalix.freshaction.molang.VarStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** Per-entity runtime: molang vars, root animations, controller states, and pose buffer. */
public final class EntityState {
    /**
     * Compared by identity in EntityStates.get; a different definition object replaces the whole
     * state.
     */
    public final EntityDef def;
    public final VarStore vars = new VarStore();
    public boolean initialized;
    /**
     * -1 means no frame has run yet, so the first evaluate uses a delta time of 0.
     */
    public long lastNanos = -1;
    /**
     * Incremented once per evaluate; instances compare their lastFrame against it to detect gaps.
     */
    public int frame;
    public double engineScale = 1.0; // model scale (baby .5×, ghast 4.5×) — see Animator.engineScale
    public float scaleX = 1f, scaleY = 1f, scaleZ = 1f;  // per-axis model scale

    /** Root animations: key = short name from `def.animations`. */
    public final Map<String, AnimInstance> rootAnims = new HashMap<>();
    /** Controllers keyed by short name. */
    public final Map<String, ControllerInstance> controllers = new HashMap<>();

    /** Per-bone pose: bone name -> {rotation, position, scale}. */
    public final Map<String, BonePose> pose = new HashMap<>();

    /** Render passes, each drawn with its own geometry. */
    public final List<RenderPass> passes = new ArrayList<>();
    /** Count of frames without anything to render. */
    public int emptyFrames;
    /** Attached states keyed by name. */
    public final Map<String, EntityState> attachments = new HashMap<>();
    /** Item stack associated with this state. */
    public ItemStack javaItem;
    /** Name of the item slot this state renders in. */
    public String itemSlot;
    /** The model's main geometry. */
    public GeometryDef mainGeometry;

    public EntityState(EntityDef def) { this.def = def; }

    private GeometryDef originGeometry;
    /** The "default" geometry of the model, looked up once and cached. */
    public GeometryDef originGeometry() {
        // A missing geometry leaves the cache null, so the lookup is retried on every call.
        if (originGeometry == null) {
            String id = def.geometry.get("default");
            if (id != null) originGeometry = AnimData.get().geometry.get(id);
        }
        return originGeometry;
    }
    /** A named bone's initial pivot in the default geometry — no pose applied. */
    public double[] boneOrigin(String bone) {
        var g = originGeometry();
        if (g == null) return new double[3];
        // The bone name is lower-cased before lookup. A fresh zero array is returned when there is
        // no geometry or no such bone, so callers always get three values.
        Integer i = g.index.get(bone.toLowerCase(Locale.ROOT));
        if (i == null) return new double[3];
        var b = g.bones[i];
        return new double[]{b.px, b.py, b.pz};
    }

    /** Bone access; creates a fresh pose on first use. */
    public BonePose bone(String name) {
        // Bones are created on demand, so the map holds every bone ever animated and keeps it
        // across frames.
        return pose.computeIfAbsent(name, k -> new BonePose());
    }

    /** A render pass: geometry + texture + per-bone material/visibility + tint. */
    public static final class RenderPass {
        public GeometryDef geometry;
        public ResourceLocation texture;
        /** Per-bone material. */
        public MaterialKind[] boneMaterial;
        /** Per-bone visibility flags. */
        public boolean[] boneVisible;
        public float r = 1, g = 1, b = 1, a = 1;   // tint color
        public boolean fullbright;
        public int changeColor = -1;              // -1 unset
        /** Per-bone texture binding targets. */
        public String[] bindTargets;
        /** Per-bone flag for UV animation. */
        public boolean[] boneUvAnim;
        public float uOff, vOff, uScale = 1, vScale = 1;
    }

    /** A played animation instance (root or inside a controller). */
    public static final class AnimInstance {
        public final AnimationDef def;
        public double time;
        public double prevLocal = -1; // last applied local time (timeline-keyframe firing edge)
        public int lastFrame = Integer.MIN_VALUE; // frame of last play(); gap => restart animation
        public boolean finished;
        public double startDelay;
        public double loopWait; // >0 while counting down a loop_delay
        public AnimInstance(AnimationDef def) { this.def = def; }
    }

    /** A controller instance: current/previous state + blend. */
    public static final class ControllerInstance {
        public final ControllerDef def;
        public ControllerDef.State current;
        public double stateTime;
        /**
         * Replaced with a fresh map on each state switch; the old map moves to previousAnims for
         * the blend.
         */
        public Map<String, AnimInstance> anims = new HashMap<>();
        public ControllerDef.State previous;
        public Map<String, AnimInstance> previousAnims;
        public double blendElapsed;
        public double blendDuration;
        // Blend curve for the current blend (parallel arrays); null = linear.
        public double[] blendCurveT, blendCurveV;
        public int lastFrame = -10; // frame last active; a multi-frame gap means it just (re)activated
        public ControllerInstance(ControllerDef def) { this.def = def; }
    }
}
