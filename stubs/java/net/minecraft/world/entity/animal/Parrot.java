// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.animal.Parrot (only what the mod and the stand-in host use).
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;

public class Parrot extends TamableAnimal {
    private Variant variant = Variant.RED_BLUE;
    private boolean partyParrot;

    public Parrot(EntityType<? extends Parrot> type, Level level) {
        super(type, level);
    }

    public Variant getVariant() { return variant; }
    public void setVariant(Variant variant) { this.variant = variant; }
    public boolean isPartyParrot() { return partyParrot; }
    public void setRecordPlayingNearby(boolean partyParrot) { this.partyParrot = partyParrot; }

    public enum Variant {
        RED_BLUE, BLUE, GREEN, YELLOW_BLUE, GRAY;

        public int getId() {
            return ordinal();
        }
    }
}
