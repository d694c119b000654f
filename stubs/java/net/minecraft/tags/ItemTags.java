// Stand-in for Minecraft 1.21.1's net.minecraft.tags.ItemTags (only what the mod and the stand-in host use).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class ItemTags {
    public static final TagKey<Item> SWORDS = create("swords");
    public static final TagKey<Item> AXES = create("axes");
    public static final TagKey<Item> PICKAXES = create("pickaxes");
    public static final TagKey<Item> SHOVELS = create("shovels");
    public static final TagKey<Item> HOES = create("hoes");
    public static final TagKey<Item> SIGNS = create("signs");
    public static final TagKey<Item> HANGING_SIGNS = create("hanging_signs");
    public static final TagKey<Item> TRIM_MATERIALS = create("trim_materials");

    private ItemTags() {
    }

    private static TagKey<Item> create(String name) {
        // As with the block tags, these keys are equal by value but not interned, unlike the game.
        return TagKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace(name));
    }
}
