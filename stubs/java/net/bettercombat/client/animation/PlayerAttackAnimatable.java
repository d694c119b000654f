// Stand-in for the optional Better Combat mod's interface that its mixin adds to the client player, with the mod's command.
package net.bettercombat.client.animation;

import dev.kosmx.playerAnim.impl.IAnimatedPlayer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import stubhost.client.ModCommands;

/** Better Combat plays its attacks and weapon poses through Player Animator, so it needs that mod too. */
public interface PlayerAttackAnimatable {
    /** attackAnimation, mainHandBodyPose, mainHandItemPose, offHandBodyPose, offHandItemPose. */
    AnimationSubStack[] betterCombat$stacks();

    /** The mod's command: {@code attack|pose <part>=<x>,<y>,<z> ...} (degrees, Player Animator's part names), or {@code stop}. */
    static String command(LivingEntity entity, String[] args) {
        if (!(entity instanceof PlayerAttackAnimatable p) || !(entity instanceof IAnimatedPlayer pa)) return "not a player";
        AnimationSubStack[] stacks = p.betterCombat$stacks();
        for (AnimationSubStack s : stacks) s.base.active = false;
        pa.playerAnimator_getAnimation().stop();
        if (args[0].equals("stop")) return "combat animation stopped";
        Map<String, float[]> pose = ModCommands.degrees(Arrays.copyOfRange(args, 1, args.length), new HashMap<>());
        stacks[args[0].equals("attack") ? 0 : 1].base.active = true;
        pa.playerAnimator_getAnimation().play(pose);
        return "combat " + args[0] + " playing " + pose.keySet();
    }
}
