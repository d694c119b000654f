// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.Saddleable (only what the mod and the stand-in host use).
package net.minecraft.world.entity;

public interface Saddleable {
    boolean isSaddled();
}
