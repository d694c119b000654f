// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.monster.Creeper (only what the mod and the stand-in host use).
package net.minecraft.world.entity.monster;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Creeper extends Mob {
    private boolean powered;
    private int swellDir = -1;
    private float swelling;
    private float swellingO;

    public Creeper(EntityType<? extends Creeper> type, Level level) {
        super(type, level);
    }

    public boolean isPowered() { return powered; }
    public void setPowered(boolean powered) { this.powered = powered; }
    public int getSwellDir() { return swellDir; }
    public void setSwellDir(int swellDir) { this.swellDir = swellDir; }
    public float getSwelling(float partialTick) { return Mth.lerp(partialTick, swellingO, swelling); }
    public void setSwelling(float value) { swellingO = swelling; swelling = value; }
}
