// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.animal.allay.Allay (only what the mod and the stand-in host use).
package net.minecraft.world.entity.animal.allay;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Allay extends Mob {
    public Allay(EntityType<? extends Allay> type, Level level) {
        super(type, level);
    }

    public boolean isDancing() { return false; }
}
