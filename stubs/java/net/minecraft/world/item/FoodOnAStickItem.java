// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.FoodOnAStickItem (only what the mod and the stand-in host use).
package net.minecraft.world.item;

public class FoodOnAStickItem extends Item {
    public FoodOnAStickItem(Properties properties) {
        super(properties);
    }
}
