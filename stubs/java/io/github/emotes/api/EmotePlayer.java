// Stand-in for the optional Emotes mod's interface that its mixin adds to the client player, with the mod's command.
package io.github.emotes.api;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

public interface EmotePlayer {
    /** Whether an emote is playing. */
    Boolean isPoseModified();

    /** Part name to x, y, z rotation and bend in degrees; null stops. */
    void emotes$play(Map<String, float[]> parts);

    Map<String, float[]> emotes$parts();

    /** The mod's command: {@code <part>=<x>,<y>,<z>[,<bend>] ...} (degrees; head, body, rightArm, leftArm, rightLeg, leftLeg) plays, {@code stop} stops. */
    static String command(LivingEntity entity, String[] args) {
        if (!(entity instanceof EmotePlayer p)) return "not a player";
        if (args[0].equals("stop")) {
            p.emotes$play(null);
            return "emote stopped";
        }
        Map<String, float[]> parts = new HashMap<>();
        for (String a : args) {
            String[] v = a.substring(a.indexOf('=') + 1).split(",");
            float[] d = new float[4];
            for (int i = 0; i < v.length; i++) d[i] = Float.parseFloat(v[i]);
            parts.put(a.substring(0, a.indexOf('=')), d);
        }
        p.emotes$play(parts);
        return "emote playing " + parts.keySet();
    }
}
