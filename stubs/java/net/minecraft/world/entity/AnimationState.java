// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.AnimationState (only what the mod and the stand-in host use).
package net.minecraft.world.entity;

/** An entity animation that runs from the tick it was started until it is stopped. */
public class AnimationState {
    private long startTick = Long.MAX_VALUE;

    public void start(int tickCount) {
        startTick = tickCount;
    }

    public void stop() {
        startTick = Long.MAX_VALUE;
    }

    public boolean isStarted() {
        return startTick != Long.MAX_VALUE;
    }
}
