// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.state.properties.Property (only what the mod and the stand-in host use).
package net.minecraft.world.level.block.state.properties;

/** A named block-state property; properties are compared by identity. */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> clazz;

    protected Property(String name, Class<T> clazz) {
        this.name = name;
        this.clazz = clazz;
    }

    public Class<T> getValueClass() {
        return clazz;
    }

    @Override
    public String toString() {
        return name;
    }
}
