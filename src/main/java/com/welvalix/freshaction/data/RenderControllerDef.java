/*
 * Turns one render-controller JSON object into compiled expressions that a renderer reads. parse
 * fills every field through the helpers patterns, rgba and pair, and each helper yields an empty
 * array or null instead of failing when a section is absent or has the wrong JSON type. Pattern
 * entries keep a lowercased glob and its value, and globMatch tests them against bone names. Array
 * names are lowercased as well, so lookups must use lowercase keys.
 */
package com.welvalix.freshaction.data;

import com.welvalix.freshaction.molang.Expr;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A parsed render-controller entry.
 * Optional sections stay {@code null} when the JSON omits them.
 */
public final class RenderControllerDef {

    public final String id;
    public Expr geometry;
    /**
     * Textures, materials and visibility start as empty arrays, so they are never null, while the
     * color and UV fields can stay null.
     */
    public Expr[] textures = new Expr[0];
    public Pattern[] materials = new Pattern[0];
    public Pattern[] visibility = new Pattern[0];
    public final Map<String, List<Expr>> arrays = new HashMap<>();
    public Expr[] color;
    public Expr[] overlayColor;
    // parsed from the schema key "is_hurt_color"
    public Expr[] hurtColor;
    public Expr[] fireColor;
    public boolean ignoreLighting;
    public Expr[] uvOffset;
    public Expr[] uvScale;
    public final Map<String, int[]> materialMatchCache = new HashMap<>();
    public final Map<String, int[]> visibilityMatchCache = new HashMap<>();
    public RenderControllerDef(String id) {
        this.id = id;
    }

    /**
     * Glob match where each {@code *} matches any run of characters; everything else must match exactly.
     */
    static boolean globMatch(String p, int pi, String s, int si)
    {
        // At a star, tries every split point k from si to the end and recurses on the rest of the
        // pattern; for '*_l' against 'arm_l', k = 0..2 fail and k = 3 succeeds. A trailing star
        // returns true at once because it can absorb any remainder.
        while (pi < p.length())
        {
            char c = p.charAt(pi);
            if (c == '*')
            {
                if (pi == p.length() - 1) return true;
                for (int k = si; k <= s.length(); k++) if (globMatch(p, pi + 1, s, k)) return true;
                return false;
            }
            if (si >= s.length() || s.charAt(si) != c) return false;
            pi++;
            si++;
        }
        // The pattern is used up, so it matches only if the subject is used up too: 'arm' does not
        // match 'arm_l'.
        return si == s.length();
    }

    /** A single glob pattern with its value; {@link #patterns} flattens the per-entry maps into a list of these. */
    public record Pattern(String glob, Expr value)
    {
        public boolean matches(String bone)
        {
            return globMatch(glob, 0, bone, 0);
        }
    }

    /**
     * Flattens a JSON array of glob-to-value objects into one list, in array order. Non-object
     * elements are skipped, and a missing or non-array element gives an empty array.
     */
    static Pattern[] patterns(JsonElement el)
    {
        List<Pattern> out = new ArrayList<>();
        if (el != null && el.isJsonArray())
            for (JsonElement e : el.getAsJsonArray())
                if (e.isJsonObject())
                    for (Map.Entry<String, JsonElement> me : e.getAsJsonObject().entrySet())
                    {
                        Expr v = LazyExpr.of(me.getValue());
                        out.add(new Pattern(me.getKey().toLowerCase(Locale.ROOT),
                                v == null ? Expr.ONE : v));
                    }
        return out.toArray(new Pattern[0]);
    }

    /**
     * Missing channels default to 0, except alpha, which defaults to 1, so {"r": 0.5} gives [0.5,
     * 0, 0, 1]; a missing or non-object section gives null.
     */
    static Expr[] rgba(JsonElement el)
    {
        if (el == null || !el.isJsonObject()) return null;
        JsonObject o = el.getAsJsonObject();
        Expr[] r = new Expr[4];
        String[] k = {"r", "g", "b", "a"};
        for (int i = 0; i < 4; i++)
        {
            Expr x = LazyExpr.of(o.get(k[i]));
            r[i] = x == null ? (i == 3 ? Expr.ONE : Expr.ZERO) : x;
        }
        return r;
    }

    /** Parses a render-controller entry body named {@code id}. */
    public static RenderControllerDef parse(String id, JsonObject o) {
        RenderControllerDef d = new RenderControllerDef(id);
        d.geometry = LazyExpr.of(o.get("geometry"));
        List<Expr> tex = new ArrayList<>();
        // A missing or non-array textures key leaves an empty array.
        if (o.has("textures") && o.get("textures").isJsonArray())
            for (JsonElement e : o.getAsJsonArray("textures")) tex.add(LazyExpr.of(e));
        d.textures = tex.toArray(new Expr[0]);
        d.materials = patterns(o.get("materials"));
        d.visibility = patterns(o.get("part_visibility"));
        // Group names are discarded and every group's arrays share one map, so a name repeated in
        // a later group overwrites the earlier one; a non-array value stores an empty list.
        if (o.has("arrays") && o.get("arrays").isJsonObject())
            for (Map.Entry<String, JsonElement> group : o.getAsJsonObject("arrays").entrySet())
            {
                if (!group.getValue().isJsonObject()) continue;
                for (Map.Entry<String, JsonElement> arr : group.getValue().getAsJsonObject().entrySet())
                {
                    List<Expr> list = new ArrayList<>();
                    if (arr.getValue().isJsonArray())
                        for (JsonElement e : arr.getValue().getAsJsonArray())
                            list.add(LazyExpr.of(e));
                    d.arrays.put(arr.getKey().toLowerCase(Locale.ROOT), list);
                }
            }
        d.color = rgba(o.get("color"));
        d.overlayColor = rgba(o.get("overlay_color"));
        d.hurtColor = rgba(o.get("is_hurt_color"));
        d.fireColor = rgba(o.get("on_fire_color"));
        d.ignoreLighting = o.has("ignore_lighting") && o.get("ignore_lighting").getAsBoolean();
        // uvOffset and uvScale stay null unless uv_anim is an object.
        if (o.has("uv_anim") && o.get("uv_anim").isJsonObject())
        {
            JsonObject u = o.getAsJsonObject("uv_anim");
            d.uvOffset = pair(u.get("offset"));
            d.uvScale = pair(u.get("scale"));
        }
        return d;
    }

    /**
     * Missing or null entries become ZERO and extra entries are ignored, so [2] gives [2, 0]; a
     * non-array gives null.
     */
    static Expr[] pair(JsonElement el)
    {
        if (el == null || !el.isJsonArray()) return null;
        JsonArray a = el.getAsJsonArray();
        Expr x = a.size() > 0 ? LazyExpr.of(a.get(0)) : Expr.ZERO;
        Expr y = a.size() > 1 ? LazyExpr.of(a.get(1)) : Expr.ZERO;
        return new Expr[]{x == null ? Expr.ZERO : x, y == null ? Expr.ZERO : y};
    }
}
