// Stand-in for Minecraft 1.21.1's net.minecraft.util.RandomSource (only what the mod and the stand-in host use).
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource create(long seed) {
        return new Random(seed)::nextFloat;
    }

    float nextFloat();
}
