// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.TieredItem (only what the mod and the stand-in host use).
package net.minecraft.world.item;

public class TieredItem extends Item {
    private final Tier tier;

    public TieredItem(Tier tier, Properties properties) {
        super(properties);
        this.tier = tier;
    }

    public Tier getTier() {
        return tier;
    }
}
