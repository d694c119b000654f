// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.animal.SnowGolem (only what the mod and the stand-in host use).
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class SnowGolem extends Mob {
    public SnowGolem(EntityType<? extends SnowGolem> type, Level level) {
        super(type, level);
    }

    public boolean hasPumpkin() { return true; }
}
