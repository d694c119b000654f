// Stand-in for the optional part-animation mod's attachable system (only what FreshAction reflects on).
package io.github.partanim.core.attachable;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** Items the system attaches (and draws) itself, by id. */
public final class Attachable {
    private static final Set<ResourceLocation> ITEMS = new HashSet<>();

    private Attachable() {
    }

    /** Whether the system draws the item of this context. */
    public static Boolean shouldUseSystem(AttachableContext context) {
        return !context.stack.isEmpty() && ITEMS.contains(BuiltInRegistries.ITEM.getKey(context.stack.getItem()));
    }

    public static String register(String itemId, boolean on) {
        ResourceLocation id = ResourceLocation.parse(itemId);
        if (on) ITEMS.add(id);
        else ITEMS.remove(id);
        return "attachable items " + ITEMS;
    }
}
