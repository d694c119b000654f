/*
 * Maps each living entity to its EntityState, with a separate map used while rendering in a GUI;
 * both are weakly keyed, so unreachable entities drop out.
 */
package com.welvalix.freshaction.runtime;

import com.welvalix.freshaction.data.EntityDef;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;

/** Weakly-keyed per-entity animation states. */
public final class EntityStates {
    /**
     * Weak keys let an entry go once its entity is no longer referenced elsewhere.
     */
    private static final Map<LivingEntity, EntityState> STATES = new WeakHashMap<>();
    /** GUI-only entity states, kept separate from {@link #STATES} so GUI rendering never
     *  mutates the entity's world state. */
    private static final Map<LivingEntity, EntityState> GUI_STATES = new WeakHashMap<>();
    /** >0 while rendering in a GUI; states are then taken from {@link #GUI_STATES}. */
    public static int gui;
    public static boolean inGui() { return gui > 0; }

    public static EntityState get(LivingEntity e, EntityDef def) {
        Map<LivingEntity, EntityState> map = gui > 0 ? GUI_STATES : STATES;
        EntityState s = map.get(e);
        // A state built for another definition is replaced, discarding its animation progress.
        if (s == null || s.def != def) { s = new EntityState(def); map.put(e, s); }
        return s;
    }

    public static void clear() { STATES.clear(); GUI_STATES.clear(); }
}
