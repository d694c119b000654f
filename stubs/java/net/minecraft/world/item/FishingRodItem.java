// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.FishingRodItem (only what the mod and the stand-in host use).
package net.minecraft.world.item;

public class FishingRodItem extends Item {
    public FishingRodItem(Properties properties) {
        super(properties);
    }
}
