// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.PotionItem (only what the mod and the stand-in host use).
package net.minecraft.world.item;

public class PotionItem extends Item {
    public PotionItem(Properties properties) {
        super(properties.use(UseAnim.DRINK, 32));
    }
}
