// Stand-in for the optional Better Horses mod's icy.betterhorses.net.client.render.BhRiderMotion (only what FreshAction reflects on or targets, plus the mod's command).
package icy.betterhorses.net.client.render;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;

/** Each frame the mod publishes, per horse, how its model moves the rider: offsets (blocks), pitch and roll (radians). */
public final class BhRiderMotion {
    private static final Map<Integer, Motion> PUBLISHED = new HashMap<>();
    private static final Map<LivingEntity, Motion> HORSES = new WeakHashMap<>();

    private BhRiderMotion() {
    }

    public record Motion(float right, float up, float forward, float pitch, float roll, boolean rest) {
        /** At rest: the horse stands, only breathing moves the saddle. */
        public Boolean isRest() {
            return rest;
        }

        /** The horse's latest published motion, or null. */
        public static Motion get(int horseId) {
            return PUBLISHED.get(horseId);
        }
    }

    public static void publish(int horseId, Motion motion) {
        PUBLISHED.put(horseId, motion);
    }

    /** Called when a horse is rendered: its model's current motion is published. */
    public static void rendering(LivingEntity horse) {
        Motion m = HORSES.get(horse);
        if (m != null) publish(horse.getId(), m);
    }

    /** The mod's command: {@code <right> <up> <forward> <pitchDeg> <rollDeg> [moving]} moves the horse's model, {@code stop} stills it. */
    public static String command(LivingEntity horse, String[] args) {
        if (args[0].equals("stop")) {
            HORSES.remove(horse);
            PUBLISHED.remove(horse.getId());
            return "horse motion stopped";
        }
        float[] v = new float[5];
        for (int i = 0; i < 5; i++) v[i] = Float.parseFloat(args[i]);
        Motion m = new Motion(v[0], v[1], v[2], (float) Math.toRadians(v[3]), (float) Math.toRadians(v[4]),
                !(args.length > 5 && args[5].equals("moving")));
        HORSES.put(horse, m);
        publish(horse.getId(), m);
        return "horse motion " + m;
    }
}
