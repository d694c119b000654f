// Stand-in for the optional Player Animator mod's mixin giving every client player its animation applier.
package dev.kosmx.playerAnim.mixin;

import dev.kosmx.playerAnim.impl.AnimationApplier;
import dev.kosmx.playerAnim.impl.IAnimatedPlayer;

import net.minecraft.client.player.AbstractClientPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(AbstractClientPlayer.class)
public abstract class PlayerMixin implements IAnimatedPlayer {
    @Unique
    private final AnimationApplier playerAnimator$applier = new AnimationApplier();

    @Override
    public AnimationApplier playerAnimator_getAnimation() {
        return playerAnimator$applier;
    }
}
