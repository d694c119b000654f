// Stand-in for the optional gliders mod's net.venturecraft.gliders.util.GliderUtil (only what FreshAction reflects on, plus the mod's command).
package net.venturecraft.gliders.util;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;

public class GliderUtil {
    private static final Set<LivingEntity> GLIDING = Collections.newSetFromMap(new WeakHashMap<>());

    public static Boolean isGlidingWithActiveGlider(LivingEntity entity) {
        return GLIDING.contains(entity);
    }

    /** The mod's command: {@code on} opens the glider over the entity, {@code off} folds it. */
    public static String command(LivingEntity entity, String[] args) {
        if (args[0].equals("on")) GLIDING.add(entity);
        else GLIDING.remove(entity);
        return "glider " + (GLIDING.contains(entity) ? "open" : "folded");
    }
}
