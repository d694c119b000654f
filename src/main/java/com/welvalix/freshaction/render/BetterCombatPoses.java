/*
 * Reports whether an entity's Better Combat attack or hand-pose animation is active by reading its
 * fields through reflection. state resolves the fields once from the first player's class, checks
 * the attack field before the four pose fields, and returns NONE on any reflective error.
 */
package com.welvalix.freshaction.render;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Reads Better Combat's per-entity animation state by reflection, without depending on Better
 * Combat's code.
 */
final class BetterCombatPoses {
    private BetterCombatPoses() {
    }

    /** No animation in progress. */
    static final int NONE = 0;
    /** One of the hand pose animations is playing. */
    static final int POSE = 1;
    /** The attack animation is playing. */
    static final int ATTACK = 2;

    private static final String[] POSES = {
            "mainHandBodyPose", "mainHandItemPose", "offHandBodyPose", "offHandItemPose"
    };

    // Resolved once, from the class of the first player asked about.
    private static boolean looked;
    /**
     * Stays null if the first player's class chain had no attackAnimation field. It is never
     * looked up again, so every entity then gets NONE.
     */
    private static Field attack;
    private static final Field[] poses = new Field[POSES.length];

    /**
     * Walks from c up through its superclasses and returns the first declared field with this
     * name, made accessible, or null if no class declares it.
     */
    private static Field field(Class<?> c, String name) {
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    /** Whether the animation held in {@code sub}'s "base" field reports itself active. */
    private static boolean playing(Object sub) throws ReflectiveOperationException {
        if (sub == null) {
            return false;
        }
        Field b = field(sub.getClass(), "base");
        Object base = b == null ? null : b.get(sub);
        if (base == null) {
            return false;
        }
        // getMethod finds only a public isActive. Only Boolean.TRUE counts, so a null or
        // non-boolean result reads as not playing.
        Method active = base.getClass().getMethod("isActive");
        return Boolean.TRUE.equals(active.invoke(base));
    }

    static int state(LivingEntity e) {
        // Better Combat's fields are on players, so other entities leave the lookup for later.
        if (!looked && e instanceof Player) {
            looked = true;
            attack = field(e.getClass(), "attackAnimation");
            for (int i = 0; i < POSES.length; i++) {
                poses[i] = field(e.getClass(), POSES[i]);
            }
        }
        // The isInstance check stops fields resolved from one class from being read on entities of
        // an unrelated class.
        if (attack == null || !attack.getDeclaringClass().isInstance(e)) {
            // No Better Combat fields on this entity.
            return NONE;
        }
        try {
            // Attack takes precedence when a hand pose is also active.
            if (playing(attack.get(e))) {
                return ATTACK;
            }
            for (Field f : poses) {
                // Null entries are pose fields the first player's class did not have.
                if (f != null && playing(f.get(e))) {
                    return POSE;
                }
            }
            return NONE;
        } catch (Throwable ignored) {
            return NONE;
        }
    }
}
