// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.animal.Fox (only what the mod and the stand-in host use).
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Fox extends Mob {
    public Fox(EntityType<? extends Fox> type, Level level) {
        super(type, level);
    }

    public Type getVariant() { return Type.RED; }
    public boolean isSitting() { return false; }
    @Override
    public boolean isSleeping() { return false; }
    @Override
    public boolean isCrouching() { return false; }

    public enum Type {
        RED, SNOW;

        public int getId() {
            return ordinal();
        }
    }
}
