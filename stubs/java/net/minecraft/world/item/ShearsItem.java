// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.ShearsItem (only what the mod and the stand-in host use).
package net.minecraft.world.item;

public class ShearsItem extends Item {
    public ShearsItem(Properties properties) {
        super(properties);
    }
}
