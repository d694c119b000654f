// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.npc.VillagerData (only what the mod and the stand-in host use).
package net.minecraft.world.entity.npc;

/** A villager's biome type, profession and trade level (1 = novice). */
public class VillagerData {
    private final VillagerType type;
    private final VillagerProfession profession;
    private final int level;

    public VillagerData(VillagerType type, VillagerProfession profession, int level) {
        this.type = type;
        this.profession = profession;
        this.level = Math.max(1, level);
    }

    public VillagerType getType() {
        return type;
    }

    public VillagerProfession getProfession() {
        return profession;
    }

    public int getLevel() {
        return level;
    }
}
