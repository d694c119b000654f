// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.BowItem (only what the mod and the stand-in host use).
package net.minecraft.world.item;

public class BowItem extends Item {
    public BowItem(Properties properties) {
        super(properties.use(UseAnim.BOW, 72000));
    }
}
