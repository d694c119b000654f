// Stand-in for the optional part-animation mod's animation of one model part (only what FreshAction reflects on, plus the mod's state and command).
package io.github.partanim.client;

import io.github.partanim.core.attachable.Attachable;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

/** A rotation (radians) the part takes on top of its pose, by {@code weight}; position offsets (pixels) by {@code posWeight}. */
public class VirtualPartAnimation {
    private static final String[] NAMES = {"body", "head", "rightArm", "leftArm", "rightLeg", "leftLeg"};
    private static final Map<LivingEntity, Map<String, float[]>> PLAYING = new WeakHashMap<>();

    public float weight, posWeight;
    public final float xRot, yRot, zRot, x, y, z;

    public VirtualPartAnimation(float[] v) {
        xRot = (float) Math.toRadians(v[0]);
        yRot = (float) Math.toRadians(v[1]);
        zRot = (float) Math.toRadians(v[2]);
        x = v[3];
        y = v[4];
        z = v[5];
        weight = v[6];
        posWeight = v[7];
    }

    /** After the model's setupAnim: each part gets the entity's animation of it, afresh each frame, or none. */
    public static void attach(LivingEntity entity, HumanoidModel<?> m) {
        Map<String, float[]> anims = PLAYING.getOrDefault(entity, Map.of());
        ModelPart[] parts = {m.body, m.head, m.rightArm, m.leftArm, m.rightLeg, m.leftLeg};
        for (int i = 0; i < parts.length; i++) {
            float[] v = anims.get(NAMES[i]);
            ((PartAnimated) (Object) parts[i]).partanim$set(v == null ? null : new VirtualPartAnimation(v));
        }
    }

    /**
     * The mod's command: {@code <part>=<x>,<y>,<z>,<weight>[,<px>,<py>,<pz>,<posWeight>] ...} (degrees, pixels;
     * head, body, rightArm, leftArm, rightLeg, leftLeg) plays, {@code stop} stops, {@code attach|detach <item id>}
     * gives an item to the attachable system or takes it back.
     */
    public static String command(LivingEntity entity, String[] args) {
        switch (args[0]) {
            case "stop" -> PLAYING.remove(entity);
            case "attach", "detach" -> {
                return Attachable.register(args[1], args[0].equals("attach"));
            }
            default -> {
                Map<String, float[]> anims = PLAYING.computeIfAbsent(entity, k -> new HashMap<>());
                for (String a : args) {
                    String[] s = a.substring(a.indexOf('=') + 1).split(",");
                    float[] v = new float[8];
                    int[] to = {0, 1, 2, 6, 3, 4, 5, 7};
                    for (int i = 0; i < s.length; i++) v[to[i]] = Float.parseFloat(s[i]);
                    if (s.length < 8) v[7] = v[6];
                    anims.put(a.substring(0, a.indexOf('=')), v);
                }
            }
        }
        return "part animations " + PLAYING.getOrDefault(entity, Map.of()).keySet();
    }
}
