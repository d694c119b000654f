// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.animal.Panda (only what the mod and the stand-in host use).
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Panda extends Mob {
    public Panda(EntityType<? extends Panda> type, Level level) {
        super(type, level);
    }

    /**
     * Fixed here; Minecraft reads the gene and the sitting, eating and sneezing state from the
     * panda's data.
     */
    public Gene getMainGene() { return Gene.NORMAL; }
    public boolean isSitting() { return false; }
    public boolean isEating() { return false; }
    public int getSneezeCounter() { return 0; }
    public float getSitAmount(float partialTick) { return 0.0F; }

    public enum Gene {
        NORMAL, LAZY, WORRIED, PLAYFUL, BROWN, WEAK, AGGRESSIVE;

        public int getId() {
            return ordinal();
        }
    }
}
