// Stand-in for the optional Better Combat mod's mixin giving every client player its attack and pose sub-stacks.
package net.bettercombat.mixin;

import net.bettercombat.client.animation.AnimationSubStack;
import net.bettercombat.client.animation.PlayerAttackAnimatable;

import net.minecraft.client.player.AbstractClientPlayer;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(AbstractClientPlayer.class)
public abstract class PlayerMixin implements PlayerAttackAnimatable {
    private final AnimationSubStack attackAnimation = new AnimationSubStack();
    private final AnimationSubStack mainHandBodyPose = new AnimationSubStack();
    private final AnimationSubStack mainHandItemPose = new AnimationSubStack();
    private final AnimationSubStack offHandBodyPose = new AnimationSubStack();
    private final AnimationSubStack offHandItemPose = new AnimationSubStack();

    @Override
    public AnimationSubStack[] betterCombat$stacks() {
        return new AnimationSubStack[]{attackAnimation, mainHandBodyPose, mainHandItemPose, offHandBodyPose, offHandItemPose};
    }
}
