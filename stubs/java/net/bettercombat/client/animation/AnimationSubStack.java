// Stand-in for the optional Better Combat mod's per-player animation sub-stack (only what FreshAction reflects on).
package net.bettercombat.client.animation;

public class AnimationSubStack {
    public final Layer base = new Layer();

    /** The layer of the sub-stack that plays the animation. */
    public static class Layer {
        boolean active;

        public Boolean isActive() {
            return active;
        }
    }
}
