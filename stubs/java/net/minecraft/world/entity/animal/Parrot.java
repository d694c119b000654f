// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.animal.Parrot (only what the mod and the stand-in host use).
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;

public class Parrot extends TamableAnimal {
    public Parrot(EntityType<? extends Parrot> type, Level level) {
        super(type, level);
    }

    public Variant getVariant() { return Variant.RED_BLUE; }
    public boolean isPartyParrot() { return false; }

    public enum Variant {
        RED_BLUE, BLUE, GREEN, YELLOW_BLUE, GRAY;

        public int getId() {
            return ordinal();
        }
    }
}
