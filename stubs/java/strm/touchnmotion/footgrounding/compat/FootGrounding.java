// Stand-in for the optional Touch'n'Motion mod's strm.touchnmotion.footgrounding.compat.FootGrounding (only what FreshAction reflects on).
package strm.touchnmotion.footgrounding.compat;

import strm.touchnmotion.util.PerPlayer;

import java.util.UUID;

/** Feet set on the ground below: the body is lowered by {@code lower} plus {@code soleLower} (blocks). */
public final class FootGrounding {
    static final PerPlayer<State> STATES = new PerPlayer<>();

    private FootGrounding() {
    }

    /** How far one leg is lowered to reach the ground, or null while the feet stand level. */
    public static Float legOffset(UUID id, boolean right) {
        State s = STATES.fresh(id);
        return s == null || s.lower + s.soleLower == 0 ? null : s.lower + s.soleLower;
    }

    /** The whole body's lowering, 0 without grounding. */
    public static float lowering(UUID id) {
        State s = STATES.fresh(id);
        return s == null ? 0 : s.lower + s.soleLower;
    }

    public static void set(UUID id, float lower, float soleLower, boolean walking) {
        State s = STATES.of(id, State::new);
        s.lower = lower;
        s.soleLower = soleLower;
        s.walking = walking;
    }

    public static void clear(UUID id) {
        STATES.clear(id);
    }

    static final class State {
        private float lower, soleLower;
        private boolean walking;
    }
}
