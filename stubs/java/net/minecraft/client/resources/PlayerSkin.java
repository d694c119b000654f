// Stand-in for Minecraft 1.21.1's net.minecraft.client.resources.PlayerSkin (only what the mod and the stand-in host use).
package net.minecraft.client.resources;

import net.minecraft.resources.ResourceLocation;

public record PlayerSkin(ResourceLocation texture, ResourceLocation capeTexture, Model model) {
    public enum Model {
        SLIM,
        WIDE
    }
}
