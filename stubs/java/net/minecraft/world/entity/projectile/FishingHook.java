// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.projectile.FishingHook (only what the mod and the stand-in host use).
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class FishingHook extends Entity {
    public FishingHook(EntityType<? extends FishingHook> type, Level level) {
        super(type, level);
    }
}
