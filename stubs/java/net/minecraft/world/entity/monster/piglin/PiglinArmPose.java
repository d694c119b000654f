// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.monster.piglin.PiglinArmPose (only what the mod and the stand-in host use).
package net.minecraft.world.entity.monster.piglin;

public enum PiglinArmPose {
    DEFAULT, ADMIRING_ITEM
}
