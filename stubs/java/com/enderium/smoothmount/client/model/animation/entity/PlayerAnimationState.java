// Stand-in for the optional smooth-mount mod's interface that its mixin adds to the client player (only what FreshAction reflects on, plus the mod's command).
package com.enderium.smoothmount.client.model.animation.entity;

import net.minecraft.world.entity.LivingEntity;

public interface PlayerAnimationState {
    Boolean smoothMount$IsStopped();

    /** The riding sequence playing, -1 for none. */
    Integer getIndex();

    /** Plays a riding sequence; -1 stops. */
    void smoothMount$play(int index);

    /** The mod's command: {@code <sequence index>} plays that riding sequence, {@code stop} stops it. */
    static String command(LivingEntity entity, String[] args) {
        if (!(entity instanceof PlayerAnimationState s)) return "not a player";
        s.smoothMount$play(args[0].equals("stop") ? -1 : Integer.parseInt(args[0]));
        return s.smoothMount$IsStopped() ? "mount animation stopped" : "mount sequence " + s.getIndex() + " playing";
    }
}
