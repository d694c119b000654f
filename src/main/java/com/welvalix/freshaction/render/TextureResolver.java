/*
 * Turns the texture references in animation draws into ResourceLocations and memoizes the work in
 * three static maps. resolve picks a branch by prefix and may consult the player's skin, the
 * entity renderer or the resource manager, using exists and rendererTexture as helpers.
 * maskVariants derives opaque and mask companions for textures that AnimData lists. Nothing is
 * evicted except by clear, so every resolution, including a failed existence check, stays fixed
 * until clear runs.
 */
package com.welvalix.freshaction.render;

import com.welvalix.freshaction.data.AnimData;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class TextureResolver {
    private TextureResolver() {}

    /**
     * Keyed by the full pack: reference; the derived location is stored without checking that the
     * texture exists.
     */
    private static final Map<String, ResourceLocation> PACK = new HashMap<>();
    /**
     * Holds negative answers too, so a texture that appears later stays missing until clear.
     */
    private static final Map<ResourceLocation, Boolean> EXISTS = new HashMap<>();
    /**
     * Non-masked textures map to an empty array rather than being absent, so the AnimData lookup
     * runs only once per location.
     */
    private static final Map<ResourceLocation, ResourceLocation[]> VARIANTS = new HashMap<>();

    /** A masked texture's pieces -- {opaque pass, mask pass}, derived from the texture
     *  path when AnimData.maskedTextures lists it -- or null. Only textures in the
     *  freshaction namespace can have variants. */
    public static ResourceLocation[] maskVariants(ResourceLocation rl) {
        if (!rl.getNamespace().equals("freshaction")) return null;
        ResourceLocation[] v = VARIANTS.computeIfAbsent(rl, k -> {
            if (!AnimData.get().maskedTextures.contains(k.getPath())) return new ResourceLocation[0];
            // Drops the last four characters, so listed paths must end in a four-character
            // extension such as .png: textures/anim/fur.png gives textures/anim/fur__opaque.png
            // and textures/anim/fur__mask.png.
            String base = k.getPath().substring(0, k.getPath().length() - 4);
            return new ResourceLocation[]{
                    ResourceLocation.fromNamespaceAndPath(k.getNamespace(), base + "__opaque.png"),
                    ResourceLocation.fromNamespaceAndPath(k.getNamespace(), base + "__mask.png")};
        });
        return v.length == 0 ? null : VARIANTS.get(rl);
    }

    /** Drop all cached resolutions, so textures are resolved again on next use. */
    public static void clear() {
        VARIANTS.clear();
        PACK.clear();
        EXISTS.clear();
    }

    static boolean exists(ResourceLocation rl) {
        // Asks the resource manager once per location; later calls read the cached answer.
        return EXISTS.computeIfAbsent(rl, k -> Minecraft.getInstance().getResourceManager().getResource(k).isPresent());
    }

    /** The renderer's own texture for this entity, or null when getTextureLocation throws. */
    static ResourceLocation rendererTexture(EntityRenderer renderer, Entity e) {
        try {
            // Catching Throwable keeps a renderer that fails for this entity from aborting the
            // draw; callers treat null as no texture.
            return renderer.getTextureLocation(e);
        } catch (Throwable t) {
            return null;
        }
    }

    /** How a draw's texture reference becomes a texture. Formats, in order:
     *  null -> the renderer's texture when primary, else null;
     *  pack:<id> -> freshaction:textures/anim/<id>.png (a leading "textures/" is dropped);
     *  java:<path> -> minecraft:<path>.png if it exists, else null;
     *  vanilla:<path> or a bare path: for players, the skin for the default key or
     *  steve/alex/humanoid paths, the cape for the cape key or cape paths; then the
     *  renderer's texture for the default key; else minecraft:<path>.png if it exists,
     *  with the renderer's texture as last resort when primary. */
    public static ResourceLocation resolve(String ref, String key, LivingEntity en, EntityRenderer<?> renderer, boolean primary) {
        // key is dereferenced further down, so only this branch tolerates a null key.
        if (ref == null) return primary ? rendererTexture(renderer, en) : null;
        if (ref.startsWith("pack:")) {
            return PACK.computeIfAbsent(ref, r -> {
                String p = r.substring(5);
                if (p.startsWith("textures/"))
                    p = p.substring(9);
                return ResourceLocation.fromNamespaceAndPath("freshaction",
                        "textures/anim/" + p.toLowerCase() + ".png");
            });
        }
        if (ref.startsWith("java:")) {
            // tryParse gives null for characters a resource path cannot hold, which is reported as
            // no texture rather than thrown.
            ResourceLocation rl = ResourceLocation.tryParse("minecraft:" + ref.substring(5).toLowerCase() + ".png");
            return rl != null && exists(rl) ? rl : null;
        }
        String p = ref.startsWith("vanilla:") ? ref.substring(8) : ref;
        if (en instanceof AbstractClientPlayer pl) {
            if (key.equals("default") || p.endsWith("/steve") || p.endsWith("/alex") || p.contains("humanoid"))
                return pl.getSkin().texture();
            // Checked after the skin test, so a path such as armor/humanoid_cape yields the skin,
            // not the cape.
            if (key.equals("cape") || p.contains("cape"))
                return pl.getSkin().capeTexture();
        }
        // For non-players the default key always means the renderer's own texture; the path is
        // ignored.
        if (key.equals("default")) {
            return rendererTexture(renderer, en);
        }
        ResourceLocation rl = ResourceLocation.tryParse("minecraft:" + p.toLowerCase() + ".png");
        if (rl != null && exists(rl)) return rl;
        // Primary draws get a texture unless the renderer itself fails; secondary draws get null.
        return primary ? rendererTexture(renderer, en) : null;
    }
}
