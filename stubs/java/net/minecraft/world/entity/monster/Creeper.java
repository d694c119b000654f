// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.monster.Creeper (only what the mod and the stand-in host use).
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Creeper extends Mob {
    public Creeper(EntityType<? extends Creeper> type, Level level) {
        super(type, level);
    }

    public boolean isPowered() { return false; }
    public int getSwellDir() { return -1; }
    public float getSwelling(float partialTick) { return 0.0F; }
}
