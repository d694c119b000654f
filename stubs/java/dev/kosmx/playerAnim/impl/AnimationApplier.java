// Stand-in for the optional Player Animator mod's animation applier of a player (only what FreshAction reflects on, plus the stand-in's play/stop).
package dev.kosmx.playerAnim.impl;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.core.util.Vec3f;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

import stubhost.client.ModCommands;

/** The player's running animation: a rotation (radians) per part it moves; parts it does not move keep theirs. */
public class AnimationApplier {
    static final String[] PARTS = {"torso", "head", "rightArm", "leftArm", "rightLeg", "leftLeg"};
    private final Map<String, Vec3f> rotations = new HashMap<>();

    public Boolean isActive() {
        return !rotations.isEmpty();
    }

    public Vec3f get3DTransform(String part, TransformType type, Vec3f value) {
        Vec3f r = type == TransformType.ROTATION ? rotations.get(part) : null;
        return r != null ? r : value;
    }

    /** Plays a pose: part name to rotation in degrees. */
    public void play(Map<String, float[]> degrees) {
        degrees.forEach((part, d) -> rotations.put(part, new Vec3f((float) Math.toRadians(d[0]),
                (float) Math.toRadians(d[1]), (float) Math.toRadians(d[2]))));
    }

    public void stop() {
        rotations.clear();
    }

    /** The mod's command: {@code <part>=<x>,<y>,<z> ...} in degrees (parts torso, head, rightArm, leftArm, rightLeg, leftLeg) plays, {@code stop} stops. */
    public static String command(LivingEntity entity, String[] args) {
        if (!(entity instanceof IAnimatedPlayer player)) return "not an animated player";
        AnimationApplier a = player.playerAnimator_getAnimation();
        if (args.length == 1 && args[0].equals("stop")) a.stop();
        else a.play(ModCommands.degrees(args, new HashMap<>()));
        return "animation " + (a.isActive() ? "playing " + a.rotations.keySet() : "stopped");
    }

    /** As the mod does after vanilla's setupAnim: each part takes the animation's transform. */
    public void applyTo(HumanoidModel<?> model) {
        ModelPart[] parts = {model.body, model.head, model.rightArm, model.leftArm, model.rightLeg, model.leftLeg};
        for (int i = 0; i < parts.length; i++) {
            ModelPart p = parts[i];
            Vec3f r = get3DTransform(PARTS[i], TransformType.ROTATION, new Vec3f(p.xRot, p.yRot, p.zRot));
            p.xRot = r.getX();
            p.yRot = r.getY();
            p.zRot = r.getZ();
        }
    }
}
