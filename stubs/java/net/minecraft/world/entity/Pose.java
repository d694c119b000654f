// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.Pose (only what the mod and the stand-in host use).
package net.minecraft.world.entity;

public enum Pose {
    STANDING, FALL_FLYING, SLEEPING, SWIMMING, SPIN_ATTACK, CROUCHING, DYING, CROAKING, SITTING, ROARING, SNIFFING, EMERGING, DIGGING
}
