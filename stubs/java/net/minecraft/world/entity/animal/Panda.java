// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.animal.Panda (only what the mod and the stand-in host use).
package net.minecraft.world.entity.animal;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Panda extends Mob {
    private Gene mainGene = Gene.NORMAL;
    private boolean sitting;
    private boolean eating;
    private int sneezeCounter;
    private float sitAmount;
    private float sitAmountO;

    public Panda(EntityType<? extends Panda> type, Level level) {
        super(type, level);
    }

    public Gene getMainGene() { return mainGene; }
    public void setMainGene(Gene mainGene) { this.mainGene = mainGene; }
    public boolean isSitting() { return sitting; }
    public void setSitting(boolean sitting) { this.sitting = sitting; }
    public boolean isEating() { return eating; }
    public void eat(boolean eating) { this.eating = eating; }
    public int getSneezeCounter() { return sneezeCounter; }
    public void setSneezeCounter(int sneezeCounter) { this.sneezeCounter = sneezeCounter; }
    public float getSitAmount(float partialTick) { return Mth.lerp(partialTick, sitAmountO, sitAmount); }
    public void setSitAmount(float value) { sitAmountO = sitAmount; sitAmount = value; }

    public enum Gene {
        NORMAL, LAZY, WORRIED, PLAYFUL, BROWN, WEAK, AGGRESSIVE;

        public int getId() {
            return ordinal();
        }
    }
}
