// Stand-in for the optional riding mod's dev.horsingaround.client.render.LegacyRenderState (only what FreshAction reflects on, plus the mod's command).
package dev.horsingaround.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;

import org.joml.Quaternionf;

/** A rider's seat: translation t, rotation q about pivot p, as the mod puts the rider in the saddle. */
public class LegacyRenderState {
    private static final Map<LivingEntity, LegacyRenderState> RIDERS = new WeakHashMap<>();
    /** The rider being rendered. */
    private static LegacyRenderState current;

    private float horsingaround$tx, horsingaround$ty, horsingaround$tz;
    private float horsingaround$qx, horsingaround$qy, horsingaround$qz, horsingaround$qw = 1;
    private float horsingaround$px, horsingaround$py, horsingaround$pz;
    private boolean horsingaround$posed;

    /** The seat of the rider being rendered, or null. */
    public static LegacyRenderState riderState() {
        return current;
    }

    public static boolean rides(LivingEntity entity) {
        return entity.isPassenger() && RIDERS.containsKey(entity);
    }

    /** From the start of a rider's render to its end. */
    public static void begin(LivingEntity entity) {
        current = rides(entity) ? RIDERS.get(entity) : null;
    }

    public static void end() {
        current = null;
    }

    /** Seats the rider being rendered, before its rotations. */
    public static void applySeat(PoseStack stack) {
        LegacyRenderState s = current;
        if (s == null || !s.horsingaround$posed) return;
        stack.translate(s.horsingaround$tx, s.horsingaround$ty, s.horsingaround$tz);
        stack.rotateAround(new Quaternionf(s.horsingaround$qx, s.horsingaround$qy, s.horsingaround$qz, s.horsingaround$qw),
                s.horsingaround$px, s.horsingaround$py, s.horsingaround$pz);
    }

    /**
     * The mod's command: {@code seat <x> <y> <z> [<yawDeg>]} seats the rider (pivot at its hips),
     * {@code horse <pitchDeg> <bodyLift> <shiftX> <shiftZ> [<saddleLift>]} poses the horse, {@code off} ends both.
     */
    public static String command(LivingEntity entity, String[] args) {
        float[] v = new float[args.length - 1];
        for (int i = 1; i < args.length; i++) v[i - 1] = Float.parseFloat(args[i]);
        switch (args[0]) {
            case "seat" -> {
                LegacyRenderState s = RIDERS.computeIfAbsent(entity, k -> new LegacyRenderState());
                s.horsingaround$tx = v[0];
                s.horsingaround$ty = v[1];
                s.horsingaround$tz = v[2];
                Quaternionf q = new Quaternionf().rotationY((float) Math.toRadians(v.length > 3 ? v[3] : 0));
                s.horsingaround$qx = q.x;
                s.horsingaround$qy = q.y;
                s.horsingaround$qz = q.z;
                s.horsingaround$qw = q.w;
                s.horsingaround$py = entity.getBbHeight() * 0.4F;
                s.horsingaround$posed = true;
            }
            case "horse" -> RidePoser.pose(v[0], v[1], v[2], v[3], v.length > 4 ? v[4] : 0);
            default -> {
                RIDERS.remove(entity);
                RidePoser.pose(0, 0, 0, 0, 0);
            }
        }
        return RIDERS.containsKey(entity) ? "seated" : "not seated";
    }
}
