// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.npc.VillagerType (only what the mod and the stand-in host use).
package net.minecraft.world.entity.npc;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

/** The vanilla villager biome types, registered under their names. */
public final class VillagerType {
    public static final VillagerType DESERT = register("desert");
    public static final VillagerType JUNGLE = register("jungle");
    public static final VillagerType PLAINS = register("plains");
    public static final VillagerType SAVANNA = register("savanna");
    public static final VillagerType SNOW = register("snow");
    public static final VillagerType SWAMP = register("swamp");
    public static final VillagerType TAIGA = register("taiga");

    private static VillagerType register(String name) {
        return Registry.register(BuiltInRegistries.VILLAGER_TYPE, name, new VillagerType());
    }
}
