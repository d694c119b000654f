// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.vehicle.AbstractMinecart (only what the mod and the stand-in host use).
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class AbstractMinecart extends Entity {
    protected AbstractMinecart(EntityType<? extends AbstractMinecart> type, Level level) {
        super(type, level);
    }
}
