// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.animal.horse.Variant (only what the mod and the stand-in host use).
package net.minecraft.world.entity.animal.horse;

public enum Variant {
    WHITE, CREAMY, CHESTNUT, BROWN, BLACK, GRAY, DARK_BROWN;

    public int getId() {
        return ordinal();
    }
}
