// Stand-in for Minecraft 1.21.1's net.minecraft.core.component.DataComponentType (only what the mod and the stand-in host use).
package net.minecraft.core.component;

/** The key of one kind of item-stack data. */
public final class DataComponentType<T> {
    private final String name;

    public DataComponentType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "minecraft:" + name;
    }
}
