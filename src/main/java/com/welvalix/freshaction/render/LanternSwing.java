/*
 * Simulates two damped pendulums per entity holding a lantern and turns their angles into a
 * pose-stack transform for the held lantern. apply is the entry point each frame. It restarts the
 * state when the set of lantern-holding arms changes and advances Physics at most once per entity
 * tick from position, velocity and body yaw. It then interpolates between the last two tick angles
 * with the partial tick and translates so that the chain pivot stays at its rest position. State
 * lives in a weak map keyed by entity. isLantern, hasOwn3dModel, renderBlock and enabled are
 * separate helpers for deciding what is held and drawing it.
 */
package com.welvalix.freshaction.render;

import com.welvalix.freshaction.AnimConfig;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Quaternionf;

/**
 * Pendulum swing for a lantern held in hand.
 *
 * <p>Two pendulums are simulated (pitch driven by forward acceleration, speed
 * and vertical movement; roll by lateral acceleration, speed and body turn)
 * and rendered as rotation around the chain pivot.</p>
 */
public final class LanternSwing {
    private LanternSwing() {
    }

    // Elastic return toward the rest angle and light damping.
    private static final float RESTORING_FORCE = 0.035F;
    private static final float DAMPING = 0.08F;

    // Sensitivity to acceleration and speed of the entity.
    private static final float ACCEL_GAIN = 0.35F;
    private static final float SPEED_GAIN = 0.008F;
    // Sensitivity to vertical movement (delta Y per tick).
    private static final float VERTICAL_GAIN = 0.10F;
    private static final float TURN_GAIN = 0.006F;
    /**
     * The per-tick drive is clamped to this, so a single violent jolt cannot kick the pendulum
     * arbitrarily hard.
     */
    private static final float MAX_DRIVE = 0.09F;
    /**
     * Angular speed limit, in radians per tick.
     */
    private static final float MAX_ANGULAR_SPEED = 0.12F;
    /**
     * Hard stop for both pendulums at ±50°.
     */
    private static final float MAX_ANGLE = (float) Math.toRadians(50.0);

    // Chain pivot offset relative to the held item.
    private static final float CHAIN_Y = 0.1829407F;
    private static final float CHAIN_Z = 0.0996111F;
    /** Rest tilt of the lantern. */
    private static final float REST_PITCH = (float) Math.toRadians(70.0);
    /** Y/Z of the chain pivot after the rest tilt. */
    private static final float REST_CHAIN_Y = 0.15617323F;
    private static final float REST_CHAIN_Z = -0.13783903F;
    // Mount offset of the lantern from the hand.
    private static final float REST_Y = -0.35F;
    /**
     * 4/16 of a block, which is four model pixels.
     */
    private static final float REST_Z = 4.0F / 16.0F;

    /** One of the two pendulums (pitch or roll), Euler-integration. */
    private static final class Pendulum {
        float angle;
        float velocity;

        void tick(float drive) {
            // Semi-implicit Euler: velocity is updated first and the new velocity then moves the
            // angle. The restoring term uses sin(angle), so it grows less than linearly near the
            // stop. Example: at angle 0 and velocity 0, a drive of 0.05 gives velocity 0.05 and
            // angle 0.05 rad after one tick.
            velocity += drive - RESTORING_FORCE * (float) Math.sin(angle) - DAMPING * velocity;
            // Clamped before integrating, so the angle changes by at most 0.12 rad per tick.
            velocity = clamp(velocity, -MAX_ANGULAR_SPEED, MAX_ANGULAR_SPEED);
            angle += velocity;
            // At the stop, only velocity pushing further out is zeroed; velocity heading back
            // toward rest is kept.
            if (angle > MAX_ANGLE) {
                angle = MAX_ANGLE;
                if (velocity > 0.0F) velocity = 0.0F;
            } else if (angle < -MAX_ANGLE) {
                angle = -MAX_ANGLE;
                if (velocity < 0.0F) velocity = 0.0F;
            }
        }

        void reset() {
            angle = velocity = 0.0F;
        }
    }

    /** Physics state of the entity: pendulums + previous/current tick for partial interpolation. */
    private static final class Physics {
        final Pendulum pitch = new Pendulum();
        final Pendulum roll = new Pendulum();
        boolean initialized;
        /**
         * Tick number of the last step. apply compares it with entity.tickCount, so physics
         * advances at most once per tick however many frames or arms render.
         */
        int lastTick;
        /** Mask of carried lanterns: bit0 = right arm, bit1 = left — if it changes, the movement is restarted. */
        int heldMask;
        double prevX, prevY, prevZ;
        double prevVx, prevVy, prevVz;
        float prevYaw;
        float pitchPrev, pitchCurr, rollPrev, rollCurr;

        void tick(double x, double y, double z, float yaw, int tick) {
            // Non-finite coordinates or yaw clear everything instead of poisoning the pendulums
            // with NaN.
            if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)
                    || !Float.isFinite(yaw)) {
                reset();
                return;
            }
            // A skipped tick or the first call only re-baselines, because a gap would otherwise
            // read as a large velocity.
            if (!initialized || tick != lastTick + 1) {
                initialize(x, y, z, yaw, tick);
                return;
            }
            double vx = x - prevX;
            double vy = y - prevY;
            double vz = z - prevZ;
            // Squared distance over 16 means a move of more than 4 blocks in one tick.
            if (vx * vx + vy * vy + vz * vz > 16.0) {
                // Teleport: start over instead of using the jump as velocity.
                initialize(x, y, z, yaw, tick);
                return;
            }
            // Acceleration is the change in per-tick velocity since the previous step.
            double ax = vx - prevVx;
            double ay = vy - prevVy;
            double az = vz - prevVz;
            double radians = Math.toRadians(yaw);
            double sin = Math.sin(radians);
            double cos = Math.cos(radians);
            // Projects velocity onto the facing direction (-sin yaw, cos yaw) and the side axis
            // (cos yaw, sin yaw). Example: with yaw 0, moving +z at 0.2 per tick from rest gives
            // forwardSpeed 0.2 and forwardAcceleration 0.2. That makes a pitch drive of 0.35 * 0.2
            // + 0.008 * 0.2 = 0.0716.
            double forwardSpeed = -vx * sin + vz * cos;
            double sideSpeed = vx * cos + vz * sin;
            double forwardAcceleration = -ax * sin + az * cos;
            double sideAcceleration = ax * cos + az * sin;
            // Wrapped so that crossing the ±180 seam reads as a small turn. Example: from 350 to
            // 10 gives -340, which wraps to 20.
            float turn = wrapDegrees(yaw - prevYaw);

            // Pitch: forward acceleration and speed, minus vertical acceleration.
            // Roll: lateral acceleration and speed, plus the body turn.
            float pitchDrive = (float) (ACCEL_GAIN * forwardAcceleration
                    + SPEED_GAIN * forwardSpeed
                    - VERTICAL_GAIN * ay);
            // A 20° turn alone contributes -0.12, which the clamp below limits to -0.09.
            float rollDrive = (float) (-ACCEL_GAIN * sideAcceleration
                    - SPEED_GAIN * sideSpeed) - TURN_GAIN * turn;

            // The previous angles are shifted before stepping, so that apply interpolates from the
            // last tick's result to this one.
            pitchPrev = pitchCurr;
            rollPrev = rollCurr;
            pitch.tick(clamp(pitchDrive, -MAX_DRIVE, MAX_DRIVE));
            roll.tick(clamp(rollDrive, -MAX_DRIVE, MAX_DRIVE));
            pitchCurr = pitch.angle;
            rollCurr = roll.angle;

            prevX = x;
            prevY = y;
            prevZ = z;
            prevVx = vx;
            prevVy = vy;
            prevVz = vz;
            prevYaw = yaw;
            lastTick = tick;
        }

        /**
         * Takes the current pose as the new baseline, with zero velocity and angles, so the next
         * tick sees no motion. It also marks the state initialized.
         */
        void initialize(double x, double y, double z, float yaw, int tick) {
            initialized = true;
            lastTick = tick;
            prevX = x;
            prevY = y;
            prevZ = z;
            prevVx = 0;
            prevVy = 0;
            prevVz = 0;
            prevYaw = yaw;
            pitchPrev = pitchCurr = 0;
            rollPrev = rollCurr = 0;
            pitch.reset();
            roll.reset();
        }

        /**
         * Unlike initialize, this leaves initialized false, so the next tick call re-baselines
         * from the entity's position.
         */
        void reset() {
            initialized = false;
            lastTick = 0;
            prevX = prevY = prevZ = 0.0;
            prevVx = prevVy = prevVz = 0.0;
            prevYaw = 0.0F;
            pitchPrev = pitchCurr = rollPrev = rollCurr = 0.0F;
            pitch.reset();
            roll.reset();
        }
    }

    private static final Map<LivingEntity, Physics> PHYSICS = new WeakHashMap<>();

    /**
     * Any BlockItem whose block is a LanternBlock also counts, not only the two vanilla items.
     */
    public static boolean isLantern(ItemStack stack) {
        return stack.is(Items.LANTERN) || stack.is(Items.SOUL_LANTERN)
                || (stack.getItem() instanceof BlockItem blockItem
                && blockItem.getBlock() instanceof LanternBlock);
    }

    /** True only for the vanilla lantern and soul lantern. */
    public static boolean hasOwn3dModel(ItemStack stack) {
        return stack.is(Items.LANTERN) || stack.is(Items.SOUL_LANTERN);
    }

    /** Renders the stack with its block model, scaled and tilted. */
    public static void renderBlock(ItemStack stack, PoseStack ps, MultiBufferSource buffer, int light) {
        // Items that are not BlockItems are not rendered.
        if (!(stack.getItem() instanceof BlockItem blockItem)) return;
        // Push and pop are paired in try/finally, so the caller's stack stays balanced even if
        // rendering throws.
        ps.pushPose();
        try {
            // Read bottom-up, the transforms centre the unit block on the origin, scale it to
            // 0.55, tilt it 75° about X and 45° about Y, then lift it by 0.15625.
            ps.translate(0.0f, 0.15625f, 0.0f);
            ps.mulPose(new Quaternionf().rotationXYZ(
                    (float) Math.toRadians(75.0),
                    (float) Math.toRadians(45.0),
                    0.0F));
            ps.scale(0.55f, 0.55f, 0.55f);
            ps.translate(-0.5f, -0.5f, -0.5f);
            BlockState state = blockItem.getBlock().defaultBlockState();
            // Guarded because setValue on a state without that property would throw.
            if (state.hasProperty(LanternBlock.HANGING)) {
                state = state.setValue(LanternBlock.HANGING, false); // standing variant
            }
            Minecraft.getInstance().getBlockRenderer()
                    .renderSingleBlock(state, ps, buffer, light, OverlayTexture.NO_OVERLAY);
        } finally {
            ps.popPose();
        }
    }

    /** Whether the lantern swing is enabled in the config. */
    public static boolean enabled() {
        AnimConfig config = AnimConfig.get();
        return config.enabled && config.lantern_3d;
    }

    /** The mask of the carried lanterns: bit0 = right arm, bit1 = left. */
    private static int heldMask(LivingEntity entity) {
        // Masks refer to physical arms, not hands. Example: a left-handed entity with a lantern
        // only in the main hand gets mask 2.
        boolean rightMain = entity.getMainArm() == HumanoidArm.RIGHT;
        int mask = 0;
        if (isLantern(entity.getMainHandItem())) mask |= rightMain ? 1 : 2;
        if (isLantern(entity.getOffhandItem())) mask |= rightMain ? 2 : 1;
        return mask;
    }

    /**
     * Applies the pendulum offset and rotation to the pose stack.
     *
     * @param left  true for the left arm: the roll is sign-mirrored.
     */
    public static void apply(LivingEntity entity, boolean left, PoseStack ps, float partialTick) {
        Physics physics = PHYSICS.computeIfAbsent(entity, e -> new Physics());
        // Restart the movement if the mask of the carried lanterns changes.
        int mask = heldMask(entity);
        // Any change in the held lanterns, such as picking one up or switching hands, restarts the
        // swing from rest.
        if (mask != physics.heldMask) physics.reset();
        physics.heldMask = mask;
        // Step the physics once per entity tick.
        if (entity.tickCount != physics.lastTick) {
            // Runs only once per tickCount, even though apply can be called every frame and once
            // for each arm.
            physics.tick(entity.getX(), entity.getY(), entity.getZ(), entity.yBodyRot, entity.tickCount);
        }

        // Partial tick interpolation between the previous and current tick.
        float t = clamp(partialTick, 0.0F, 1.0F);
        // Interpolating between tick results with the clamped partial tick keeps the motion smooth
        // at frame rates above the tick rate.
        float pitch = physics.pitchPrev + (physics.pitchCurr - physics.pitchPrev) * t;
        float roll = physics.rollPrev + (physics.rollCurr - physics.rollPrev) * t;
        // The left arm gets the opposite roll, so both lanterns swing mirrored.
        float rollSigned = left ? -roll : roll;

        // Keep the chain pivot in place: rotate it by pitch and roll and
        // compensate the difference from its rest position.
        float ox = 0, oy = 0, oz = 0;
        // With both angles zero the offsets stay zero, because the rest pivot equals the pivot
        // after the rest tilt.
        if (pitch != 0 || rollSigned != 0) {
            // Rotates the chain pivot (0, CHAIN_Y, CHAIN_Z) about X by the full tilt, matching the
            // X rotation applied below.
            float tilt = -(REST_PITCH + pitch);
            float cp = (float) Math.cos(tilt);
            float sp = (float) Math.sin(tilt);
            float y1 = cp * CHAIN_Y - sp * CHAIN_Z;
            float z1 = sp * CHAIN_Y + cp * CHAIN_Z;
            float cb = (float) Math.cos(-rollSigned);
            float sb = (float) Math.sin(-rollSigned);
            // Rotates the result about Y by the roll. With the pivot's x at 0, only z1 feeds x and
            // z, and y is unchanged.
            float x = sb * z1;
            float z = cb * z1;
            ox = -x;
            // The translation is the gap between the rest pivot and the rotated pivot, so the
            // pivot lands back where it rests.
            oy = REST_CHAIN_Y - y1;
            oz = REST_CHAIN_Z - z;
        }

        // PoseStack operations apply to vertices in reverse order: the X tilt first, then the Y
        // roll, then this translation. The pivot math above uses the same order.
        ps.translate(ox, REST_Y + oy, REST_Z + oz);
        ps.mulPose(Axis.YP.rotation(-rollSigned));
        ps.mulPose(Axis.XP.rotation(-(REST_PITCH + pitch)));
    }

    private static float clamp(float value, float min, float max) {
        // Values below min return min, and the rest are capped at max.
        return value < min ? min : Math.min(value, max);
    }

    private static float wrapDegrees(float value) {
        // % keeps the sign of the dividend. The two corrections bring any finite input into [-180,
        // 180).
        value %= 360.0F;
        if (value >= 180.0F) value -= 360.0F;
        if (value < -180.0F) value += 360.0F;
        return value;
    }
}
