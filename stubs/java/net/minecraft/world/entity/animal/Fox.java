// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.animal.Fox (only what the mod and the stand-in host use).
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Fox extends Mob {
    private Type variant = Type.RED;
    private boolean sitting;
    private boolean sleeping;
    private boolean crouching;

    public Fox(EntityType<? extends Fox> type, Level level) {
        super(type, level);
    }

    public Type getVariant() { return variant; }
    public void setVariant(Type variant) { this.variant = variant; }
    public boolean isSitting() { return sitting; }
    public void setSitting(boolean sitting) { this.sitting = sitting; }
    @Override
    public boolean isSleeping() { return sleeping; }
    public void setSleeping(boolean sleeping) { this.sleeping = sleeping; }
    @Override
    public boolean isCrouching() { return crouching; }
    public void setIsCrouching(boolean crouching) { this.crouching = crouching; }

    public enum Type {
        RED, SNOW;

        public int getId() {
            return ordinal();
        }
    }
}
