// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.projectile.FireworkRocketEntity (only what the mod and the stand-in host use).
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A rocket, attached when it boosts a gliding entity. */
public class FireworkRocketEntity extends Entity {
    public FireworkRocketEntity(EntityType<? extends FireworkRocketEntity> type, Level level) {
        super(type, level);
    }

    private boolean isAttachedToEntity() {
        return false;
    }
}
