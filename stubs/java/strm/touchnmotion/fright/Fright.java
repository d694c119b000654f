// Stand-in for the optional Touch'n'Motion mod's strm.touchnmotion.fright.Fright (only what FreshAction reflects on).
package strm.touchnmotion.fright;

import strm.touchnmotion.util.PerPlayer;

import java.util.UUID;

/** How frightened the player is (0 calm). */
public final class Fright {
    static final PerPlayer<State> STATES = new PerPlayer<>();

    private Fright() {
    }

    public static void set(UUID id, int level) {
        STATES.of(id, State::new).level = level;
    }

    public static void clear(UUID id) {
        STATES.clear(id);
    }

    static final class State {
        private int level;
    }
}
