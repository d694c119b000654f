// Stand-in for Minecraft 1.21.1's net.minecraft.client.OptionInstance (only what the mod and the stand-in host use).
package net.minecraft.client;

public final class OptionInstance<T> {
    private T value;

    public OptionInstance(T initialValue) {
        this.value = initialValue;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }
}
