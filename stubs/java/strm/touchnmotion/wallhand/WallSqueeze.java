// Stand-in for the optional Touch'n'Motion mod's strm.touchnmotion.wallhand.WallSqueeze (only what FreshAction reflects on).
package strm.touchnmotion.wallhand;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** The player squeezes along a wall: how tight (0 to 1); the torso turns to the wall from 0.5 up. */
public final class WallSqueeze {
    private static final Map<UUID, Float> SQUEEZE = new HashMap<>();

    private WallSqueeze() {
    }

    public static Boolean isActive(UUID id) {
        return SQUEEZE.getOrDefault(id, 0F) >= 0.5F;
    }

    /** How far the torso turns to the wall, or null when it does not. */
    public static Float torsoHint(UUID id) {
        Float s = SQUEEZE.get(id);
        return s == null || s < 0.5F ? null : s;
    }

    public static void set(UUID id, float squeeze) {
        if (squeeze > 0) SQUEEZE.put(id, squeeze);
        else SQUEEZE.remove(id);
    }
}
