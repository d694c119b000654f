// Stand-in for the optional Entity Model Features mod's traben.entity_model_features.EMFAnimationApi (only what FreshAction reflects on, plus the mod's command).
package traben.entity_model_features;

import traben.entity_model_features.utils.EMFEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import stubhost.client.ModCommands;

/** EMF animates the humanoid model: each part of an entity with an animation takes the animation's rotation. */
public final class EMFAnimationApi {
    private static final String[] NAMES = {"body", "head", "rightArm", "leftArm", "rightLeg", "leftLeg"};
    private static final Map<Entity, Map<String, float[]>> ANIMATIONS = new WeakHashMap<>();

    private EMFAnimationApi() {
    }

    public static EMFEntity emfEntityOf(Entity entity) {
        return new EMFEntity(entity);
    }

    public static Boolean isModelAnimatedByEMF(EntityModel<?> model) {
        return model instanceof HumanoidModel;
    }

    /** Poses the model's parts for the entity now (the flag changes nothing in the stand-in). */
    public static void animateModelForEntity(EMFEntity entity, EntityModel<?> model, boolean flag) {
        Map<String, float[]> anim = ANIMATIONS.get(entity.entity());
        if (anim == null || !(model instanceof HumanoidModel<?> m)) return;
        ModelPart[] parts = {m.body, m.head, m.rightArm, m.leftArm, m.rightLeg, m.leftLeg};
        for (int i = 0; i < parts.length; i++) {
            float[] d = anim.get(NAMES[i]);
            if (d == null) continue;
            parts[i].xRot = (float) Math.toRadians(d[0]);
            parts[i].yRot = (float) Math.toRadians(d[1]);
            parts[i].zRot = (float) Math.toRadians(d[2]);
        }
    }

    /** The mod's command: {@code <part>=<x>,<y>,<z> ...} (degrees; head, body, rightArm, leftArm, rightLeg, leftLeg) animates, {@code clear} ends it. */
    public static String command(LivingEntity entity, String[] args) {
        if (args[0].equals("clear")) {
            ANIMATIONS.remove(entity);
            return "no animation";
        }
        Map<String, float[]> anim = ModCommands.degrees(args, ANIMATIONS.computeIfAbsent(entity, k -> new HashMap<>()));
        return "animating " + anim.keySet();
    }
}
