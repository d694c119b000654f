// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.monster.Spider (only what the mod and the stand-in host use).
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Spider extends Mob {
    public Spider(EntityType<? extends Spider> type, Level level) {
        super(type, level);
    }

    public boolean isClimbing() { return false; }
}
