/*
 * Builds an EntityDef from a client entity description: string maps for animations, geometry and
 * textures, classified materials, render-controller references, a death-pivot flag and the scripts
 * block. Every section is optional and malformed entries are skipped, so a missing key leaves the
 * empty default. scripts and strMap are the shared helpers, and scripts is also used by
 * AnimationDef and ControllerDef for timeline, entry and exit scripts.
 */
package com.welvalix.freshaction.data;

import com.welvalix.freshaction.molang.Expr;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * A Bedrock client entity description: animation, geometry, texture and material
 * bindings, render controllers and scripts.
 */
public final class EntityDef {

    /** A render-controller reference: name plus an optional condition expression. */
    public record RcRef(String id, Expr condition) {}

    public final String javaId;

    /**
     * Keys keep their original case, unlike geometry and textures.
     */
    public final Map<String, String> animations = new HashMap<>();
    public final Map<String, String> geometry = new HashMap<>();
    public final Map<String, String> textures = new HashMap<>();
    public final Map<String, MaterialKind> materials = new HashMap<>();    // lowercase key -> material kind
    public final List<RcRef> renderControllers = new ArrayList<>();

    /**
     * Stay empty arrays rather than null when a script key is absent, since scripts and animRefs
     * always return an array.
     */
    public Expr[] initialize = new Expr[0];
    public Expr[] preAnimation = new Expr[0];
    public Expr[] parentSetup = new Expr[0];
    public ControllerDef.AnimRef[] animate = new ControllerDef.AnimRef[0];
    public Expr scale;
    public Expr scaleX, scaleY, scaleZ;
    public boolean deathPivot;

    public EntityDef(String javaId) {
        this.javaId = javaId;
    }

    /** Lift a JSON script array (or single primitive) into parsed expressions. */
    public static Expr[] scripts(JsonElement el) {
        // Only primitive entries count: objects, nested arrays and entries LazyExpr.of maps to
        // null are dropped, so ["a", {}, "b"] gives two expressions, and a lone object gives an
        // empty array.
        List<Expr> out = new ArrayList<>();
        if (el == null || el.isJsonNull()) return new Expr[0];
        if (el.isJsonArray()) for (JsonElement e : el.getAsJsonArray()) {
            if (e.isJsonPrimitive()) { Expr x = LazyExpr.of(e); if (x != null) out.add(x); }
        } else if (el.isJsonPrimitive()) {
            Expr x = LazyExpr.of(el);
            if (x != null) out.add(x);
        }
        return out.toArray(new Expr[0]);
    }

    /**
     * Copies primitive-valued properties of o[key] as strings, lowercasing keys with Locale.ROOT
     * when asked; if two keys collapse to the same lowercase form the one iterated last wins. A
     * missing or non-object key gives an empty map.
     */
    static Map<String, String> strMap(JsonObject o, String key, boolean lowerKeys) {
        Map<String, String> m = new HashMap<>();
        if (o.has(key) && o.get(key).isJsonObject()) for (Map.Entry<String, JsonElement> e : o.getAsJsonObject(key).entrySet()) {
            if (e.getValue().isJsonPrimitive()) m.put(lowerKeys ? e.getKey().toLowerCase(Locale.ROOT) : e.getKey(), e.getValue().getAsString());
        }
        return m;
    }

    public static EntityDef parse(String javaId, JsonObject o) {
        EntityDef d = new EntityDef(javaId);
        d.animations.putAll(strMap(o, "animations", false));
        d.geometry.putAll(strMap(o, "geometry", true));
        d.textures.putAll(strMap(o, "textures", true));
        // Material keys are stored in lowercase.
        if (o.has("materials") && o.get("materials").isJsonObject()) for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("materials").entrySet()) {
            if (e.getValue().isJsonObject()) {
                d.materials.put(e.getKey().toLowerCase(Locale.ROOT),
                        MaterialKind.classify(e.getValue().getAsJsonObject()));
                // uvAnimMaterials is declared after parse, but instance field initializers run
                // before the constructor returns, so it is non-null here; non-object material
                // entries land in neither collection.
                if (MaterialKind.usesUvAnim(e.getValue().getAsJsonObject()))
                    d.uvAnimMaterials.add(e.getKey().toLowerCase(Locale.ROOT));
            }
        }
        if (o.has("render_controllers") && o.get("render_controllers").isJsonArray()) for (JsonElement e : o.getAsJsonArray("render_controllers")) {
            // A bare string is an unconditional controller; an object adds one reference per
            // property with its value as the condition.
            if (e.isJsonPrimitive()) d.renderControllers.add(new RcRef(e.getAsString(), null));
            else if (e.isJsonObject()) for (Map.Entry<String, JsonElement> me : e.getAsJsonObject().entrySet())
                d.renderControllers.add(new RcRef(me.getKey(), LazyExpr.of(me.getValue())));
        }
        d.deathPivot = o.has("death_pivot") && o.get("death_pivot").getAsBoolean();

        // A missing or non-object scripts block becomes an empty object so the lookups below see
        // absent keys instead of failing.
        JsonObject s = o.has("scripts") && o.get("scripts").isJsonObject() ? o.getAsJsonObject("scripts") : new JsonObject();
        d.initialize = scripts(s.get("initialize"));
        d.preAnimation = scripts(s.get("pre_animation"));
        d.parentSetup = scripts(s.get("parent_setup"));
        d.animate = ControllerDef.animRefs(s.get("animate"));
        d.scale = LazyExpr.of(s.get("scale"));
        d.scaleX = LazyExpr.of(s.get("scalex"));
        d.scaleY = LazyExpr.of(s.get("scaley"));
        d.scaleZ = LazyExpr.of(s.get("scalez"));
        return d;
    }

    /** Lowercase keys of the materials that {@link MaterialKind#usesUvAnim} reports as UV-animated. */
    public final Set<String> uvAnimMaterials = new HashSet<>();
}
