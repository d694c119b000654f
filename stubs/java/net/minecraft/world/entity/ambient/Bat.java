// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.ambient.Bat (only what the mod and the stand-in host use).
package net.minecraft.world.entity.ambient;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Bat extends Mob {
    public Bat(EntityType<? extends Bat> type, Level level) {
        super(type, level);
    }

    public boolean isResting() { return false; }
}
