/*
 * Replaces vanilla living-entity rendering with an animated model whenever the entity type has
 * animation data. begin pushes a Frame per render. It evaluates the animation, plans the render
 * passes, computes the main bone matrices and collects 3D held-item attachables. The scale,
 * setupAnim, body and layer hooks then read only the top frame, and end pops it. Vanilla model
 * parts are posed lazily from the bone matrices on first use after afterSetupAnim. A runtime fault
 * adds the entity type to BROKEN so it falls back to vanilla, while an attachable fault only
 * suspends attachables for 5 s. The shared Animator.ENV is saved and restored around nested
 * evaluations.
 */
package com.welvalix.freshaction.render;

import com.welvalix.freshaction.AnimConfig;
import com.welvalix.freshaction.FreshAction;
import com.welvalix.freshaction.data.AnimData;
import com.welvalix.freshaction.data.AttachableDef;
import com.welvalix.freshaction.data.EntityDef;
import com.welvalix.freshaction.data.GeometryDef;
import com.welvalix.freshaction.data.MaterialKind;
import com.welvalix.freshaction.molang.Env;
import com.welvalix.freshaction.molang.Queries;
import com.welvalix.freshaction.molang.VarStore;
import com.welvalix.freshaction.runtime.Animator;
import com.welvalix.freshaction.runtime.BonePose;
import com.welvalix.freshaction.runtime.EntityState;
import com.welvalix.freshaction.runtime.EntityStates;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** Hooks called around vanilla living-entity rendering. Renders can nest, so
 *  each call works on the top frame of a stack; {@link #begin} and {@link #end}
 *  are always called as a pair. */
public final class RenderHook {

    /** One in-flight animated entity render. */
    private static final class Frame {
        /**
         * Set only once begin reaches the active state; hooks compare it by identity so a nested
         * render of another entity never reads this frame.
         */
        LivingEntity entity;
        EntityState state;
        float partialTick;
        MultiBufferSource buffer; // buffer source for the animated render
        EntityModel<?> model;
        /**
         * Bone matrices of state.mainGeometry, index-aligned with its bones array; ensurePosed
         * replaces the array whenever a later pose step changes the pose.
         */
        Matrix4f[] mainMatrices;
        /**
         * False unless begin got through evaluation and planning; every hook then returns its
         * vanilla answer.
         */
        boolean active;
        /**
         * Cleared by afterSetupAnim and set by ensurePosed, so the vanilla parts are posed at most
         * once per setupAnim call.
         */
        boolean posed;
        /** Attachables (3D items) held by the entity, rendered with the owner's
         *  bone matrices. */
        final List<EntityState> attachments = new ArrayList<>();
        /** Stacks drawn by an attachable; vanilla does not draw these. Matched by
         *  stack identity. */
        final List<ItemStack> covered = new ArrayList<>();
    }

    /**
     * ArrayDeque push and peek both work on the head, so top() is always the frame of the most
     * recent unmatched begin.
     */
    private static final Deque<Frame> STACK = new ArrayDeque<>();
    /** Entity-type ids whose animation faulted at runtime, they fall back to vanilla. */
    private static final Set<String> BROKEN = new HashSet<>();

    /**
     * Null when no render is in flight; every caller checks for that.
     */
    private static Frame top() { return STACK.peek(); }
    private static boolean active() { Frame f = top(); return f != null && f.active; }

    private RenderHook() {}

    /** Smoothed body yaw and last frame time (seconds) per minecart rider. */
    private static final java.util.Map<LivingEntity, double[]> CART_YAW = new java.util.WeakHashMap<>();

    /**
     * Only riders of an AbstractMinecart are handled; leaving the cart drops the stored state so
     * the next ride starts fresh. st[0] is the smoothed yaw in degrees and st[1] the last frame
     * time in seconds.
     */
    private static void minecartBody(LivingEntity e, float pt) {
        if (e.getVehicle() instanceof net.minecraft.world.entity.vehicle.AbstractMinecart cart) {
            double[] st = CART_YAW.get(e);
            long now = System.nanoTime();
            // Interpolated cart yaw; a jump of more than 90° is taken as is.
            float axis = net.minecraft.util.Mth.wrapDegrees(cart.getYRot() - cart.yRotO) > 90f || net.minecraft.util.Mth.wrapDegrees(cart.getYRot() - cart.yRotO) < -90f
                    ? cart.getYRot()
                    : net.minecraft.util.Mth.rotLerp(pt, cart.yRotO, cart.getYRot());
            // The body faces one of the two sides of the cart (yaw+-90); the
            // movement component along side a picks which one.
            float a = axis + 90f, b = axis - 90f;
            // Cart displacement since the previous tick; only its horizontal part decides the
            // facing side.
            double dx = cart.getX() - cart.xo, dz = cart.getZ() - cart.zo;
            // Without movement, choose the side closest to the stored yaw (or the
            // head yaw on the first frame).
            float ref = st != null ? (float) st[0] : e.yHeadRot;
            float want;
            if (dx * dx + dz * dz > 1e-5) {
                // Dot product of the movement with the forward vector (-sin, cos) of yaw a, e.g. a
                // = 0 faces +Z, so moving along +Z gives fa > 0 and picks a.
                double fa = -Math.sin(Math.toRadians(a)) * dx + Math.cos(Math.toRadians(a)) * dz;
                want = fa >= 0 ? a : b;
            } else {
                // Example: axis 0 gives a = 90 and b = -90; with ref 170, wrapDegrees(90 - 170) =
                // -80, within 90, so a is kept.
                want = Math.abs(net.minecraft.util.Mth.wrapDegrees(a - ref)) <= 90f ? a : b;
            }
            // On the first frame the target is stored as the current yaw, so diff below is 0 and
            // nothing moves.
            if (st == null) CART_YAW.put(e, st = new double[]{want, 0});
            // Frame time, capped at 0.1 s; 0 on the first frame.
            double dt = st[1] == 0 ? 0 : Math.min(0.1, now / 1e9 - st[1]);
            // Stored in seconds so the next frame's dt is a plain difference.
            st[1] = now / 1e9;
            // Wrapped to [-180, 180) so easing always takes the short way round.
            double diff = net.minecraft.util.Mth.wrapDegrees(want - (float) st[0]);
            // Errors of 60° or more ease in exponentially; smaller errors (and the
            // first frame) snap to the target.
            st[0] += (!(Math.abs(diff) < 60.0) && dt != 0) ? diff * (1.0 - Math.exp(-12.0 * dt)) : diff;
            // Writing both the current and previous body yaw makes vanilla's interpolation between
            // them return exactly the smoothed value. Example of the easing above: diff 90 and dt
            // 0.05 give a step of 90 * (1 - e^-0.6) ≈ 40.6 degrees.
            e.yBodyRotO = e.yBodyRot = (float) st[0];
        } else CART_YAW.remove(e);
    }

    /** Open a frame, allocated even for non-animated entities so the matching
     *  {@link #end} always has a frame to pop. */
    public static void begin(EntityRenderer<?> renderer, LivingEntity entity, float partialTick, MultiBufferSource buffer) {
        // Pushed before any early return, so every return below leaves an inactive frame and the
        // hooks fall back to vanilla.
        Frame f = new Frame();
        STACK.push(f);
        AnimConfig cfg = AnimConfig.get();
        if (!cfg.enabled) return;
        if (entity instanceof Player && !cfg.animate_players) return;
        // Registry key as a string; the same form is used for BROKEN, disabled_entities and the
        // entity definition map.
        String id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString();
        if (BROKEN.contains(id)) return;
        if (cfg.disabled_entities.contains(id)) return;
        EntityDef def = AnimData.get().entities.get(id);
        if (def == null) return;
        // Minecart riders: body yaw follows the cart's motion (not in GUI previews).
        if (entity instanceof Player && !EntityStates.inGui())
            minecartBody(entity, partialTick);
        try {
            EntityState st = EntityStates.get(entity, def);
            // The callback runs the parent_setup scripts of the held attachables on the owner's
            // env during the owner's evaluation.
            Animator.evaluate(entity, st, partialTick, null, e -> runParentSetup(e, entity));
            RenderPlanner.plan(Animator.ENV, st, renderer);
            // Example: after passes vanish, frames 1 to 40 keep drawing the origin geometry; the
            // 41st consecutive empty frame returns with the frame inactive, and any planned pass
            // resets the count to 0.
            if (st.passes.isEmpty()) {
                // No passes planned: keep drawing the origin geometry for up to 40 frames.
                if (++st.emptyFrames > 40) return; // nothing to render: skip the frame
            } else {
                st.emptyFrames = 0;
            }
            GeometryDef main = st.passes.isEmpty() ? st.originGeometry() : st.passes.get(0).geometry;
            // Without geometry the frame stays inactive and vanilla renders.
            if (main == null) return;
            st.mainGeometry = main;
            f.entity = entity;
            f.state = st;
            f.partialTick = partialTick;
            f.buffer = buffer;
            // First computation of the matrices from the evaluated pose; ensurePosed may recompute
            // them after applying further poses.
            f.mainMatrices = AnimModelRenderer.boneMatrices(main, st.pose);
            // Set before attachables are collected, so a failure there still leaves the body
            // rendered.
            f.active = true;
            // Guarded separately: if the attachables fail, the body still renders.
            if (!attachablesBroken()) {
                try {
                    collectAttachables(f, renderer);
                } catch (Throwable t) {
                    // Suspends attachables for 5000 ms, checked by attachablesBroken both here and
                    // in runParentSetup.
                    attachablesRetryAt = System.currentTimeMillis() + 5000;
                    f.attachments.clear();
                    f.covered.clear();
                    // Post-increment logs on counts 0 to 4, so at most five failures are logged.
                    if (attachableFailures++ < 5)
                        FreshAction.LOGGER.error("source-format attachable (3D spyglass) runtime failed, Java held item shown for 5 s", t);
                } finally {
                    // Animator.ENV is shared, so attached is reset even when planning threw
                    // partway through.
                    Animator.ENV.attached = false;
                }
            }
        } catch (Throwable t) {
            // Nothing in this class removes ids from BROKEN, so later begins for this type return
            // early and vanilla renders.
            BROKEN.add(id);
            FreshAction.LOGGER.error("animation runtime failed for {}, falling back to the vanilla model", id, t);
        }
    }

    /**
     * Main hand first; these strings form the attachment state keys and are the values of the
     * item_slot variable.
     */
    private static final String[] HAND_SLOTS = {"main_hand", "off_hand"};

    /**
     * Any value other than "main_hand" maps to OFFHAND.
     */
    private static net.minecraft.world.entity.EquipmentSlot handSlot(String slot) {
        return slot.equals("main_hand") ? net.minecraft.world.entity.EquipmentSlot.MAINHAND
                : net.minecraft.world.entity.EquipmentSlot.OFFHAND;
    }

    /** After a failure attachables are skipped until this time; failures are
     *  logged at most 5 times. */
    private static long attachablesRetryAt;
    private static int attachableFailures;

    /**
     * Wall-clock milliseconds, compared with the time set after a failure.
     */
    private static boolean attachablesBroken() {
        return System.currentTimeMillis() < attachablesRetryAt;
    }

    /** First attachable whose item condition holds, evaluated for the owner;
     *  the shared env is restored afterwards. */
    private static AttachableDef select(LivingEntity entity, EntityState owner, List<AttachableDef> list, String itemId) {
        // The env fields are saved because select may run during the owner's own evaluation
        // (through runParentSetup) and must not disturb it.
        Env env = Animator.ENV;
        LivingEntity savedEntity = env.entity;
        EntityState savedState = env.state;
        boolean savedAttached = env.attached;
        try {
            for (AttachableDef a : list) {
                env.entity = entity;
                env.state = owner;
                env.attached = false;
                Object ok = a.items.get(itemId).evalObj(env);
                // A Double counts as false only when 0; any other non-null result counts as true,
                // so 1.0 or an object selects this attachable while 0.0 or null skips it.
                if (!(ok instanceof Double d ? d == 0 : ok == null)) return a;
            }
            return null;
        } finally {
            env.entity = savedEntity;
            env.state = savedState;
            env.attached = savedAttached;
        }
    }

    private static List<AttachableDef> attachablesFor(ItemStack stack) {
        // An empty stack yields null, which callers treat as no attachables.
        if (stack.isEmpty()) return null;
        return AnimData.get().attachables.get(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
    }

    /** Evaluate and plan the attachables of the items in both hands; visible
     *  ones are kept on the frame and their stacks hidden from vanilla. */
    private static void collectAttachables(Frame f, EntityRenderer<?> renderer) {
        // Skips the per-hand registry lookups when no attachables are loaded.
        if (AnimData.get().attachables.isEmpty()) return;
        for (String slot : HAND_SLOTS) {
            ItemStack stack = f.entity.getItemBySlot(handSlot(slot));
            List<AttachableDef> list = attachablesFor(stack);
            if (list == null) continue;
            String itemId = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
            AttachableDef a = select(f.entity, f.state, list, itemId);
            if (a == null) continue;
            // The slot is part of the key, so the same attachable in both hands keeps two
            // independent states.
            String key = slot + "|" + a.identifier;
            EntityState as = f.state.attachments.get(key);
            // Rebuild the state when the definition changed or it was not rendered
            // for more than 250 ms; states with lastNanos < 0 never count as stale.
            boolean stale = as != null && as.lastNanos >= 0
                    && System.nanoTime() - as.lastNanos > 250_000_000L;
            // The definition is compared by identity, so reloaded data replaces the state even
            // when the identifier is unchanged.
            if (as == null || as.def != a.def || stale) {
                as = new EntityState(a.def);
                f.state.attachments.put(key, as);
            }
            as.itemSlot = slot; // 'main_hand' / 'off_hand'
            EntityState owner = f.state;
            // The callback gives the attachable its hand, marks it attached and exposes the
            // owner's state as owning_entity.
            Animator.evaluate(f.entity, as, f.partialTick, e -> {
                e.attached = true;
                e.context.setObj(VarStore.id("item_slot"), slot);
                // Always evaluated as third person here.
                e.context.setNum(VarStore.id("is_first_person"), 0);
                e.context.setObj(VarStore.id("owning_entity"), owner);
            });
            RenderPlanner.plan(Animator.ENV, as, renderer);
            // Reset right after planning so the owner's later evaluations do not see attached set.
            Animator.ENV.attached = false;
            // Attachables with nothing visible are neither kept nor added to covered, so vanilla
            // still draws the item.
            if (as.passes.isEmpty() || !hasVisibleQuads(as)) continue;
            // Spyglass keeps the vanilla item, drawn on the attachable's bones,
            // unless spyglass_3d_third_person is set.
            as.javaItem = stack.is(net.minecraft.world.item.Items.SPYGLASS)
                    && !AnimConfig.get().spyglass_3d_third_person ? stack : null;
            // Kept for renderBody; covered lets hideHeldItem suppress the vanilla draw of this
            // exact stack.
            f.attachments.add(as);
            f.covered.add(stack);
        }
    }

    /** Run {@code parent_setup} of both hands' attachables on the owner's env. */
    private static void runParentSetup(Env e, LivingEntity entity) {
        // Suspended together with the attachables after a failure.
        if (attachablesBroken() || AnimData.get().attachables.isEmpty()) return;
        int slotId = VarStore.id("item_slot");
        try {
            for (String slot : HAND_SLOTS) {
                ItemStack stack = entity.getItemBySlot(handSlot(slot));
                List<AttachableDef> list = attachablesFor(stack);
                if (list == null) continue;
                AttachableDef a = select(entity, e.state, list, BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
                // Skips hands whose selected attachable has no parent_setup.
                if (a == null || a.def.parentSetup.length == 0) continue;
                e.context.setObj(slotId, slot);
                // Runs on the owner's env, with item_slot telling the script which hand it serves.
                Animator.run(e, a.def.parentSetup);
            }
        } catch (Throwable t) {
            // Only logged at debug level and, unlike collectAttachables, it does not suspend
            // attachables.
            FreshAction.LOGGER.debug("parent_setup failed", t);
        } finally {
            // Cleared so later owner expressions never see a leftover slot.
            e.context.setObj(slotId, null);
        }
    }

    /** Binds attachable bones to the owner's bone of the same name: a bound root
     *  bone goes to the owner bone's pivot, others are offset by the pivot
     *  difference. */
    private static AnimModelRenderer.Binder ownerBinder(GeometryDef og, Matrix4f[] om) {
        // Returns null when the owner geometry has no bone of that name. Example for a non-root
        // bone: owner pivot (0,24,0) and attachable pivot (0,22,0) give a translation of (0,2,0)
        // after the owner bone's matrix.
        return (target, bone) -> {
            Integer idx = og.index.get(target);
            if (idx == null) return null;
            GeometryDef.Bone ob = og.bones[idx];
            // A bound root bone goes straight to the owner bone's pivot, ignoring its own pivot.
            if (bone.binding != null && bone.parent < 0)
                return new Matrix4f(om[idx]).translate(ob.px, ob.py, ob.pz);
            return new Matrix4f(om[idx]).translate(ob.px - bone.px, ob.py - bone.py, ob.pz - bone.pz);
        };
    }

    /**
     * True if any pass has a visible bone with quads and a material other than HIDDEN.
     */
    private static boolean hasVisibleQuads(EntityState as) {
        for (EntityState.RenderPass pass : as.passes) {
            GeometryDef g = pass.geometry;
            for (int i = 0; i < g.bones.length; i++)
                if (pass.boneVisible[i] && g.bones[i].quads.length > 0
                        && pass.boneMaterial[i] != MaterialKind.HIDDEN) return true;
        }
        return false;
    }

    /** Matrix of the leftitem/rightitem bone at its pivot, or null when the
     *  entity is not animated or has no such bone. */
    public static Matrix4f itemBoneBase(LivingEntity entity, boolean left) {
        // ensurePosed runs first so the returned matrix includes the shield and mod poses; a null
        // frame is handled there too.
        Frame f = top();
        ensurePosed(f);
        if (f == null || !f.active || f.entity != entity || f.mainMatrices == null || f.state == null
                || f.state.mainGeometry == null) return null;
        GeometryDef og = f.state.mainGeometry;
        Integer idx = og.index.get(left ? "leftitem" : "rightitem");
        // The index is checked against the matrix array length before use.
        if (idx == null || idx >= f.mainMatrices.length) return null;
        GeometryDef.Bone ob = og.bones[idx];
        // Translates to the bone pivot with 24 subtracted from y; a new matrix is built, so the
        // frame's matrices are not changed.
        return new Matrix4f(f.mainMatrices[idx]).translate(ob.px, ob.py - 24.0F, ob.pz);
    }

    /** True when {@code stack} is drawn as a 3D attachable, so vanilla must not
     *  draw it. Matched by identity, not item type. */
    public static boolean hideHeldItem(LivingEntity entity, ItemStack stack) {
        // Inactive frames cover nothing, so vanilla draws every item for them.
        Frame f = top();
        if (f == null || !f.active || f.entity != entity) return false;
        for (ItemStack s : f.covered) if (s == stack) return true;
        return false;
    }

    /** Whether {@link #begin} would animate this entity, without side effects. */
    public static boolean handles(LivingEntity entity) {
        // Mirrors begin's checks up to the definition lookup only; begin can still leave the frame
        // inactive through empty passes, null geometry or a runtime fault.
        AnimConfig cfg = AnimConfig.get();
        if (!cfg.enabled || (entity instanceof Player && !cfg.animate_players)) return false;
        String id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString();
        return !BROKEN.contains(id) && !cfg.disabled_entities.contains(id)
                && AnimData.get().entities.containsKey(id);
    }

    /** Close the current frame (always called, paired with {@link #begin}). */
    public static void end() {
        // An end with no frame left is ignored.
        if (!STACK.isEmpty()) STACK.pop();
    }

    /**
     * Inactive frames never set entity, so they also return 1.
     */
    public static float partialTick(LivingEntity entity) {
        Frame f = top();
        return f != null && f.entity == entity ? f.partialTick : 1f;
    }

    /** @return whether the currently-rendered living entity has an active animation. */
    public static boolean animatedEntity(LivingEntity entity) {
        Frame f = top();
        return f != null && f.active && f.entity == entity;
    }

    /**
     * The main arm holds the main-hand item and the other arm holds the offhand item.
     */
    private static ItemStack itemInArm(LivingEntity e, net.minecraft.world.entity.HumanoidArm arm) {
        return e.getMainArm() == arm ? e.getMainHandItem() : e.getOffhandItem();
    }

    /** Item that belongs on the item bone: not shield, spyglass or fishing rod,
     *  and not listed in items_on_arm. */
    private static boolean onItemBone(ItemStack s) {
        // An empty stack never goes on the item bone.
        if (s.isEmpty()) return false;
        if (s.getItem() instanceof net.minecraft.world.item.ShieldItem) return false;
        if (s.is(net.minecraft.world.item.Items.SPYGLASS)) return false;
        if (s.getItem() instanceof net.minecraft.world.item.FishingRodItem) return false;
        return !AnimConfig.get().items_on_arm.contains(BuiltInRegistries.ITEM.getKey(s.getItem()).toString());
    }

    /** Whether the item in the given arm is a trident. */
    private static boolean holdsTrident(LivingEntity e, net.minecraft.world.entity.HumanoidArm arm) {
        return itemInArm(e, arm).is(net.minecraft.world.item.Items.TRIDENT);
    }

    /** Copy the vanilla arm pose onto the animation's arm bones for an arm
     *  holding a shield, or a fixed pose for an arm blocking with a sword.
     *  Returns whether any bone pose changed. */
    private static boolean shieldArmFromJava(Frame f, EntityModel<?> model) {
        // Only for humanoid models with shield_java_arm enabled.
        if (!(model instanceof HumanoidModel<?> h) || !AnimConfig.get().shield_java_arm) return false;
        boolean changed = false;
        for (net.minecraft.world.entity.HumanoidArm arm : net.minecraft.world.entity.HumanoidArm.values()) {
            ItemStack held = itemInArm(f.entity, arm);
            // Sword blocking applies only to the arm whose stack is the one in use, compared by
            // identity.
            boolean sword = Queries.swordBlocking(f.entity) && held == f.entity.getUseItem();
            if (!sword && !(held.getItem() instanceof net.minecraft.world.item.ShieldItem)) continue;
            ModelPart part = arm == net.minecraft.world.entity.HumanoidArm.RIGHT ? h.rightArm : h.leftArm;
            String bone = arm == net.minecraft.world.entity.HumanoidArm.RIGHT ? "rightarm" : "leftarm";
            Integer idx = f.state.mainGeometry.index.get(bone);
            if (idx == null) continue;
            GeometryDef.Bone b = f.state.mainGeometry.bones[idx];
            // Pose values are offsets from the bone's rest rotation, so the rest value is
            // subtracted to get the absolute vanilla angle. Example: xRot -0.5 rad ≈ -28.6° with
            // rest rx 10 gives p.rx ≈ -38.6, so the bone ends at -28.6°.
            BonePose p = f.state.pose.computeIfAbsent(b.name, k -> new BonePose());
            // Clears the animation's own values for this bone so the vanilla angles replace them
            // rather than add to them.
            p.reset();
            if (sword) { // sword block pose: right -54/-30, left -54/+30
                boolean right = arm == net.minecraft.world.entity.HumanoidArm.RIGHT;
                p.rx = Math.toDegrees(-0.9424779) - b.rx;
                p.ry = Math.toDegrees(right ? -0.5235987755982988 : 0.5235987755982988) - b.ry;
                // Roll reset to zero.
                p.rz = -b.rz;
            } else {
                // The vanilla ModelPart angles are radians and the bone poses are degrees.
                p.rx = Math.toDegrees(part.xRot) - b.rx;
                p.ry = Math.toDegrees(part.yRot) - b.ry;
                p.rz = Math.toDegrees(part.zRot) - b.rz;
            }
            // Tells ensurePosed to recompute the bone matrices.
            changed = true;
        }
        return changed;
    }

    /** Whether an animated player is being rendered. */
    public static boolean animatedPlayerRendering() {
        Frame f = top();
        return f != null && f.active && f.entity instanceof Player;
    }

    /** Whether the animation replaces the vanilla body rotations: not for
     *  gliding or spin-attacking players, players under an external mod
     *  animation, or entities listed in {@code vanilla_body_rotations}. */
    public static boolean useBaseRotations(LivingEntity entity) {
        // An inactive frame keeps vanilla rotations for any entity.
        if (!active()) return false;
        if (entity instanceof Player && (entity.isFallFlying() || entity.isAutoSpinAttack())) return false;
        if (entity instanceof Player && AnimConfig.get().mod_poses && ModPoses.externalAnimation(entity)) return false;
        // Per-type opt-out through vanilla_body_rotations.
        String id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString();
        return !AnimConfig.get().vanilla_body_rotations.contains(id);
    }

    public static boolean deathPivot() {
        Frame f = top();
        // Taken from the entity definition; false for inactive frames.
        return f != null && f.active && f.state.def.deathPivot;
    }

    /** Vertical scale of the animated entity (scaleY times the engine scale). */
    public static float deathPivotScale() {
        Frame f = top();
        // 1 when no animated render is in flight, so vanilla is left unscaled.
        return f != null && f.active ? (float) (f.state.scaleY * f.state.engineScale) : 1f;
    }

    /** Y scale of the main geometry's first root bone; 1 when unset, not
     *  positive or not finite. */
    public static float deathRootBoneScale() {
        Frame f = top();
        // 1 when there is no animated render or the geometry has no root bone.
        if (f == null || !f.active || f.state.mainGeometry == null || f.state.mainGeometry.roots.length == 0) return 1f;
        BonePose p = f.state.pose.get(f.state.mainGeometry.bones[f.state.mainGeometry.roots[0]].name);
        // A root bone without a pose counts as scale 1.
        double k = p == null ? 1.0 : p.sy;
        return k > 0 && Double.isFinite(k) ? (float) k : 1f;
    }

    /** Replace the vanilla scale with the entity's scale vector times the
     *  engine scale. */
    public static boolean replaceScale(PoseStack poseStack) {
        Frame f = top();
        // Returning false tells the caller to keep vanilla scaling.
        if (f == null || !f.active) return false;
        EntityState st = f.state;
        float s = (float) st.engineScale;
        poseStack.scale(st.scaleX * s, st.scaleY * s, st.scaleZ * s);
        return true;
    }

    /** Called after vanilla setupAnim: capture the model; the vanilla parts are
     *  posed lazily on first use. */
    public static void afterSetupAnim(EntityModel<?> model) {
        // Only active frames store the model; afterSetupAnim is a no-op otherwise.
        Frame f = top();
        if (f == null || !f.active) return;
        f.model = model;
        f.posed = false;
    }

    /**
     * Applies, in order, the shield arm, mod poses, part override poses, interaction poses,
     * fishing arms and rowing. Each step that changes the pose recomputes mainMatrices, and the
     * final matrices are copied onto the vanilla parts. posed is set first so a failure is not
     * retried on every hook, and the body still renders.
     */
    private static void ensurePosed(Frame f) {
        if (f == null || !f.active || f.posed || f.model == null) return;
        f.posed = true;
        EntityModel<?> model = f.model;
        try {
            if (shieldArmFromJava(f, model)) // java shield pose -> animation bones (biped)
                f.mainMatrices = AnimModelRenderer.boneMatrices(f.state.mainGeometry, f.state.pose);
            // Mod poses on the vanilla HumanoidModel.
            if (model instanceof HumanoidModel<?> humanoid && f.entity instanceof Player
                    && ModPoses.apply(f.entity, humanoid, f.state.mainGeometry, f.state.pose))
                f.mainMatrices = AnimModelRenderer.boneMatrices(f.state.mainGeometry, f.state.pose);
            // Mod part override poses.
            if (model instanceof HumanoidModel<?> humanoid && f.entity instanceof Player
                    && PartOverridePoses.apply(f.entity, humanoid, f.state.mainGeometry, f.state.pose))
                f.mainMatrices = AnimModelRenderer.boneMatrices(f.state.mainGeometry, f.state.pose);
            // Item-interaction poses.
            if (model instanceof HumanoidModel<?> humanoid && f.entity instanceof Player
                    && InteractionPoses.apply(f.entity, humanoid, f.state.mainGeometry, f.state.pose))
                f.mainMatrices = AnimModelRenderer.boneMatrices(f.state.mainGeometry, f.state.pose);
            if (f.entity instanceof Player) InteractionPoses.debugLog(f.entity, f.state.pose, f.state.vars);
            // While fishing with a rod, move the arms closer together by
            // fishing_hands_closer.
            if (f.entity instanceof Player fp && fp.fishing != null
                    && AnimConfig.get().fishing_hands_closer != 0f
                    && (fp.getMainHandItem().getItem() instanceof net.minecraft.world.item.FishingRodItem
                    || fp.getOffhandItem().getItem() instanceof net.minecraft.world.item.FishingRodItem)) {
                // Example: c = 1 moves rightarm by +1 and leftarm by -1 on x, bringing them 2
                // units closer.
                float c = AnimConfig.get().fishing_hands_closer;
                BonePose ra = f.state.pose.get("rightarm"), la = f.state.pose.get("leftarm");
                // Both arm poses must already exist; otherwise nothing changes.
                if (ra != null && la != null) {
                    ra.px += c;
                    la.px -= c;
                    f.mainMatrices = AnimModelRenderer.boneMatrices(f.state.mainGeometry, f.state.pose);
                }
            }
            // Rowing pose for players.
            if (f.entity instanceof Player && OarRowing.apply(f.entity,
                    model instanceof HumanoidModel<?> h ? h : null,
                    f.state.mainGeometry, f.state.pose, f.partialTick))
                f.mainMatrices = AnimModelRenderer.boneMatrices(f.state.mainGeometry, f.state.pose);
            // Runs after every pose step so the vanilla parts, and the layers drawn on them,
            // follow the final bone matrices.
            VanillaPartBridge.apply(model, f.state.mainGeometry, f.mainMatrices);
            PartOverridePoses.refresh(model);
            model.young = false; // never shrink the vanilla parts to baby scale
        } catch (Throwable t) {
            FreshAction.LOGGER.debug("Could not pose vanilla parts", t);
        }
    }

    /** HEAD: true when the animated body was rendered and vanilla should be skipped. */
    public static boolean renderBody(PoseStack poseStack, int light, int overlay, int color) {
        // Returns false for an inactive frame so vanilla renders the body.
        Frame f = top();
        if (f == null || !f.active) return false;
        ensurePosed(f); // no-op when the parts are already posed
        try {
            AnimModelRenderer.render(f.state, f.entity, f.partialTick, poseStack, f.buffer, light, overlay, color);
            if (!f.attachments.isEmpty()) {
                // Built once from the final main matrices and shared by all attachables of this
                // render.
                AnimModelRenderer.Binder binder = ownerBinder(f.state.mainGeometry, f.mainMatrices);
                for (EntityState as : f.attachments) {
                    // Attachables with a Java item try the vanilla spyglass
                    // render first; on failure the attachable itself is drawn.
                    if (as.javaItem != null)
                        try {
                            // A successful vanilla spyglass draw skips the attachable's own model
                            // for this item.
                            if (VanillaSpyglass.render(as, f.entity, as.javaItem, poseStack, f.buffer, light, binder))
                                continue;
                        } catch (Throwable t) {
                            FreshAction.LOGGER.debug("vanilla spyglass on the animation failed", t);
                        }
                    AnimModelRenderer.render(as, f.entity, f.partialTick, poseStack, f.buffer, light, overlay, color, binder);
                }
            }
            // True means the animated body was drawn and the vanilla body is skipped.
            return true;
        } catch (Throwable t) {
            // Marks the type broken and returns false, so vanilla draws this frame and later
            // begins skip it.
            String id = BuiltInRegistries.ENTITY_TYPE.getKey(f.entity.getType()).toString();
            BROKEN.add(id);
            FreshAction.LOGGER.error("animated model rendering failed for {}", id, t);
            return false;
        }
    }

    /** Whether a layer may draw over the animated body: layers listed in
     *  kept_vanilla_layers, the held-item layer, and mod layers not listed in
     *  hidden_mod_layers. Other vanilla layers are suppressed. */
    public static boolean allowLayer(RenderLayer<?, ?> layer) {
        // With no active animation every layer is allowed.
        if (!active()) return true;
        ensurePosed(top());
        // Simple class names are matched against kept_vanilla_layers and hidden_mod_layers.
        String n = layer.getClass().getSimpleName();
        for (String k : AnimConfig.get().kept_vanilla_layers) if (k.equals(n)) return true;
        if (layer instanceof ItemInHandLayer) return true;
        // Any layer class outside the net.minecraft package is treated as a mod layer.
        if (!layer.getClass().getName().startsWith("net.minecraft.")) {
            return !AnimConfig.get().hidden_mod_layers.contains(n);
        }
        return false;
    }

    /** Before the held-item layer: swap the vanilla arms onto the item bones for
     *  items that belong there. Returns whether the arms were swapped. */
    public static boolean beforeLayer(RenderLayer<?, ?> layer) {
        // Needs the model stored by afterSetupAnim; returns false without one.
        Frame f = top();
        if (f == null || !f.active || f.model == null) return false;
        ensurePosed(f);
        if (layer instanceof ItemInHandLayer) {
            boolean all = AnimConfig.get().held_items_on_item_bone;
            // held_items_on_item_bone moves both arms regardless of the item.
            boolean right = all || onItemBone(itemInArm(f.entity, net.minecraft.world.entity.HumanoidArm.RIGHT));
            boolean left = all || onItemBone(itemInArm(f.entity, net.minecraft.world.entity.HumanoidArm.LEFT));
            // An arm is left alone when PartOverridePoses.ownHeldModel reports true for it.
            if (right && PartOverridePoses.ownHeldModel(f.entity, net.minecraft.world.entity.HumanoidArm.RIGHT, f.model)) right = false;
            if (left && PartOverridePoses.ownHeldModel(f.entity, net.minecraft.world.entity.HumanoidArm.LEFT, f.model)) left = false;
            if (!right && !left) return false;
            // The result must be passed to afterLayer so the swap is undone.
            boolean swapped = VanillaPartBridge.swapArmsToItems(f.model, f.state.mainGeometry, f.mainMatrices, right, left);
            if (swapped) PartOverridePoses.refresh(f.model); // re-detect the swapped item parts
            return swapped;
        }
        return false;
    }

    /**
     * Push a transform for layers that must follow the animation: a weapon
     * transform from {@link CopperPoses#weaponMove}, or the animation's
     * {@code body} bone for elytra, wings and cape layers. Returns whether a
     * pose was pushed.
     */
    public static boolean pushBodyTransform(RenderLayer<?, ?> layer, PoseStack poseStack) {
        Frame f = top();
        // Needs an active frame with a main geometry.
        if (f == null || !f.active || f.state.mainGeometry == null) return false;
        String cls = layer.getClass().getName();
        Matrix4f weapon = CopperPoses.weaponMove(f.entity, cls, f.state.mainGeometry, f.mainMatrices);
        if (weapon != null) {
            poseStack.pushPose();
            PoseStack.Pose wp = poseStack.last();
            // Same unit conversion as the body case below: model units to pixels, bone transform,
            // and back.
            wp.pose().mul(new Matrix4f().scale(1f / 16).mul(weapon).scale(16));
            wp.normal().mul(weapon.normalize3x3(new Matrix3f()));
            return true;
        }
        String n = layer.getClass().getSimpleName();
        // Only these three layers, matched by simple class name, follow the body bone.
        if (!(n.equals("ElytraLayer") || n.equals("WingsLayer") || n.equals("CapeLayer"))) return false;
        Integer idx = f.state.mainGeometry.index.get("body");
        if (idx == null) return false;
        Matrix4f m = f.mainMatrices[idx];
        poseStack.pushPose();
        PoseStack.Pose p = poseStack.last();
        // Bone matrices are in pixel units: convert to and from model units.
        // The normal matrix only takes the bone's normalized rotation.
        p.pose().mul(new Matrix4f().scale(1f / 16).mul(m).scale(16));
        p.normal().mul(m.normalize3x3(new Matrix3f()));
        return true;
    }

    /** After a layer: undo the held-item arm swap of {@link #beforeLayer}. */
    public static void afterLayer(RenderLayer<?, ?> layer, boolean swapped) {
        Frame f = top();
        // Restores only when beforeLayer reported a swap and the model is still stored.
        if (swapped && f != null && f.model != null) {
            VanillaPartBridge.restoreArms(f.model);
            PartOverridePoses.refresh(f.model);
        }
    }
}
