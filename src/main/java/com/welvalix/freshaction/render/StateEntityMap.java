/*
 * Keeps a static, synchronized map from render states to living entities, so code holding only a
 * state can look up its entity.
 */
package com.welvalix.freshaction.render;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_10017;
import net.minecraft.class_1309;

/** Render state -> LivingEntity association.
 *  WeakHashMap: keys are weak, so entries don't keep stale states alive. */
public final class StateEntityMap {
    private static final Map<class_10017, class_1309> MAP =
            Collections.synchronizedMap(new WeakHashMap<>());

    private StateEntityMap() {}

    /**
     * put replaces any entity already stored for that state. get returns null when nothing is
     * stored or the state has been collected.
     */
    public static void put(class_10017 state, class_1309 entity) { MAP.put(state, entity); }
    public static class_1309 get(class_10017 state) { return MAP.get(state); }
    public static void remove(class_10017 state) { MAP.remove(state); }
}
