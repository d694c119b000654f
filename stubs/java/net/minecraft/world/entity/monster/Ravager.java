// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.monster.Ravager (only what the mod and the stand-in host use).
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Ravager extends Mob {
    public Ravager(EntityType<? extends Ravager> type, Level level) {
        super(type, level);
    }

    public int getRoarTick() { return 0; }
    public int getStunnedTick() { return 0; }
}
