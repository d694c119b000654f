// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.NeutralMob (only what the mod and the stand-in host use).
package net.minecraft.world.entity;

/** A mob that is angry while it has a remaining anger time. */
public interface NeutralMob {
    int getRemainingPersistentAngerTime();

    default boolean isAngry() {
        return getRemainingPersistentAngerTime() > 0;
    }
}
