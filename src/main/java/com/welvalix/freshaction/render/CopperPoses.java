/*
 * Queries the copper monstrosity animators by class name through reflection, so absent classes
 * just read as inactive. active and attacking ask those classes about a player. keepArms stores
 * the Java model's arm matrices per entity, and weaponMove combines them with an animated arm bone
 * into a transform that carries the weapon onto that arm. Lookups happen once, and every failure
 * reads as false or null.
 */
package com.welvalix.freshaction.render;

import com.welvalix.freshaction.data.GeometryDef;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.joml.Matrix4f;

/**
 * Detects, by reflection, whether the copper monstrosity mace or pollinator animators are animating a
 * player, and carries their weapon motion.
 */
final class CopperPoses {
    private CopperPoses() {
    }

    private static boolean looked;
    private static Method mace;
    private static Method pollinator;

    /**
     * Finds the public static animates(Player) on the named class; a missing class or method gives
     * null.
     */
    private static Method animates(String cls) {
        try {
            return Class.forName(cls).getMethod("animates", Player.class);
        } catch (Throwable t) {
            return null;
        }
    }

    private static boolean on(Method m, Player p) {
        if (m == null) {
            return false;
        }
        try {
            // Invoked as a static method with no instance, and only a true result counts.
            return Boolean.TRUE.equals(m.invoke(null, p));
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Whether the mace or pollinator animator is animating this player.
     */
    static boolean active(LivingEntity e) {
        if (!(e instanceof Player p)) {
            return false;
        }
        // Both lookups run on the first call made with a player. A class that could not be found
        // stays null, so on returns false for it.
        if (!looked) {
            looked = true;
            mace = animates("net.coppermonstrosity.client.mace.MaceAnimator");
            pollinator = animates("net.coppermonstrosity.pollinator.PollinatorAnimator");
        }
        return on(mace, p) || on(pollinator, p);
    }

    static final double[] WANT = {1, 1, 1, 1, 0, 0};

    static final PartBlend.Source RELATIVE = RelativePoses.SOURCE;

    private static boolean actionLooked;
    private static Method maceState;
    private static Field maceAction;
    private static Field macePreview;

    /**
     * Whether the mace animator's state for this player has an action that is not a preview.
     */
    static boolean attacking(LivingEntity e) {
        // Only the mace animator counts as attacking; pollinator activity never does.
        if (!(e instanceof Player p) || !on(mace, p)) {
            return false;
        }
        if (!actionLooked) {
            actionLooked = true;
            try {
                maceState = Class.forName("net.coppermonstrosity.client.mace.MaceAnimator")
                        .getDeclaredMethod("state", Entity.class);
                maceState.setAccessible(true);
                Class<?> st = maceState.getReturnType();
                maceAction = st.getDeclaredField("action");
                maceAction.setAccessible(true);
                macePreview = st.getDeclaredField("preview");
                macePreview.setAccessible(true);
            } catch (Throwable t) {
                // A failure resolving the method or either field leaves maceState null, so
                // attacking returns false from then on.
                maceState = null;
            }
        }
        if (maceState == null) {
            return false;
        }
        try {
            Object s = maceState.invoke(null, p);
            // Attacking needs a state, a set action and the preview flag false.
            return s != null && maceAction.get(s) != null && !macePreview.getBoolean(s);
        } catch (Throwable t) {
            return false;
        }
    }

    // The Java model's right and left arm matrices, per entity.
    private static final Map<LivingEntity, Matrix4f[]> ARMS = new WeakHashMap<>();

    static void keepArms(LivingEntity e, HumanoidModel<?> h, boolean on) {
        if (on) {
            ARMS.put(e, new Matrix4f[]{ModPoses.javaMatrix(h.rightArm), ModPoses.javaMatrix(h.leftArm)});
        } else {
            // Once removed, weaponMove returns null for this entity until keepArms stores arms
            // again.
            ARMS.remove(e);
        }
    }

    /**
     * For the mace or pollinator layer, the transform from the kept Java arm to the animated model's
     * arm bone (right arm for the mace, left for the pollinator), or null if it does not apply or is
     * not finite.
     */
    static Matrix4f weaponMove(LivingEntity e, String layerClass, GeometryDef geo, Matrix4f[] mats) {
        // Only these exact layer class names apply: the mace uses the right arm and the pollinator
        // the left.
        boolean maceLayer = layerClass.equals("net.coppermonstrosity.client.mace.MaceAnimator$Layer");
        if (!maceLayer && !layerClass.equals("net.coppermonstrosity.pollinator.PollinatorAnimator$Layer")) {
            return null;
        }
        Matrix4f[] arms = ARMS.get(e);
        if (arms == null || geo == null || mats == null) {
            return null;
        }
        Integer idx = geo.index.get(maceLayer ? "rightarm" : "leftarm");
        // Guards against a geometry whose bone index lies outside the supplied matrix array.
        if (idx == null || idx >= mats.length) {
            return null;
        }
        // Animated arm times the inverse of the Java arm.
        Matrix4f m = new Matrix4f(mats[idx]).mul(new Matrix4f(arms[maceLayer ? 0 : 1]).invert());
        return m.isFinite() ? m : null;
    }
}
