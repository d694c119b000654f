// Stand-in for Minecraft 1.21.1's net.minecraft.util.profiling.ProfilerFiller (only what the mod and the stand-in host use).
package net.minecraft.util.profiling;

/** Nothing is profiled here; the mod only passes it along. */
public interface ProfilerFiller {
}
