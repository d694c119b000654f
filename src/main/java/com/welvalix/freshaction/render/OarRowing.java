/*
 * Drives a seated rowing pose for the player steering a vanilla boat so the hands stay on the
 * boat's animated paddles. Each client tick, animation() advances a per-boat Animation held in
 * BOATS: paddle phases, direction changes blended by Paddle, and a weight that fades the pose in.
 * frame() samples both paddles at the partial tick and runs solve(), which fits a torso pitch,
 * moves each paddle toward a point the shoulder can reach, and smooths the result through
 * RiderMotion springs. apply() then leans a mirror Model of the humanoid parts, points the arms at
 * the grips, and blends each part into the named BonePose entries by the weight. frame() must be
 * called through apply() or directly before seatOffset() returns anything but zero, because only
 * animation() creates the state.
 */
package com.welvalix.freshaction.render;

import com.welvalix.freshaction.AnimConfig;
import com.welvalix.freshaction.data.GeometryDef;
import com.welvalix.freshaction.runtime.BonePose;
import com.welvalix.freshaction.runtime.EntityStates;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Rowing pose for the player controlling a boat, fitted so the hands follow the boat's paddles.
 */
public final class OarRowing {
    /**
     * Phase advance per tick for a moving paddle; Paddle assumes ticks are 0.05 s apart when it
     * turns this into a rate.
     */
    private static final float STEP = (float)Math.PI / 8f;

    /** Paddle pitch and yaw in radians. */
    public record PPose(float pitch, float yaw) {}
    /**
     * Grips are points in the player model's space in block units (solve divides pixel shoulders
     * by 16 to match); weight is the smoothed fade-in, in 0 to 1.
     */
    public record Frame(PPose left, PPose right, Vector3f leftGrip, Vector3f rightGrip,
        float torsoPitch, float weight) {}

    static PPose vanillaPose(int side, float phase) {
        // Pitch swings between -pi/3 and -pi/12; at phase 0 the sine term is 0, giving the
        // midpoint -0.6545 rad.
        float pitch = Mth.lerp(((float)Math.sin(-phase) + 1f) / 2f, -1.0471976f, -0.2617994f);
        // Yaw runs from -pi/4 to pi/4 a fixed one radian of phase ahead of pitch; at phase 0 the
        // lerp factor is (sin 1 + 1)/2 = 0.92, so yaw is about 0.661.
        float yaw = Mth.lerp(((float)Math.sin(-phase + 1f) + 1f) / 2f, -0.7853982f, 0.7853982f);
        // Side 1 is mirrored as pi minus yaw, so both paddles sweep the same way relative to the
        // boat.
        return new PPose(pitch, side == 1 ? (float)Math.PI - yaw : yaw);
    }

    /**
     * Exact solution of a critically damped spring with angular rate `rate`, advanced by real
     * time; the result is clamped to [min, max] but the velocity is not.
     */
    static final class Response {
        final float rate, min, max;
        /**
         * NaN marks "never updated", which forces the first update to snap straight to the target.
         */
        double time = Double.NaN;
        float value, velocity;

        Response(float rate, float min, float max) {
            this.rate = rate;
            this.min = min;
            this.max = max;
        }

        /**
         * `current` is time in seconds; calling twice with the same time returns the same value,
         * so several solves in one frame do not advance the spring twice.
         */
        float update(float target, double current) {
            // Non-finite input leaves the state untouched and returns the last value.
            if (!Float.isFinite(target) || !Double.isFinite(current)) return value;
            double dt = current - time;
            // A first call, a clock going backwards or a gap over half a second snaps to the
            // target with zero velocity instead of integrating a large step.
            if (!Double.isFinite(time) || dt < 0d || dt > 0.5d) {
                time = current;
                value = target;
                velocity = 0f;
                return value;
            }
            if (dt == 0d) return value;
            float error = value - target;
            // With rate 20 and a 0.05 s step, damping is e^-1 = 0.368; from error 0.1 and zero
            // velocity, carry is 0.1, so the new error is 0.2 * 0.368 = 0.074 and velocity becomes
            // -0.736.
            float damping = (float)Math.exp(-rate * dt);
            float carry = (velocity + rate * error) * (float)dt;
            value = target + (error + carry) * damping;
            velocity = (velocity - rate * carry) * damping;
            value = Mth.clamp(value, min, max);
            time = current;
            return value;
        }
    }

    /** Critically damped smoothing of the rider's torso pitch and paddle offsets. */
    static final class RiderMotion {
        /**
         * Torso pitch follows the fitted angle with a slower rate than the paddles, within -pi/4
         * and 0.61 rad.
         */
        final Response torso = new Response(16f, -(float)Math.PI / 4f, 0.61086524f);
        /**
         * Index 0 is the left paddle and 1 the right, matching the side argument everywhere else.
         */
        final Response[] pitch = {new Response(20f, -1.2f, 1.2f), new Response(20f, -1.2f, 1.2f)};
        final Response[] yaw = {new Response(20f, -1.2f, 1.2f), new Response(20f, -1.2f, 1.2f)};

        /**
         * Only the difference between the ideal and mechanical pose is smoothed, so the paddle's
         * own stroke passes through unfiltered and only the correction lags.
         */
        PPose paddle(int side, PPose mechanical, PPose ideal, double time) {
            float p = pitch[side].update(ideal.pitch() - mechanical.pitch(), time);
            float y = yaw[side].update(ideal.yaw() - mechanical.yaw(), time);
            return new PPose(mechanical.pitch() + p, mechanical.yaw() + y);
        }

        float torso(float ideal, double time) { return torso.update(ideal, time); }
    }

    /** Per-paddle animation that blends smoothly when the paddle's direction changes. */
    static final class Paddle {
        /**
         * 0 is left and 1 is right, as passed to vanillaPose.
         */
        final int side;
        /**
         * 1 rows forward, -1 rows backward and 0 is idle at phase 0.
         */
        int direction;
        /**
         * Phase reached at the end of the last tick; the phase during a tick is interpolated back
         * one step from it.
         */
        float phaseEnd;
        /**
         * Pose and velocity differences captured at a direction change; sample() fades them out so
         * the old motion blends into the new.
         */
        PPose offset = new PPose(0f, 0f);
        PPose velocityOffset = new PPose(0f, 0f);
        /**
         * Blend clock in seconds; both start at 0.3, which is at or past any duration(), so a new
         * paddle shows no blend.
         */
        float previousTime = 0.3f;
        float time = 0.3f;

        Paddle(int side, int direction, float phaseEnd) {
            this.side = side;
            this.direction = direction;
            this.phaseEnd = phaseEnd;
        }

        /**
         * Must be called once per elapsed tick with the new direction and phase.
         */
        void tick(int newDirection, float newPhaseEnd) {
            if (newDirection != direction) {
                // Sampled before `direction` changes so the old pose and velocity come from the
                // old curve at the end of the tick.
                PPose oldPose = sample(1f);
                PPose oldVel = velocity(1f);
                direction = newDirection;
                phaseEnd = newPhaseEnd;
                PPose newPose = target(0f);
                PPose newVel = targetVelocity(0f);
                // The curve uses Hermite interpolation, so these endpoint differences preserve
                // continuity for both pose and angular velocity across a paddle-state transition.
                offset = new PPose(oldPose.pitch() - newPose.pitch(), oldPose.yaw() - newPose.yaw());
                velocityOffset = new PPose(oldVel.pitch() - newVel.pitch(),
                    oldVel.yaw() - newVel.yaw());
                // The blend restarts at zero and covers one tick, so with a 0.15 s duration
                // progress runs from 0 to 1/3 during the first tick.
                previousTime = 0f;
                time = 0.05f;
            } else {
                previousTime = time;
                // Advances by one tick of 0.05 s and stops at 0.3, where progress has already
                // saturated at 1.
                time = Math.min(0.3f, time + 0.05f);
            }
            phaseEnd = newPhaseEnd;
        }

        /**
         * The blend curves are quintic Hermite bases: at progress 0 the offset is added fully with
         * its velocity, at 1 both curves are zero.
         */
        PPose sample(float partialTick) {
            partialTick = Mth.clamp(partialTick, 0f, 1f);
            PPose pose = target(partialTick);
            float progress = progress(partialTick);
            float pg = progress * progress * progress;
            // One minus the smootherstep 10p^3 - 15p^4 + 6p^5; at p = 0.5 it gives 0.5.
            float poseCurve = 1f - pg * (10f + progress * (-15f + 6f * progress));
            // Basis carrying initial velocity; its time derivative is 1 at the start and it
            // returns to 0 at p = 1, so the blend ends with no residue.
            float velocityCurve = duration() * (progress - pg * (6f + progress * (-8f + 3f * progress)));
            return new PPose(
                pose.pitch() + offset.pitch() * poseCurve + velocityOffset.pitch() * velocityCurve,
                pose.yaw() + offset.yaw() * poseCurve + velocityOffset.yaw() * velocityCurve);
        }

        /**
         * Time derivative of sample(); the pose curve term is divided by duration() because
         * progress runs at 1/duration per second.
         */
        private PPose velocity(float partialTick) {
            PPose velocity = targetVelocity(partialTick);
            float progress = progress(partialTick);
            float poseCurve = -30f * progress * progress * (1f - progress) * (1f - progress) / duration();
            float velocityCurve = 1f - progress * progress * (18f + progress * (-32f + 15f * progress));
            return new PPose(
                velocity.pitch() + offset.pitch() * poseCurve + velocityOffset.pitch() * velocityCurve,
                velocity.yaw() + offset.yaw() * poseCurve + velocityOffset.yaw() * velocityCurve);
        }

        /**
         * A moving paddle blends in 0.15 s, twice as fast as one coming to rest.
         */
        private float duration() {
            return direction != 0 ? 0.15f : 0.3f;
        }

        private float progress(float partialTick) {
            // Interpolates the blend clock across the tick and converts it to a 0 to 1 progress,
            // clamped so late samples hold the final value.
            return Mth.clamp(Mth.lerp(partialTick, previousTime, time) / duration(), 0f, 1f);
        }

        /** Phase interpolated across the last tick's step. */
        private float phase(float partialTick) {
            // Phase comes only from phaseEnd, so wrapping or correcting the stored phase never
            // makes the interpolation jump.
            return Mth.lerp(partialTick, phaseEnd - direction * STEP, phaseEnd);
        }

        private PPose target(float partialTick) {
            // An idle paddle rests at the phase-0 pose.
            return vanillaPose(side, direction != 0 ? phase(partialTick) : 0f);
        }

        /** Exact time derivative of the vanilla paddle animation. */
        private PPose targetVelocity(float partialTick) {
            if (direction == 0) return new PPose(0f, 0f);
            float phase = phase(partialTick);
            // Radians of phase per second: pi/8 over 0.05 s, about 7.85, with the sign of the
            // direction.
            float phaseRate = direction * STEP / 0.05f;
            // Derivative of the pitch lerp: its span pi/4 times half the sine slope gives the
            // factor pi/8 times cos(-phase) times the rate, with a minus from the negated phase.
            float pitchV = -STEP * (float)Math.cos(-phase) * phaseRate;
            float yawV = -(float)Math.PI / 4f * (float)Math.cos(-phase + 1f) * phaseRate;
            // The mirrored side uses pi minus yaw, so its yaw velocity flips sign.
            return new PPose(pitchV, side == 1 ? -yawV : yawV);
        }
    }

    /** Per-boat rowing state. */
    static final class Animation {
        final Paddle[] paddles = new Paddle[2];
        /**
         * Running phase per side; it is copied into Paddle.phaseEnd after each tick.
         */
        final float[] phase = new float[2];
        /**
         * Boat tick count already applied; animation() advances by the difference.
         */
        int tick;
        final int rowerId;
        /**
         * Weight rises by 0.2 per tick, reaching 1 after five ticks; partial starts as NaN so the
         * first frame() never matches the cache.
         */
        float previousWeight, weight, partial = Float.NaN;
        /**
         * Cache key for `solution` together with `partial`.
         */
        int solvedTick = Integer.MIN_VALUE;
        Frame solution;
        final RiderMotion motion = new RiderMotion();
        Vector3f shoulderL, shoulderR;
        long shouldersAt;
        float lean;
        long leanAt = -1L;

        Animation(Boat boat, LivingEntity rower) {
            tick = boat.tickCount;
            rowerId = rower.getId();
            for (int i = 0; i < 2; i++) {
                // Starts from the boat's own rowing time so the pose matches the paddles when the
                // state is first created.
                phase[i] = boat.getRowingTime(i, 1f);
                paddles[i] = new Paddle(i, boat.getPaddleState(i) ? 1 : 0, phase[i]);
            }
        }
    }

    /**
     * Weak keys let state for boats that are no longer referenced be dropped without explicit
     * cleanup.
     */
    private static final Map<Boat, Animation> BOATS = new WeakHashMap<>();
    private static final float TORSO_SCALE = 0.65f;
    private static final float MIN_ARM_SCALE = 0.92f;
    private static final float MAX_ARM_SCALE = 1.05f;
    private static final float MAX_PADDLE_TURN = 1.2f;
    private static final float MAX_TORSO_PITCH = 0.7853982f;
    private static final float MIXED_PADDLE_TURN = 0.45f;
    private static final float MIXED_MAX_ARM_SCALE = 1.12f;
    private static final float LEAN_MIN = -10f;
    private static final float LEAN_MAX = 15f;
    private static final float LEAN_RATE = 4f;
    private static final float LEAN_SPEED = 45f;

    private OarRowing() {}

    /**
     * A rower is a living client player, not a spectator, with the feature enabled, outside GUI
     * rendering, controlling a boat while InteractionPoses is not handling boats.
     */
    public static boolean isRower(LivingEntity entity) {
        if (!(entity instanceof AbstractClientPlayer player) || !player.isAlive()
            || player.isSpectator() || !AnimConfig.get().boat_rowing
            || EntityStates.inGui() || InteractionPoses.handlesBoats()) return false;
        if (!(player.getVehicle() instanceof Boat boat)
            || boat.getControllingPassenger() != player) return false;
        // Only boat entity types registered under the minecraft namespace qualify, since the
        // paddle geometry below is fixed to them.
        if (!"minecraft".equals(BuiltInRegistries.ENTITY_TYPE.getKey(boat.getType()).getNamespace())) {
            return false;
        }
        // Not for the local player's own first-person view.
        Minecraft minecraft = Minecraft.getInstance();
        // Other players and the local player in third person qualify; the local first-person view
        // does not.
        return player != minecraft.player || !minecraft.options.getCameraType().isFirstPerson();
    }

    /** Whether the rower is rowing backwards. */
    private static boolean backing(Boat boat, AbstractClientPlayer player) {
        // The local player rows backward while holding back without forward.
        if (player instanceof LocalPlayer local) return local.input.down && !local.input.up;
        // Remote players do not expose their input, so estimate it from the boat's movement
        // along its heading.
        double yaw = Math.toRadians(boat.getYRot());
        // Displacement since last tick projected on the heading (-sin yaw, cos yaw) in x and z; a
        // step of more than 0.01 blocks backward counts as backing.
        double forward = -Math.sin(yaw) * (boat.getX() - boat.xo) + Math.cos(yaw) * (boat.getZ() - boat.zo);
        return forward < -0.01d;
    }

    /**
     * Returns null and drops any state when the boat has no rower, so stale state never survives a
     * dismount.
     */
    private static Animation animation(Boat boat) {
        LivingEntity controller = boat.getControllingPassenger();
        if (!(controller instanceof AbstractClientPlayer player) || !isRower(player)) {
            BOATS.remove(boat);
            return null;
        }
        Animation animation = BOATS.get(boat);
        int ticks = animation == null ? -1 : boat.tickCount - animation.tick;
        // State is rebuilt when missing, when the tick count went backwards, after more than 40
        // ticks without an update or when another player is rowing.
        if (animation == null || ticks < 0 || ticks > 40 || animation.rowerId != player.getId()) {
            animation = new Animation(boat, player);
            BOATS.put(boat, animation);
        } else if (ticks > 0) {
            // Sampled once and used for every elapsed tick in this call.
            boolean backing = backing(boat, player);
            // Advance once for each elapsed tick.
            for (int i = 0; i < ticks; i++) {
                animation.previousWeight = animation.weight;
                animation.weight = Math.min(1f, animation.weight + 0.2f);
                int[] directions = new int[2];
                for (int p = 0; p < 2; p++) {
                    // A paddle the boat reports as moving rows forward; otherwise it rows backward
                    // while backing, else it is idle.
                    directions[p] = boat.getPaddleState(p) ? 1 : backing ? -1 : 0;
                }
                for (int p = 0; p < 2; p++) {
                    // Idle paddles keep their phase, since the direction is 0.
                    animation.phase[p] += directions[p] * STEP;
                }
                for (int p = 0; p < 2; p++) {
                    // When a paddle starts while the other already moves the same way, it takes
                    // the other's phase once both have advanced, so both match.
                    if (directions[p] != 0 && animation.paddles[p].direction == 0 && directions[1 - p] == directions[p]
                        && animation.paddles[1 - p].direction == directions[p]) {
                        animation.phase[p] = animation.phase[1 - p];
                    }
                }
                // Both-rowing should look mechanically balanced. A tiny phase-difference controller
                // converges quickly but never perceptibly bends a single stroke.
                if (directions[0] != 0 && directions[0] == directions[1]) {
                    // IEEEremainder wraps the difference into [-pi, pi], so paddles a full turn
                    // apart count as in step.
                    float difference = (float)Math.IEEEremainder(
                        animation.phase[0] - animation.phase[1], Math.PI * 2d);
                    // Half the gap is applied to each side, closing it fully when small: a gap of
                    // 0.2 closes to 0, while a gap of 1.0 is limited to 0.15 each and shrinks to
                    // 0.7.
                    float correction = Mth.clamp(difference * 0.5f, -0.15f, 0.15f);
                    animation.phase[0] -= correction;
                    animation.phase[1] += correction;
                }
                for (int p = 0; p < 2; p++) {
                    // Keep the phase bounded.
                    if (Math.abs(animation.phase[p]) > 32f * (float)Math.PI) {
                        // Java % keeps the sign, and removing whole turns leaves the sine and
                        // cosine of the phase unchanged.
                        animation.phase[p] %= (float)(Math.PI * 2d);
                    }
                    animation.paddles[p].tick(directions[p], animation.phase[p]);
                }
            }
            animation.tick = boat.tickCount;
            // Cleared so the next frame() solves again with the new tick.
            animation.solution = null;
        }
        return animation;
    }

    /**
     * Eases the per-tick linear weight with smootherstep: raw 0.2 gives 0.058 and raw 0.5 stays
     * 0.5.
     */
    private static float weight(Animation animation, float partialTick) {
        float raw = Mth.lerp(Mth.clamp(partialTick, 0f, 1f),
            animation.previousWeight, animation.weight);
        return raw * raw * raw * (10f + raw * (-15f + 6f * raw));
    }

    /** Solved rowing frame for the boat, cached per tick and partial tick. */
    public static Frame frame(Boat boat, float partialTick) {
        Animation animation = animation(boat);
        if (animation == null) return null;
        // Clamped before use as a cache key, so out-of-range values map to the same cached entry.
        partialTick = Mth.clamp(partialTick, 0f, 1f);
        // The cache needs an exact partial-tick match; any other partial tick is solved again.
        if (animation.solution != null && animation.partial == partialTick
            && animation.solvedTick == boat.tickCount) return animation.solution;
        // Sampled paddle poses are the mechanical positions that the hand contact then adjusts.
        PPose left = animation.paddles[0].sample(partialTick);
        PPose right = animation.paddles[1].sample(partialTick);
        // Solving advances the rider's persistent torso/arm smoothing.
        animation.solution = solve(boat, left, right, weight(animation, partialTick),
            partialTick, animation.motion, null, null);
        animation.partial = partialTick;
        animation.solvedTick = boat.tickCount;
        return animation.solution;
    }

    /** Seat translation for the rower, faded in with the animation weight. */
    public static Vec3 seatOffset(Boat boat, float partialTick) {
        // Reads the state without advancing it, so it stays zero until animation() has created the
        // state.
        Animation animation = BOATS.get(boat);
        if (animation == null) return Vec3.ZERO;
        // The rower moves back 5 pixels when alone and 4 when sharing the boat; 5 px at full
        // weight is 0.3125 blocks.
        float back = boat.getPassengers().size() > 1 ? 4f : 5f;
        // The backward offset is turned to the boat's view yaw and shrunk with the fade weight.
        return new Vec3(0d, 0d, -back * 0.0625f)
            .yRot(-boat.getViewYRot(partialTick) * Mth.DEG_TO_RAD)
            .scale(weight(animation, partialTick));
    }

    /**
     * Boat model transform: lift, boat yaw, hurt wobble, bubble wobble, then the model flip.
     */
    static Matrix4f boatTransform(Vec3 relative, float yaw, float hurtWobble, float bubbleWobble) {
        // Lift of 0.375 blocks and the flip and quarter turn at the end bring boat model
        // coordinates into world space relative to `relative`.
        return new Matrix4f()
            .translation((float)relative.x, (float)relative.y + 0.375f, (float)relative.z)
            .rotateY((180f - yaw) * Mth.DEG_TO_RAD)
            .rotateX(hurtWobble * Mth.DEG_TO_RAD)
            .rotate(new Quaternionf().setAngleAxis(bubbleWobble * Mth.DEG_TO_RAD, 1f, 0f, 1f))
            .scale(-1f, -1f, 1f)
            .rotateY(Mth.HALF_PI);
    }

    /** By-value mirror of the one ModelPart pose transform used by boat rower models. */
    static final class Part {
        /**
         * Current pivot position in pixels and per-axis scale, changed by leanPart and
         * constrainArm.
         */
        float x, y, z, xScale = 1f, yScale = 1f, zScale = 1f;
        /**
         * Rest pivot, used by copy() to express the transform relative to where the part started.
         */
        final float ix, iy, iz;
        Quaternionf rot = new Quaternionf();

        /**
         * The starting rotation is about X only.
         */
        Part(float x, float y, float z, float xRot) {
            ix = this.x = x;
            iy = this.y = y;
            iz = this.z = z;
            rot.rotationX(xRot);
        }
    }

    /**
     * Fresh rest-pose part layout in pixels, with y pointing down; both solve() and apply() build
     * a new one each call.
     */
    static final class Model {
        final Part body = new Part(0f, 0f, 0f, 0f);
        final Part head = new Part(0f, 0f, 0f, 0f);
        final Part leftArm;
        final Part rightArm;
        Model(boolean slim) {
            // Slim arms sit half a pixel lower.
            float shoulderY = slim ? 2.5f : 2f;
            // Arms hang at x = plus or minus 5 and start pitched by a fixed X rotation.
            leftArm = new Part(5f, shoulderY, 0f, -0.62831855f);
            rightArm = new Part(-5f, shoulderY, 0f, -0.62831855f);
        }
    }

    static boolean slim(LivingEntity entity) {
        return entity instanceof AbstractClientPlayer player
            && player.getSkin().model() == PlayerSkin.Model.SLIM;
    }

    /**
     * Matrix taking boat model coordinates into the player model's space in block units, or null
     * when the player's transform cannot be inverted.
     */
    static Matrix4f boatToModel(Boat boat, AbstractClientPlayer player, float partialTick) {
        // Includes the seat offset so the player frame matches where the rower is drawn.
        Vec3 relative = player.position().subtract(boat.position()).add(seatOffset(boat, partialTick));
        float bodyYaw = Mth.rotLerp(partialTick, player.yBodyRotO, player.yBodyRot);
        // Entity scale first, then the player model's 15/16 scale.
        Matrix4f playerToWorld = new Matrix4f()
            .translation((float)relative.x, (float)relative.y, (float)relative.z)
            .scale(player.getScale())
            .rotateY((180f - bodyYaw) * Mth.DEG_TO_RAD)
            .scale(-1f, -1f, 1f).scale(0.9375f).translate(0f, -1.501f, 0f);
        // A near-zero determinant, for example from an entity scale of 0, would make the inverse
        // below meaningless.
        if (Math.abs(playerToWorld.determinant()) < 1.0E-9f) return null;
        float hurtTime = boat.getHurtTime() - partialTick;
        // Hurt wobble decays with remaining hurt time and damage and takes the sign of the hurt
        // direction.
        float hurtWobble = hurtTime > 0f
            ? Mth.sin(hurtTime) * hurtTime * Math.max(0f, boat.getDamage() - partialTick)
                / 10f * boat.getHurtDir() : 0f;
        // The bubble wobble only applies when the boat is not under water.
        Matrix4f boatToWorld = boatTransform(Vec3.ZERO, boat.getViewYRot(partialTick), hurtWobble,
            boat.isUnderWater() ? 0f : boat.getBubbleAngle(partialTick));
        // Inverse player transform times the boat transform, so boat points end up in player model
        // space.
        return new Matrix4f(playerToWorld).invert().mul(boatToWorld);
    }

    private static Frame solve(Boat boat, PPose left, PPose right, float weight, float partialTick,
                               RiderMotion riderMotion, Vector3f smoothedLeft, Vector3f smoothedRight) {
        // frame() reaches this only after animation() has confirmed a client player controls the
        // boat.
        if (!(boat.getControllingPassenger() instanceof AbstractClientPlayer player)) return null;
        boolean slim = slim(player);
        Model model = new Model(slim);
        Matrix4f matrix = boatToModel(boat, player, partialTick);
        if (matrix == null) return null;
        // The bamboo raft's oarlock is one pixel higher, which grip() and poseAtPoint() both take
        // from this flag.
        boolean bamboo = boat.getVariant() == Boat.Type.BAMBOO;
        // Seconds on the game clock; this drives the RiderMotion springs.
        double time = (boat.tickCount + partialTick) / 20.0;
        // frame() always passes null shoulders, so it takes the model-based branch.
        if (smoothedLeft != null && smoothedRight != null) {
            // Given shoulders: reach for the paddles with a smaller turn limit and no torso pitch.
            Contact l = contact(matrix, bamboo, 0, left, smoothedLeft, weight, MIXED_PADDLE_TURN, riderMotion,
                time);
            Contact r = contact(matrix, bamboo, 1, right, smoothedRight, weight, MIXED_PADDLE_TURN,
                riderMotion, time);
            return new Frame(l.pose, r.pose, l.point, r.point, 0f, weight);
        }
        return solve(model, matrix, bamboo, slim, left, right, weight, riderMotion, time);
    }

    /**
     * Horizontal offset from the arm pivot to the shoulder point: 1 pixel, or 0.5 for slim arms,
     * mirrored for the right arm.
     */
    static float palmX(boolean left, boolean slim) { return (left ? 1 : -1) * (slim ? 0.5f : 1f); }

    /** ModelPart shoulder pivot before the torso fit rotates/translates the body. */
    static Vector3f shoulder(Part arm, boolean left, boolean slim) {
        // The point sits 2 pixels above the arm pivot scaled by yScale, so it follows any stretch
        // constrainArm applied.
        return arm.rot.transform(new Vector3f(palmX(left, slim) * arm.xScale, -2f * arm.yScale, 0f))
            .add(arm.x, arm.y, arm.z);
    }

    /**
     * Point 12 pixels below the body pivot; with the rest body at the origin this is (0, 12, 0),
     * the pivot for all torso lean.
     */
    static Vector3f hip(Part body) {
        return body.rot.transform(new Vector3f(0f, 12f * body.yScale, 0f))
            .add(body.x, body.y, body.z);
    }

    /**
     * Starts at the oarlock (3 pixels along x, 4 or 5 pixels down, 9 pixels to the side), applies
     * a fixed roll of pi/16, then yaw and pitch, and takes the point 1 pixel up and `parallel`
     * pixels along the paddle.
     */
    static Vector3f grip(Matrix4f boatMatrix, boolean bamboo, int side, PPose pose, float parallel) {
        return new Matrix4f(boatMatrix)
            .translate(3f / 16f, (bamboo ? -4 : -5) * 0.0625f,
                (side == 0 ? 9 : -9) * 0.0625f)
            .rotateZYX(0.19634955f, pose.yaw(), pose.pitch())
            .transformPosition(0f, 0.0625f, parallel * 0.0625f, new Vector3f());
    }

    /** Fits the torso pitch around the fixed hips, then reaches both hands for the paddles. */
    static Frame solve(Model model, Matrix4f matrix, boolean bamboo, boolean slim, PPose left,
                       PPose right, float weight, RiderMotion riderMotion, double time) {
        // The same -5 pixel handle offset that contact() uses.
        Vector3f rawLeft = grip(matrix, bamboo, 0, left, -5f);
        Vector3f rawRight = grip(matrix, bamboo, 1, right, -5f);
        // Start and end are the same grip, so armReachCost's segment collapses to a point.
        float pitch = fittedTorsoPitch(model, rawLeft, rawRight, rawLeft, rawRight, slim, 1f, 1f);
        // The fit already stays within -pi/4 and 0.61, so the clamp only bounds values from
        // rounding or the smoothing.
        pitch = Mth.clamp(pitch, -MAX_TORSO_PITCH, MAX_TORSO_PITCH);
        if (riderMotion != null) {
            pitch = Mth.clamp(riderMotion.torso(pitch, time), -MAX_TORSO_PITCH, MAX_TORSO_PITCH);
        }
        // Only 65 percent of the smoothed pitch is applied: 0.6 rad becomes 0.39.
        pitch *= TORSO_SCALE;
        Vector3f hip = hip(model.body);
        Quaternionf torso = new Quaternionf().rotationX(pitch);
        // Shoulders turn about the hip by the torso pitch and are divided by 16 to match grip()
        // block units.
        Vector3f leftShoulder = torso.transform(shoulder(model.leftArm, true, slim).sub(hip))
            .add(hip).div(16f);
        Vector3f rightShoulder = torso.transform(shoulder(model.rightArm, false, slim).sub(hip))
            .add(hip).div(16f);
        Contact l = contact(matrix, bamboo, 0, left, leftShoulder, weight, MAX_PADDLE_TURN,
            riderMotion, time);
        Contact r = contact(matrix, bamboo, 1, right, rightShoulder, weight, MAX_PADDLE_TURN,
            riderMotion, time);
        // The applied, scaled pitch is stored, which is what apply() leans the model by.
        return new Frame(l.pose, r.pose, l.point, r.point, pitch, weight);
    }

    /**
     * Adjusted paddle pose and the grip point it produces, in block units.
     */
    record Contact(PPose pose, Vector3f point) {}

    /** Continuously reach for the real paddle while limiting how much the arm can flail. */
    private static Contact contact(Matrix4f matrix, boolean bamboo, int side, PPose mechanical,
                                   Vector3f shoulder, float weight, float limit,
                                   RiderMotion riderMotion, double time) {
        // Handle offset in pixels along the paddle, matching the grip used for the torso fit.
        float parallel = -5f;
        Vector3f rawGrip = grip(matrix, bamboo, side, mechanical, parallel);
        // The oarlock point alone, around which the grip moves on a sphere.
        Vector3f pivot = new Matrix4f(matrix)
            .translate(3f / 16f, (bamboo ? -4 : -5) * 0.0625f, (side == 0 ? 9 : -9) * 0.0625f)
            .transformPosition(0f, 0f, 0f, new Vector3f());
        // 0.75 blocks is 12 pixels, the arm length armReachCost assumes.
        Vector3f contact = sphereContact(pivot, rawGrip, shoulder, 0.75f);
        // When no point on the grip's path is within arm's reach, the paddle keeps its mechanical
        // pose and any smoothed correction decays to zero.
        if (contact == null) {
            PPose pose = riderMotion == null ? mechanical
                : riderMotion.paddle(side, mechanical, mechanical, time);
            return new Contact(pose, grip(matrix, bamboo, side, pose,
                parallel));
        }
        PPose target = poseAtPoint(matrix, bamboo, side, mechanical, parallel, contact);
        float dp = target.pitch() - mechanical.pitch();
        float dy = target.yaw() - mechanical.yaw();
        // Total turn needed, combining pitch and yaw as one angle.
        float angle = (float)Math.hypot(dp, dy);
        // The turn is capped at `limit` and multiplied by weight: with dp 0.9 and dy 1.2 the angle
        // is 1.5, so at limit 1.2 and full weight it scales by 0.8 to (0.72, 0.96).
        float scale = weight * Math.min(1f, limit / Math.max(angle, 1.0E-6f));
        PPose ideal = new PPose(mechanical.pitch() + dp * scale, mechanical.yaw() + dy * scale);
        if (riderMotion != null) {
            PPose animated = riderMotion.paddle(side, mechanical, ideal, time);
            // The smoothed pose can lag out of reach, so it is pulled back toward the capped
            // ideal.
            ideal = keepReach(matrix, bamboo, side, shoulder, parallel, animated, ideal);
        }
        return new Contact(ideal, grip(matrix, bamboo, side, ideal, parallel));
    }

    /** Inverts the handle transform above; yaw is selected using the paddle's current branch. */
    private static PPose poseAtPoint(Matrix4f matrix, boolean bamboo, int side, PPose mechanical,
                                     float parallel, Vector3f point) {
        // Brings the point into oarlock-relative pixels and undoes the fixed roll, leaving the yaw
        // and pitch rotation of the handle vector (0, 1, parallel).
        Vector3f v = new Matrix4f(matrix).invert().transformPosition(new Vector3f(point)).mul(16f)
            .sub(3f, bamboo ? -4f : -5f, side == 0 ? 9f : -9f)
            .rotateZ(-0.19634955f);
        float length = v.length();
        // After that rotation the y component is cos(pitch) - parallel * sin(pitch), which equals
        // the vector length times cos(pitch + atan(parallel)); base is that angle.
        float base = (float)Math.acos(Mth.clamp(v.y / Math.max(length, 1.0E-6f), -1f, 1f));
        float offset = (float)Math.atan2(parallel, 1d);
        // Keep each paddle on its continuous side of the singular direct-forward target.
        float pitch = nearest(mechanical.pitch(), base - offset, -base - offset);
        // Horizontal length of the rotated handle before yaw; yaw then splits it into x = chord
        // sin(yaw) and z = chord cos(yaw).
        float chord = (float)Math.sin(pitch) + parallel * (float)Math.cos(pitch);
        // When the chord is about zero, yaw has no effect on the point and the mechanical yaw is
        // kept.
        float yaw = Math.abs(chord) < 1.0E-6f ? mechanical.yaw()
            : nearest(mechanical.yaw(), (float)Math.atan2(v.x / chord, v.z / chord));
        return new PPose(pitch, yaw);
    }

    /**
     * Keeps the animated pose if its grip is within reach of the shoulder, otherwise moves it
     * toward the ideal pose until it is.
     */
    private static PPose keepReach(Matrix4f matrix, boolean bamboo, int side, Vector3f shoulder,
                                   float parallel, PPose start, PPose ideal) {
        // Accepted grip-to-shoulder distance in blocks, about 11 to 12.6 pixels around the
        // 12-pixel arm.
        final float minReach = 0.69f;
        final float maxReach = 0.78749996f;
        float distance = grip(matrix, bamboo, side, start, parallel).distance(shoulder);
        if (distance >= minReach && distance <= maxReach) return start;
        // Bisection between the start pose at 0 and the ideal at 1, treating 1 as reachable.
        float bad = 0f, good = 1f;
        // Twelve halvings narrow the blend fraction to 1/4096.
        for (int i = 0; i < 12; i++) {
            float f = (good + bad) * 0.5f;
            PPose candidate = new PPose(Mth.lerp(f, start.pitch(), ideal.pitch()),
                Mth.lerp(f, start.yaw(), ideal.yaw()));
            distance = grip(matrix, bamboo, side, candidate, parallel).distance(shoulder);
            // An in-range candidate moves the reachable end back toward the start, keeping as much
            // of the smoothed pose as possible.
            if (distance >= minReach && distance <= maxReach) good = f;
            else bad = f;
        }
        // If no candidate lands in range, good stays 1 and the capped ideal pose is returned.
        return new PPose(Mth.lerp(good, start.pitch(), ideal.pitch()),
            Mth.lerp(good, start.yaw(), ideal.yaw()));
    }

    /**
     * The grip moves on a sphere of its current radius around the pivot; this intersects it with
     * the reach sphere around `center` and returns the point of the intersection circle nearest
     * the current grip, or null.
     */
    private static Vector3f sphereContact(Vector3f pivot, Vector3f grip, Vector3f center, float reach) {
        float length = grip.distance(pivot);
        Vector3f axis = new Vector3f(center).sub(pivot);
        float distance = axis.length();
        // Null when the shoulder coincides with the pivot or the spheres do not meet, either too
        // far apart or one inside the other.
        if (distance < 1.0E-6f || distance > length + reach || distance < Math.abs(length - reach)) return null;
        axis.div(distance);
        // Distance from the pivot along the axis to the plane of the intersection circle, from the
        // law of cosines.
        float along = (length * length - reach * reach + distance * distance) / (2f * distance);
        Vector3f grooveDirection = new Vector3f(grip).sub(pivot);
        // Removes the axis component, leaving the grip's direction within the circle's plane.
        grooveDirection.fma(-grooveDirection.dot(axis), axis);
        // A grip lying on the axis gives no direction in the circle's plane.
        if (grooveDirection.lengthSquared() < 1.0E-9f) return null;
        // Radius of the intersection circle; the max guards a slightly negative value from
        // rounding.
        float gap = (float)Math.sqrt(Math.max(0f, length * length - along * along));
        return grooveDirection.normalize(gap).fma(along, axis).add(pivot);
    }

    /**
     * Returns the candidate's angle shifted by whole turns to lie closest to reference, or
     * reference itself when there are no candidates.
     */
    private static float nearest(float reference, float... candidates) {
        float best = reference;
        float bestDistance = Float.POSITIVE_INFINITY;
        for (float candidate : candidates) {
            // Reference 3.0 and candidate -3.0 give a delta of 2 pi - 6 = 0.283, so the result is
            // 3.283 rather than a jump across the wrap.
            float delta = (float)Math.IEEEremainder(candidate - reference, Math.PI * 2d);
            if (Math.abs(delta) < bestDistance) {
                bestDistance = Math.abs(delta);
                best = reference + delta;
            }
        }
        return best;
    }

    /**
     * Torso pitch around the hip that best lets both arms reach their grip segments.
     */
    private static float fittedTorsoPitch(Model model, Vector3f leftStart, Vector3f rightStart,
                                          Vector3f leftEnd, Vector3f rightEnd, boolean slim,
                                          float leftWeight, float rightWeight) {
        // Grips are converted to pixels and everything is expressed relative to the hip so the
        // pitch can rotate the shoulders about it.
        Vector3f hip = hip(model.body);
        Vector3f leftShoulder = shoulder(model.leftArm, true, slim), rightShoulder = shoulder(model.rightArm, false, slim);
        // The fitted angle is scaled by the larger arm weight, so both at zero leave the torso
        // upright.
        return fitTorsoPitch(leftShoulder.sub(hip), rightShoulder.sub(hip),
            new Vector3f(leftStart).mul(16f).sub(hip), new Vector3f(rightStart).mul(16f).sub(hip),
            new Vector3f(leftEnd).mul(16f).sub(hip), new Vector3f(rightEnd).mul(16f).sub(hip),
            leftWeight, rightWeight) * Math.max(leftWeight, rightWeight);
    }

    private static float fitTorsoPitch(Vector3f leftShoulder, Vector3f rightShoulder,
                                       Vector3f leftStart, Vector3f rightStart,
                                       Vector3f leftEnd, Vector3f rightEnd,
                                       float leftWeight, float rightWeight) {
        // Search range in radians, the same bounds as the RiderMotion torso spring.
        float min = -MAX_TORSO_PITCH;
        float max = 0.61086524f;
        // Upright is the baseline, so a scan sample must beat the cost of pitch 0 to be chosen.
        float best = 0f;
        float bestCost = torsoCost(best, leftShoulder, rightShoulder, leftStart, rightStart,
            leftEnd, rightEnd, leftWeight, rightWeight);
        // A coarse scan first, so the golden-section search below starts near the global minimum.
        final int steps = 12;
        // Thirteen samples about 0.116 rad apart span the range.
        float scanStep = (max - min) / steps;
        for (int i = 0; i <= steps; i++) {
            float candidate = min + i * scanStep;
            float cost = torsoCost(candidate, leftShoulder, rightShoulder, leftStart, rightStart,
                leftEnd, rightEnd, leftWeight, rightWeight);
            if (cost < bestCost) {
                bestCost = cost;
                best = candidate;
            }
        }
        // Golden-section search runs within one scan step on each side of the best sample, clamped
        // to the range.
        min = Math.max(min, best - scanStep);
        max = Math.min(max, best + scanStep);
        float c = max - 0.618034f * (max - min);
        float d = min + 0.618034f * (max - min);
        float fc = torsoCost(c, leftShoulder, rightShoulder, leftStart, rightStart, leftEnd, rightEnd, leftWeight, rightWeight);
        float fd = torsoCost(d, leftShoulder, rightShoulder, leftStart, rightStart, leftEnd, rightEnd, leftWeight, rightWeight);
        // Eight steps shrink the 0.233 rad bracket by 0.618^8, to about 0.005 rad.
        for (int i = 0; i < 8; i++) {
            if (fc < fd) {
                max = d; d = c; fd = fc;
                c = max - 0.618034f * (max - min);
                fc = torsoCost(c, leftShoulder, rightShoulder, leftStart, rightStart, leftEnd, rightEnd, leftWeight, rightWeight);
            } else {
                min = c; c = d; fc = fd;
                d = min + 0.618034f * (max - min);
                fd = torsoCost(d, leftShoulder, rightShoulder, leftStart, rightStart, leftEnd, rightEnd, leftWeight, rightWeight);
            }
        }
        return (min + max) * 0.5f;
    }

    /**
     * Scores one torso pitch for the pair of arms; lower is better.
     */
    private static float torsoCost(float pitch, Vector3f leftShoulder, Vector3f rightShoulder,
                                   Vector3f leftStart, Vector3f rightStart, Vector3f leftEnd,
                                   Vector3f rightEnd, float leftWeight, float rightWeight) {
        // The small squared-pitch term breaks ties toward upright when both arms can reach.
        float sin = (float)Math.sin(pitch), cos = (float)Math.cos(pitch);
        float left = leftWeight * armReachCost(leftShoulder, leftStart, leftEnd, sin, cos);
        float right = rightWeight * armReachCost(rightShoulder, rightStart, rightEnd, sin, cos);
        // Penalise the worse arm most, share the rest between both, and prefer an upright torso.
        return Math.max(left, right) + 0.25f * (left + right) + 0.002f * pitch * pitch;
    }

    /**
     * Zero when a 12-pixel arm from the pitched shoulder can reach the grip segment, otherwise
     * the squared relative miss (too far or too close).
     */
    private static float armReachCost(Vector3f shoulder, Vector3f start, Vector3f grip,
                                      float sin, float cos) {
        float x = shoulder.x;
        // Rotates the hip-relative shoulder about X by the pitch.
        float y = shoulder.y * cos - shoulder.z * sin;
        float z = shoulder.y * sin + shoulder.z * cos;
        float dx = grip.x - start.x, dy = grip.y - start.y, dz = grip.z - start.z;
        float lengthSquared = dx * dx + dy * dy + dz * dz;
        // Parameter of the closest point on the segment to the shoulder, clamped to its ends; a
        // zero-length segment uses its start.
        float t = lengthSquared < 1.0E-8f ? 0f : Mth.clamp(((x - start.x) * dx + (y - start.y) * dy
            + (z - start.z) * dz) / lengthSquared, 0f, 1f);
        float nx = start.x + t * dx - x, ny = start.y + t * dy - y, nz = start.z + t * dz - z;
        float near = (float)Math.sqrt(nx * nx + ny * ny + nz * nz);
        // Farthest end of the segment from the shoulder, used to tell whether even that is too
        // close.
        float far = Math.max(start.distance(x, y, z), grip.distance(x, y, z));
        // Nearest point beyond 12 pixels is too far, farthest point under 12 is too close,
        // otherwise 0; near 15 gives 0.25 and far 9 gives -0.25, both costing 0.0625.
        float relative = (near > 12f ? near : far < 12f ? far : 12f) / 12f - 1f;
        return relative * relative;
    }

    /**
     * Rotates the part's pivot about the body point; parts that own the rotation also have the
     * torso rotation put in front of their own.
     */
    private static void leanPart(Part part, Vector3f body, Quaternionf torso, boolean ownsRotation) {
        Vector3f center = new Vector3f(part.x, part.y, part.z).sub(body);
        Vector3f pivot = torso.transform(center).add(body);
        // The head passes false, so it moves with the torso while keeping the vanilla head
        // rotation set in apply().
        if (ownsRotation) part.rot = new Quaternionf(torso).mul(part.rot);
        part.x = pivot.x; part.y = pivot.y; part.z = pivot.z;
    }

    /**
     * Aims the arm's +Y axis at the grip, stretches it along that axis, and moves the pivot so the
     * shoulder point stays where it was.
     */
    private static void constrainArm(Part arm, Vector3f grip, boolean left, boolean slim) {
        float palmX = palmX(left, slim); float palmY = -2f;
        Vector3f shoulder = shoulder(arm, left, slim);
        // The grip is in blocks, so it is brought to pixels before measuring from the shoulder.
        Vector3f target = new Vector3f(grip).mul(16f).sub(shoulder);
        // A non-finite or near-zero target, under 0.01 pixels, leaves the arm as leaned.
        if (!target.isFinite() || target.lengthSquared() < 1.0E-4f) return;
        // Stretch or shrink the arm slightly toward the grip.
        float scale = Mth.clamp(target.length() / 12f, MIN_ARM_SCALE, MAX_ARM_SCALE);
        Quaternionf rot = new Quaternionf().rotationTo(new Vector3f(0f, 1f, 0f), target.normalize());
        // Shoulder offset in the new rotation, with y stretched as shoulder() will compute it
        // after yScale is set.
        Vector3f vector = rot.transform(new Vector3f(palmX, palmY * scale, 0f));
        arm.x = shoulder.x - vector.x;
        arm.y = shoulder.y - vector.y;
        arm.z = shoulder.z - vector.z;
        arm.rot = rot;
        // Only stretch along the target.
        arm.yScale = scale;
    }

    private static final Map<LivingEntity, Float> FADE = new WeakHashMap<>();

    /** @return whether any bone pose was changed */
    public static boolean apply(LivingEntity entity, HumanoidModel<?> vanilla, GeometryDef geo,
                                Map<String, BonePose> pose, float partialTick) {
        // The boat is read from the vehicle again, so frame() solves for the boat the entity
        // actually rides.
        if (!isRower(entity) || !(entity.getVehicle() instanceof Boat boat)) return false;
        Frame generated = frame(boat, partialTick);
        // Nothing is written while the fade weight is zero, which leaves the existing pose
        // untouched.
        if (generated == null || generated.weight() <= 0f) return false;
        boolean slim = slim(entity);
        Model model = new Model(slim);
        // Without a vanilla model the head keeps its rest rotation.
        if (vanilla != null) {
            model.head.rot.rotationZYX(vanilla.head.zRot, vanilla.head.yRot, vanilla.head.xRot);
        }
        // All parts lean about the same hip point by the pitch solved in frame().
        Vector3f hip = hip(model.body);
        Quaternionf torso = new Quaternionf().rotationX(generated.torsoPitch());
        leanPart(model.body, hip, torso, true);
        leanPart(model.head, hip, torso, false);
        leanPart(model.leftArm, hip, torso, true);
        leanPart(model.rightArm, hip, torso, true);
        // Arms are constrained after leaning so their shoulder points already include the torso
        // pitch.
        constrainArm(model.leftArm, generated.leftGrip(), true, slim);
        constrainArm(model.rightArm, generated.rightGrip(), false, slim);

        // Each copy writes into the shared pose map; OR-ing keeps the result true if any bone was
        // found and written.
        boolean changed = false;
        changed |= copy(model.body, "body", geo, pose, generated.weight());
        changed |= copy(model.head, "head", geo, pose, generated.weight());
        changed |= copy(model.rightArm, "rightarm", geo, pose, generated.weight());
        changed |= copy(model.leftArm, "leftarm", geo, pose, generated.weight());

        // Legs use fixed rotations mirrored between left and right, independent of the paddles.
        Part rightLeg = new Part(-1.9f, 12f, 0f, 0f), leftLeg = new Part(1.9f, 12f, 0f, 0f);
        rightLeg.rot.rotationZYX(0.07853982f, 0.31415927f, -1.4137167f);
        leftLeg.rot.rotationZYX(-0.07853982f, -0.31415927f, -1.4137167f);
        changed |= copy(rightLeg, "rightleg", geo, pose, generated.weight());
        changed |= copy(leftLeg, "leftleg", geo, pose, generated.weight());
        return changed;
    }

    // Decomposes the part's transform, relative to the bone's parent, into a weighted BonePose delta.
    private static boolean copy(Part part, String name, GeometryDef geo,
                                Map<String, BonePose> pose, float weight) {
        // Parts without a bone of that name in the geometry are skipped.
        Integer bi = geo.index.get(name);
        if (bi == null) return false;
        // The parent matrix is requested with the current pose map, which already holds any values
        // written by earlier copy calls.
        GeometryDef.Bone bone = geo.bones[bi]; Matrix4f parentMat = bone.parent < 0
            ? new Matrix4f() : AnimModelRenderer.boneMatrices(geo, pose)[bone.parent];
        // Part transform about its current pivot, relative to its original pivot.
        Matrix4f want = new Matrix4f().translate(part.x, part.y, part.z)
            .rotate(part.rot).scale(part.xScale, part.yScale, part.zScale)
            .translate(-part.ix, -part.iy, -part.iz);
        // Brings the wanted transform into the parent's frame and measures it at the bone's own
        // pivot.
        Matrix4f q = new Matrix4f(parentMat).invert().mul(want).translate(bone.px, bone.py, bone.pz);
        // Translation left after removing the pivot is the bone's positional offset.
        Vector3f t = q.getTranslation(new Vector3f()).sub(bone.px, bone.py, bone.pz);
        Vector3f scale = q.getScale(new Vector3f());
        // Rotation is read from the 3x3 part with scale normalised away, as ZYX Euler angles.
        Vector3f e = q.normalize3x3(new Matrix3f()).getEulerAnglesZYX(new Vector3f());
        // Any non-finite component skips the bone entirely, so a degenerate transform never
        // reaches the pose.
        if (!Float.isFinite(t.x + t.y + t.z + e.x + e.y + e.z + scale.x + scale.y + scale.z)) return false;
        BonePose bp = pose.computeIfAbsent(bone.name, k -> new BonePose());
        // Angles are in degrees relative to the bone's rest rotation and blend the short way
        // round.
        bp.rx = lerpAngle(bp.rx, Math.toDegrees(e.x) - bone.rx, weight);
        bp.ry = lerpAngle(bp.ry, Math.toDegrees(e.y) - bone.ry, weight);
        bp.rz = lerpAngle(bp.rz, Math.toDegrees(e.z) - bone.rz, weight);
        bp.px += (t.x - bp.px) * weight;
        // The y offset is negated, since the Part space and the bone offsets point y in opposite
        // directions.
        bp.py += (-t.y - bp.py) * weight;
        bp.pz += (t.z - bp.pz) * weight;
        bp.sx += (scale.x - bp.sx) * weight;
        bp.sy += (scale.y - bp.sy) * weight;
        bp.sz += (scale.z - bp.sz) * weight;
        return true;
    }

    /**
     * Blends from a toward b along the shorter arc, treating angles in degrees.
     */
    private static double lerpAngle(double a, double b, double t) {
        // Wraps the difference into [-180, 180): from 170 to -170 it gives 20, so the blend passes
        // through 180 instead of swinging back through 0.
        double diff = ((b - a) % 360.0 + 540.0) % 360.0 - 180.0;
        return a + diff * t;
    }
}
