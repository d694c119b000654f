// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.ShieldItem (only what the mod and the stand-in host use).
package net.minecraft.world.item;

public class ShieldItem extends Item {
    public ShieldItem(Properties properties) {
        super(properties.use(UseAnim.BLOCK, 72000));
    }
}
