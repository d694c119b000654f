// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.animal.horse.Horse (only what the mod and the stand-in host use).
package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Horse extends AbstractHorse {
    public Horse(EntityType<? extends Horse> type, Level level) {
        super(type, level);
    }

    public Variant getVariant() { return Variant.WHITE; }
    public Markings getMarkings() { return Markings.NONE; }
}
