// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.animal.axolotl.Axolotl (only what the mod and the stand-in host use).
package net.minecraft.world.entity.animal.axolotl;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Axolotl extends Mob {
    public Axolotl(EntityType<? extends Axolotl> type, Level level) {
        super(type, level);
    }

    public Variant getVariant() { return Variant.LUCY; }
    public boolean isPlayingDead() { return false; }

    public enum Variant {
        LUCY, WILD, GOLD, CYAN, BLUE;

        public int getId() {
            return ordinal();
        }
    }
}
