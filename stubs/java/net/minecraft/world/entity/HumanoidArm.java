// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.HumanoidArm (only what the mod and the stand-in host use).
package net.minecraft.world.entity;

public enum HumanoidArm {
    LEFT, RIGHT;

    public HumanoidArm getOpposite() {
        return this == LEFT ? RIGHT : LEFT;
    }
}
