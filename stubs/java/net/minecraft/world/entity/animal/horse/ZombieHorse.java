// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.animal.horse.ZombieHorse (only what the mod and the stand-in host use).
package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ZombieHorse extends AbstractHorse {
    public ZombieHorse(EntityType<? extends ZombieHorse> type, Level level) {
        super(type, level);
    }
}
