// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.animal.Rabbit (only what the mod and the stand-in host use).
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Rabbit extends Mob {
    public Rabbit(EntityType<? extends Rabbit> type, Level level) {
        super(type, level);
    }

    public Variant getVariant() { return Variant.BROWN; }

    public enum Variant {
        BROWN(0), WHITE(1), BLACK(2), WHITE_SPLOTCHED(3), GOLD(4), SALT(5), EVIL(99);

        private final int id;

        Variant(int id) {
            this.id = id;
        }

        public int id() {
            return id;
        }
    }
}
