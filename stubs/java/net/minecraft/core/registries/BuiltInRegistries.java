// Stand-in for Minecraft 1.21.1's net.minecraft.core.registries.BuiltInRegistries (only what the mod and the stand-in host use).
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** The game's registries, filled by the classes that hold the named entries as those load. */
public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new Registry<>(ResourceLocation.withDefaultNamespace("air"));
    public static final Registry<Item> ITEM = new Registry<>(ResourceLocation.withDefaultNamespace("air"));
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>(ResourceLocation.withDefaultNamespace("pig"));
    public static final Registry<VillagerProfession> VILLAGER_PROFESSION = new Registry<>(ResourceLocation.withDefaultNamespace("none"));
    public static final Registry<VillagerType> VILLAGER_TYPE = new Registry<>(ResourceLocation.withDefaultNamespace("plains"));

    static {
        // Reading one entry of each holder class loads it, and so registers all of its entries.
        bootstrap(Blocks.AIR, Items.AIR, EntityType.PIG, VillagerProfession.NONE, VillagerType.PLAINS);
    }

    private BuiltInRegistries() {
    }

    private static void bootstrap(Object... entries) {
    }
}
