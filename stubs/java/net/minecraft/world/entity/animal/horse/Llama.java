// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.animal.horse.Llama (only what the mod and the stand-in host use).
package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Llama extends AbstractChestedHorse {
    public Llama(EntityType<? extends Llama> type, Level level) {
        super(type, level);
    }

    public Variant getVariant() { return Variant.CREAMY; }

    public enum Variant {
        CREAMY, WHITE, BROWN, GRAY;

        public int getId() {
            return ordinal();
        }
    }
}
