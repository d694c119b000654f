// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.monster.piglin.AbstractPiglin (only what the mod and the stand-in host use).
package net.minecraft.world.entity.monster.piglin;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public abstract class AbstractPiglin extends Mob {
    protected AbstractPiglin(EntityType<? extends AbstractPiglin> type, Level level) {
        super(type, level);
    }

    public boolean isConverting() { return false; }
}
