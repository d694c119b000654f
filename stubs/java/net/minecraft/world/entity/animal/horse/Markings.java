// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.animal.horse.Markings (only what the mod and the stand-in host use).
package net.minecraft.world.entity.animal.horse;

public enum Markings {
    NONE, WHITE, WHITE_FIELD, WHITE_DOTS, BLACK_DOTS;

    public int getId() {
        return ordinal();
    }
}
