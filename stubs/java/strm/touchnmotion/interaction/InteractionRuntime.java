// Stand-in for the optional Touch'n'Motion mod's strm.touchnmotion.interaction.InteractionRuntime (only what FreshAction reflects on).
package strm.touchnmotion.interaction;

import strm.touchnmotion.util.PerPlayer;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

/** Which interaction (owner, by name) holds each effector of a player, with what weight. */
public final class InteractionRuntime {
    static final PerPlayer<PlayerState> STATES = new PerPlayer<>();

    private InteractionRuntime() {
    }

    public static Float weight(UUID id, Effector effector) {
        Slot s = slot(id, effector);
        return s == null ? 0F : s.weight;
    }

    public static Object owner(UUID id, Effector effector) {
        Slot s = slot(id, effector);
        return s == null ? null : s.owner;
    }

    public static Float bodyWeight(UUID id) {
        PlayerState p = STATES.fresh(id);
        return p == null ? 0F : p.body;
    }

    private static Slot slot(UUID id, Effector effector) {
        PlayerState p = STATES.fresh(id);
        return p == null ? null : p.slots.get(effector);
    }

    /** The interaction {@code owner} holds the effector with {@code weight} (null owner frees it); quiet: no swing. */
    public static void hold(UUID id, Effector effector, String owner, float weight, boolean quiet) {
        PlayerState p = STATES.of(id, PlayerState::new);
        if (owner == null) {
            p.slots.remove(effector);
            return;
        }
        Slot s = p.slots.computeIfAbsent(effector, k -> new Slot());
        s.owner = owner;
        s.weight = weight;
        s.swing = quiet ? Swing.QUIET : Swing.NORMAL;
    }

    public static void body(UUID id, float weight) {
        STATES.of(id, PlayerState::new).body = weight;
    }

    public static void clear(UUID id) {
        STATES.clear(id);
    }

    public static final class PlayerState {
        private final Map<Effector, Slot> slots = new EnumMap<>(Effector.class);
        private float body;
    }

    static final class Slot {
        private Object owner;
        private Swing swing;
        private float weight;
    }

    enum Swing {
        NORMAL, QUIET
    }
}
