// Stand-in for the optional Touch'n'Motion mod's strm.touchnmotion.lookat.LookAt (only what FreshAction reflects on).
package strm.touchnmotion.lookat;

import strm.touchnmotion.util.PerPlayer;
import strm.touchnmotion.util.Spring;

import java.util.UUID;

/** The player looks at something: how much (weight) and how far it turns its body toward it (turn). */
public final class LookAt {
    static final PerPlayer<State> STATES = new PerPlayer<>();

    private LookAt() {
    }

    public static void set(UUID id, float weight, float turn) {
        State s = STATES.of(id, State::new);
        s.weight.value = weight;
        s.turn.value = turn;
    }

    public static void clear(UUID id) {
        STATES.clear(id);
    }

    static final class State {
        private final Spring weight = new Spring();
        private final Spring turn = new Spring();
    }
}
