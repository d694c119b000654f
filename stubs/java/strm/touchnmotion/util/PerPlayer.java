// Stand-in for the optional Touch'n'Motion mod's per-player state table (only what FreshAction reflects on).
package strm.touchnmotion.util;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

public class PerPlayer<S> {
    private final Map<UUID, S> states = new HashMap<>();

    /** The player's current state, or null. */
    public S fresh(UUID id) {
        return states.get(id);
    }

    public S of(UUID id, Supplier<S> create) {
        return states.computeIfAbsent(id, k -> create.get());
    }

    public void clear(UUID id) {
        states.remove(id);
    }
}
