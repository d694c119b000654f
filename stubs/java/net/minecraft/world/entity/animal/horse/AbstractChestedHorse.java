// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.animal.horse.AbstractChestedHorse (only what the mod and the stand-in host use).
package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class AbstractChestedHorse extends AbstractHorse {
    protected AbstractChestedHorse(EntityType<? extends AbstractChestedHorse> type, Level level) {
        super(type, level);
    }

    public boolean hasChest() { return false; }
}
