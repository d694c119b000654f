/*
 * Maps a Bedrock material JSON object to one render handling kind. classify joins the chain
 * entries into space-separated text, takes the last entry as the base name, reads the flags, then
 * tests rules in a fixed order where the first match wins: hidden, energy swirl, emissive
 * variants, change color, translucent, opaque, and cutout as the fallback. EntityDef calls
 * classify and usesUvAnim for each material entry.
 */
package com.welvalix.freshaction.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Bedrock material -> our handling. Decided by the terminal base name of the
 * chain, the whole chain text and the flags.
 */
public enum MaterialKind {
    CUTOUT,               // alpha-test rendertype
    TRANSLUCENT,          // normal alpha blending
    EMISSIVE_TRANSLUCENT, // blended entity_emissive
    ENERGY_SWIRL,         // charged / wither armor swirl
    EMISSIVE,             // entity_emissive bases and known emissive vanilla bases
    CHANGE_COLOR,         // change_color materials
    GLINT,                // entity glint
    OPAQUE,               // plain opaque
    /** Materials that draw nothing: color write disabled or stencil-read masks. */
    HIDDEN;

    /** Whether this kind reads the reserved mask lanes. */
    public boolean usesMask() { return this == EMISSIVE || this == CHANGE_COLOR; }

    /**
     * Order decides overlaps: a chain containing "charged" is ENERGY_SWIRL even if its base is
     * alphablend, and an entity_emissive base with Blending is EMISSIVE_TRANSLUCENT before the
     * plain emissive rule can match.
     */
    public static MaterialKind classify(JsonObject m) {
        StringBuilder sb = new StringBuilder();
        JsonArray chain = m.has("chain") ? m.getAsJsonArray("chain") : new JsonArray();
        for (JsonElement e : chain) sb.append(e.getAsString()).append(' ');
        // An empty chain leaves the base empty, so only the flag rules can choose anything but
        // CUTOUT; Blending alone then gives TRANSLUCENT.
        String base = chain.isEmpty() ? "" : chain.get(chain.size() - 1).getAsString();
        boolean blending = false;
        if (m.has("flags"))
            for (JsonElement e : m.getAsJsonArray("flags"))
                if (e.getAsString().equals("Blending")) blending = true;
        // The joined text has a trailing space, and the contains tests below match a substring
        // anywhere in any chain entry.
        String all = sb.toString();
        // DisableColorWrite writes no color; stencil readers without StencilWrite
        // on the listed chains are hidden as well.
        Set<String> flags = new HashSet<>();
        if (m.has("flags")) for (JsonElement e : m.getAsJsonArray("flags")) flags.add(e.getAsString());
        if (flags.contains("DisableColorWrite")) return HIDDEN;
        // Hiding here needs all three: stencil testing on, no StencilWrite flag, and one of the
        // listed names in the chain.
        if (flags.contains("EnableStencilTest") && !flags.contains("StencilWrite")
                && (all.contains("freshaction_otinlx") || all.contains("freshaction_nfimvm")
                || all.contains("freshaction_gkhguv"))) return HIDDEN;

        if (base.equals("charged_creeper") || base.equals("wither_boss_armor")
                || all.contains("charged")) return ENERGY_SWIRL;
        // Blending decides translucent-emissive vs. plain emissive.
        if (base.startsWith("entity_emissive") && blending) return EMISSIVE_TRANSLUCENT;
        // This base is translucent-emissive whether or not Blending is set.
        if (base.equals("warden_bioluminescent_layer")) return EMISSIVE_TRANSLUCENT;
        if (base.contains("change_color") || all.contains("change_color")) return CHANGE_COLOR;
        // The emissive set is matched against the exact base name, not the joined chain.
        if (base.startsWith("entity_emissive") || EMISSIVE_VANILLA.contains(base)) return EMISSIVE;
        if (blending || base.contains("alphablend")
                || base.equals("spider_invisible") || base.equals("player_spectator")
                || base.equals("guardian_ghost") || base.equals("breeze_wind")
                || base.contains("translucent")) return TRANSLUCENT;
        // Plain `entity` without alpha testing is opaque; everything else is cutout.
        if (base.equals("entity") && !flags.contains("ALPHA_TEST") && !all.contains("alphatest"))
            return OPAQUE;
        return CUTOUT;
    }

    /** True when the material is flagged USE_UV_ANIM. */
    public static boolean usesUvAnim(JsonObject m) {
        // Only an exact, case-sensitive USE_UV_ANIM flag counts; a material without flags returns
        // false.
        if (m.has("flags"))
            for (JsonElement e : m.getAsJsonArray("flags"))
                if (e.getAsString().equals("USE_UV_ANIM")) return true;
        return false;
    }

    // base materials treated as emissive
    private static final Set<String> EMISSIVE_VANILLA = Set.of(
            "spider", "enderman", "phantom", "glow_squid", "magma_cube", "warden",
            "allay", "vex",
            "entity_emissive_alpha_one_sided");
}
