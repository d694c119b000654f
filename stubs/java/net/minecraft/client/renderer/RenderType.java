// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.RenderType (only what the mod and the stand-in host use).
package net.minecraft.client.renderer;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

/** A named draw state with its texture; equal name and texture mean the same buffer. */
public final class RenderType {
    public static final ResourceLocation BLOCK_ATLAS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
    private static final ResourceLocation GLINT = ResourceLocation.withDefaultNamespace("textures/misc/enchanted_glint_entity.png");
    private final String name;
    private final ResourceLocation texture;

    private RenderType(String name, ResourceLocation texture) {
        this.name = name;
        this.texture = texture;
    }

    public static RenderType entitySolid(ResourceLocation texture) {
        return new RenderType("entity_solid", texture);
    }

    public static RenderType entityCutout(ResourceLocation texture) {
        return new RenderType("entity_cutout", texture);
    }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return new RenderType("entity_cutout_no_cull", texture);
    }

    public static RenderType entityTranslucent(ResourceLocation texture) {
        return new RenderType("entity_translucent", texture);
    }

    public static RenderType entityTranslucentEmissive(ResourceLocation texture) {
        return new RenderType("entity_translucent_emissive", texture);
    }

    public static RenderType entityGlint() {
        return new RenderType("entity_glint", GLINT);
    }

    /**
     * The u and v offsets are ignored, whereas vanilla uses them to scroll the swirl texture.
     */
    public static RenderType energySwirl(ResourceLocation texture, float u, float v) {
        return new RenderType("energy_swirl", texture);
    }

    public static RenderType cutout() {
        return new RenderType("cutout", BLOCK_ATLAS);
    }

    public String name() {
        return name;
    }

    public ResourceLocation texture() {
        return texture;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RenderType t && t.name.equals(name) && Objects.equals(t.texture, texture);
    }

    @Override
    public int hashCode() {
        return name.hashCode() * 31 + Objects.hashCode(texture);
    }

    @Override
    public String toString() {
        return name + "[" + texture + "]";
    }
}
