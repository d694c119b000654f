// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.vehicle.ChestBoat (only what the mod and the stand-in host use).
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ChestBoat extends Boat {
    public ChestBoat(EntityType<? extends ChestBoat> type, Level level) {
        super(type, level);
    }
}
