// Stand-in for the optional Touch'n'Motion mod's command (the stand-in's own, no member FreshAction reads).
package strm.touchnmotion;

import strm.touchnmotion.footgrounding.compat.FootGrounding;
import strm.touchnmotion.fright.Fright;
import strm.touchnmotion.interaction.Effector;
import strm.touchnmotion.interaction.InteractionRuntime;
import strm.touchnmotion.lookat.LookAt;
import strm.touchnmotion.wallhand.WallSqueeze;

import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;

public final class TouchNMotion {
    private TouchNMotion() {
    }

    /**
     * The mod's command, one state at a time: {@code slot right|left|head <owner>|none <weight> [quiet]},
     * {@code body <weight>}, {@code look <weight> <turn>}, {@code fright <level>}, {@code wall <squeeze>},
     * {@code foot <lower> [<soleLower>] [walking]}, or {@code clear}.
     */
    public static String command(LivingEntity entity, String[] a) {
        UUID id = entity.getUUID();
        switch (a[0]) {
            case "slot" -> InteractionRuntime.hold(id, Effector.valueOf(a[1].equals("head") ? "HEAD" : a[1].toUpperCase() + "_ARM"),
                    a[2].equals("none") ? null : a[2], a.length > 3 ? Float.parseFloat(a[3]) : 0, a.length > 4 && a[4].equals("quiet"));
            case "body" -> InteractionRuntime.body(id, Float.parseFloat(a[1]));
            case "look" -> LookAt.set(id, Float.parseFloat(a[1]), Float.parseFloat(a[2]));
            case "fright" -> Fright.set(id, Integer.parseInt(a[1]));
            case "wall" -> WallSqueeze.set(id, Float.parseFloat(a[1]));
            case "foot" -> FootGrounding.set(id, Float.parseFloat(a[1]), a.length > 2 ? Float.parseFloat(a[2]) : 0,
                    a.length > 3 && a[3].equals("walking"));
            default -> {
                InteractionRuntime.clear(id);
                LookAt.clear(id);
                Fright.clear(id);
                WallSqueeze.set(id, 0);
                FootGrounding.clear(id);
            }
        }
        return "touchnmotion " + String.join(" ", a);
    }
}
