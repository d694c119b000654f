// Stand-in for the optional Player Animator mod's interface that its mixin adds to the client player (only what FreshAction reflects on).
package dev.kosmx.playerAnim.impl;

public interface IAnimatedPlayer {
    AnimationApplier playerAnimator_getAnimation();
}
