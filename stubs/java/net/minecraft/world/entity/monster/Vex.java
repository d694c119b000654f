// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.monster.Vex (only what the mod and the stand-in host use).
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Vex extends Mob {
    public Vex(EntityType<? extends Vex> type, Level level) {
        super(type, level);
    }

    public boolean isCharging() { return false; }
}
