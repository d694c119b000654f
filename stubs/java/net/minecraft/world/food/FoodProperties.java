// Stand-in for Minecraft 1.21.1's net.minecraft.world.food.FoodProperties (only what the mod and the stand-in host use).
package net.minecraft.world.food;

public record FoodProperties(int nutrition, float saturation) {
}
