// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.animal.camel.Camel (only what the mod and the stand-in host use).
package net.minecraft.world.entity.animal.camel;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.level.Level;

public class Camel extends AbstractHorse {
    public Camel(EntityType<? extends Camel> type, Level level) {
        super(type, level);
    }

    public boolean isCamelSitting() { return false; }
}
