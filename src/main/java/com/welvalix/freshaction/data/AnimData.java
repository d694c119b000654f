/*
 * Reloads the animation data set on each resource reload. It reads an index plus fixed-name JSON
 * files under the freshaction:anim/ path and builds a complete Loaded snapshot in prepare, which
 * the reload framework runs before apply. apply then makes that snapshot the one returned by get()
 * and calls clear on MolangParser, TextureResolver and EntityStates. A failure in any file or
 * entry is logged and only that part is skipped, so a reload always produces a snapshot, which may
 * be partial or empty.
 */
package com.welvalix.freshaction.data;

import com.welvalix.freshaction.FreshAction;
import com.welvalix.freshaction.molang.MolangParser;
import com.welvalix.freshaction.render.TextureResolver;
import com.welvalix.freshaction.runtime.EntityStates;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

/**
 * Carica al reload delle risorse i JSON di animazione da freshaction:anim/
 * (indice, animazioni, controller, render controller, geometrie, attachables, entità).
 */
public final class AnimData extends SimplePreparableReloadListener<AnimData.Loaded> {

    /**
     * A single shared instance: get() reads its data field, so this is the object to register as
     * the reload listener.
     */
    public static final AnimData INSTANCE = new AnimData();

    public static final class Loaded {
        public final Map<String, EntityDef> entities = new HashMap<>();
        /**
         * Keys come straight from the JSON; when several animation files define the same name, the
         * file listed later in the index replaces the earlier one.
         */
        public final Map<String, AnimationDef> animations = new HashMap<>(); // chiave = nome dell'animazione
        public final Map<String, ControllerDef> controllers = new HashMap<>();
        public final Map<String, RenderControllerDef> renderControllers = new HashMap<>();
        public final Map<String, GeometryDef> geometry = new HashMap<>();
        /** Texture elencate dall'indice come mascherate. */
        public final Set<String> maskedTextures = new HashSet<>();
        /** Elementi attaccati agli oggetti, indicizzati per item id (es. minecraft:bow). */
        public final Map<String, List<AttachableDef>> attachables = new HashMap<>();
    }

    /**
     * Replaced whole in apply and never changed in place, so a caller that keeps an old Loaded
     * reference keeps the previous reload's data.
     */
    private Loaded data = new Loaded();

    public static Loaded get() {
        return INSTANCE.data;
    }

    private static ResourceLocation rl(String path) {
        return ResourceLocation.fromNamespaceAndPath("freshaction", "anim/" + path);
    }

    /**
     * Never returns null: a missing file, a parse error or a top level that is not an object all
     * give an empty object, so the has() checks in prepare just skip that section.
     */
    private static JsonObject read(ResourceManager rm, String path) {
        Optional<Resource> r = rm.getResource(rl(path));
        if (r.isEmpty()) {
            FreshAction.LOGGER.error("Missing animation data file {}", path);
            return new JsonObject();
        }
        try (Reader reader = r.get().openAsReader()) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (Exception e) {
            FreshAction.LOGGER.error("Could not read {}", path, e);
            return new JsonObject();
        }
    }

    @Override
    protected Loaded prepare(ResourceManager rm, ProfilerFiller profiler) {
        long t0 = System.currentTimeMillis();
        Loaded l = new Loaded();

        // --- Indice: texture mascherate + file di animazioni da caricare ---
        JsonObject index = read(rm, "index.json");
        // Both index sections are optional; each entry is read with getAsString, and a non-string
        // entry throws out of prepare because it is outside any per-entry try.
        if (index.has("masked_textures"))
            for (JsonElement m : index.getAsJsonArray("masked_textures"))
                l.maskedTextures.add(m.getAsString());
        if (index.has("animation_files")) {
            for (JsonElement f : index.getAsJsonArray("animation_files")) {
                JsonObject anims = read(rm, f.getAsString());
                // Animation entries that are not objects are skipped silently, while an entry
                // whose parse throws is logged and skipped without affecting the others.
                if (!anims.has("animations")) continue;
                for (Map.Entry<String, JsonElement> e : anims.getAsJsonObject("animations").entrySet()) {
                    if (!e.getValue().isJsonObject()) continue;
                    try {
                        l.animations.put(e.getKey(), AnimationDef.parse(e.getKey(), e.getValue().getAsJsonObject()));
                    } catch (Exception ex) {
                        FreshAction.LOGGER.warn("Bad animation {}: {}", e.getKey(), ex.toString());
                    }
                }
            }
        }

        // --- Controller nominati ---
        JsonObject ctrls = read(rm, "animation_controllers.json");
        if (ctrls.has("animation_controllers")) {
            for (Map.Entry<String, JsonElement> e : ctrls.getAsJsonObject("animation_controllers").entrySet()) {
                try {
                    // A value that is not an object makes getAsJsonObject throw, so it is logged
                    // like a parse failure. The render controller and geometry loops handle errors
                    // the same way.
                    l.controllers.put(e.getKey(),
                        ControllerDef.parse(e.getKey(), e.getValue().getAsJsonObject()));
                } catch (Exception ex) {
                    FreshAction.LOGGER.warn("Bad controller {}: {}", e.getKey(), ex.toString());
                }
            }
        }

        // --- Render controller nominati ---
        JsonObject rcs = read(rm, "render_controllers.json");
        if (rcs.has("render_controllers")) {
            for (Map.Entry<String, JsonElement> e : rcs.getAsJsonObject("render_controllers").entrySet()) {
                try {
                    l.renderControllers.put(e.getKey(),
                        RenderControllerDef.parse(e.getKey(), e.getValue().getAsJsonObject()));
                } catch (Exception ex) {
                    FreshAction.LOGGER.warn("Bad render controller {}: {}", e.getKey(), ex.toString());
                }
            }
        }

        // --- Geometrie ---
        JsonObject geo = read(rm, "geometry.json");
        if (geo.has("geometry")) {
            for (Map.Entry<String, JsonElement> e : geo.getAsJsonObject("geometry").entrySet()) {
                try {
                    l.geometry.put(e.getKey(), GeometryDef.parse(e.getKey(), e.getValue().getAsJsonObject()));
                } catch (Exception ex) {
                    FreshAction.LOGGER.warn("Bad geometry {}: {}", e.getKey(), ex.toString());
                }
            }
        }

        // --- Attachables (file facoltativo), indicizzati per ogni oggetto che li usa ---
        Optional<Resource> att = rm.getResource(rl("attachables.json"));
        if (att.isPresent()) {
            try (Reader reader = att.get().openAsReader()) {
                for (JsonElement el : JsonParser.parseReader(reader).getAsJsonArray()) {
                    try {
                        AttachableDef a = AttachableDef.parse(el.getAsJsonObject());
                        // One parsed definition is added to the list of every item key it names,
                        // so the same object can appear under several item ids.
                        for (String item : a.items.keySet())
                            l.attachables.computeIfAbsent(item, k -> new ArrayList<>()).add(a);
                    } catch (Exception ex) {
                        FreshAction.LOGGER.warn("Bad attachable: {}", ex.toString());
                    }
                }
            } catch (Exception e) {
                FreshAction.LOGGER.error("Could not read attachables.json", e);
            }
        }

        // --- Definizioni entità ---
        JsonObject ents = read(rm, "entities.json");
        // Unlike the other files, the top-level object itself is the id-to-definition map, with no
        // wrapper key.
        for (Map.Entry<String, JsonElement> e : ents.entrySet()) {
            try {
                // A bare key like "zombie" becomes "minecraft:zombie"; if both forms are present,
                // whichever comes later in the file replaces the other.
                String javaId = e.getKey().contains(":") ? e.getKey() : "minecraft:" + e.getKey();
                l.entities.put(javaId, EntityDef.parse(javaId, e.getValue().getAsJsonObject()));
            } catch (Exception ex) {
                FreshAction.LOGGER.warn("Bad entity {}: {}", e.getKey(), ex.toString());
            }
        }

        // Only the five main maps are counted; masked textures and attachables are not logged.
        FreshAction.LOGGER.info("Loaded animation data: {} entities, {} animations, {} controllers, " +
                "{} render controllers, {} geometries in {} ms",
            l.entities.size(), l.animations.size(), l.controllers.size(),
            l.renderControllers.size(), l.geometry.size(),
            System.currentTimeMillis() - t0);
        return l;
    }

    @Override
    protected void apply(Loaded loaded, ResourceManager rm, ProfilerFiller profiler) {
        // The two clear calls come before the swap and EntityStates.clear after it; all of them
        // run when the new snapshot takes effect.
        MolangParser.clearCache();
        TextureResolver.clear();
        data = loaded;
        EntityStates.clear();
    }
}
