// Stand-in for the optional Vertige mod's dev.dryaides.vertige.core.VertigeCore (only what FreshAction reflects on, plus the mod's command).
package dev.dryaides.vertige.core;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;

/** How far each player leans over the edge it stands on (0 none, 1 about to fall). */
public final class VertigeCore {
    private static final Crowd CROWD = new Crowd();

    private VertigeCore() {
    }

    public static Crowd crowd() {
        return CROWD;
    }

    public static final class Crowd {
        private final Map<Object, Float> leans = new WeakHashMap<>();

        public Float of(Object entity, float partialTick) {
            return leans.getOrDefault(entity, 0F);
        }
    }

    /** The mod's command: {@code <lean>} from 0 (none) to 1 sets how far the entity leans over an edge. */
    public static String command(LivingEntity entity, String[] args) {
        float lean = Math.max(0, Math.min(1, Float.parseFloat(args[0])));
        if (lean > 0) CROWD.leans.put(entity, lean);
        else CROWD.leans.remove(entity);
        return "lean " + lean;
    }
}
