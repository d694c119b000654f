// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.animal.axolotl.Axolotl (only what the mod and the stand-in host use).
package net.minecraft.world.entity.animal.axolotl;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Axolotl extends Mob {
    private Variant variant = Variant.LUCY;
    private boolean playingDead;

    public Axolotl(EntityType<? extends Axolotl> type, Level level) {
        super(type, level);
    }

    public Variant getVariant() { return variant; }
    public void setVariant(Variant variant) { this.variant = variant; }
    public boolean isPlayingDead() { return playingDead; }
    public void setPlayingDead(boolean playingDead) { this.playingDead = playingDead; }

    public enum Variant {
        LUCY, WILD, GOLD, CYAN, BLUE;

        public int getId() {
            return ordinal();
        }
    }
}
