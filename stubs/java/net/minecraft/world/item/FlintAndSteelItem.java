// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.FlintAndSteelItem (only what the mod and the stand-in host use).
package net.minecraft.world.item;

public class FlintAndSteelItem extends Item {
    public FlintAndSteelItem(Properties properties) {
        super(properties);
    }
}
