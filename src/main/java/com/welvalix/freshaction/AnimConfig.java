/*
 * Keeps the mod's settings in one shared instance that is read from and written back to
 * freshaction.json in the config directory. The first get() call triggers load() unless load() has
 * already run; after that every caller sees the same object. load() parses the file with Gson,
 * falls back to a fresh default object, runs fillDefaults() to repair nulls and step
 * config_version through each migration, then always rewrites the file. save() writes the current
 * instance back. isSettingSelected and isSettingEnabled read the two pack_settings maps, whose
 * keys are NS plus a colon plus an id.
 */
package com.welvalix.freshaction;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.neoforged.fml.loading.FMLPaths;

/**
 * Shared config (JSON in the config folder).
 */
public final class AnimConfig {

    /**
     * One pretty-printing Gson is shared by reading, writing and toJson, so the file stays
     * human-readable.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Stays null until load() runs; get() relies on that to load lazily.
     */
    private static AnimConfig INSTANCE;

    public Map<String, String> pack_settings_selected = new LinkedHashMap<>();
    public Map<String, Boolean> pack_settings_enabled = new LinkedHashMap<>();
    /**
     * A new object starts at 0, so fillDefaults runs every migration on a fresh config as well as
     * on an old file.
     */
    public int config_version = 0;
    public boolean shield_java_arm = true;
    public int spyglass_to_eye_ticks = 10;
    public boolean spyglass_3d_first_person = true;
    public boolean spyglass_3d_third_person = false;
    public float spyglass_fp_scale = 0.9f, spyglass_fp_x = 0.0f, spyglass_fp_y = 0.05f, spyglass_fp_z = 0.0f;
    public boolean held_items_on_item_bone = false;
    public boolean spear_grip = true;
    public boolean trident_rule_flip = true;
    public boolean boat_rowing = true;
    public boolean riding_mod_pose = false;
    public boolean rider_seat_fix = true;
    public float rider_seat_lift = 0.0f;
    public float elytra_slow_speed = 0.7f, elytra_fast_speed = 1.7f;
    public boolean lantern_3d = true;
    public float fishing_hands_closer = 1.0f;
    public boolean mod_poses = true;
    public boolean auto_mod_poses = true;
    public float auto_mod_poses_threshold = 4.0f;
    public List<String> auto_mod_poses_ignored_parts = new ArrayList<>();
    public List<String> java_pose_items = new ArrayList<>();
    public boolean interaction_poses = true;
    public boolean debug_interactions = false;
    public List<String> interaction_poses_skipped = new ArrayList<>(List.of("HorseRide", "MinecartRide", "Fishing", "ArmorDon"));
    public Map<String, String> item_use_aliases = new LinkedHashMap<>();
    public Map<String, String> item_aliases = new LinkedHashMap<>();
    public List<String> hidden_mod_layers = new ArrayList<>();
    public List<String> items_on_arm = new ArrayList<>();
    public boolean enabled = true;
    public boolean animate_players = true;
    public List<String> disabled_entities = new ArrayList<>();
    public List<String> vanilla_body_rotations = new ArrayList<>(List.of(
            "minecraft:cod", "minecraft:salmon", "minecraft:tropical_fish", "minecraft:pufferfish"));
    public List<String> kept_vanilla_layers = new ArrayList<>(List.of(
            "HumanoidArmorLayer", "ItemInHandLayer", "PlayerItemInHandLayer", "CrossedArmsItemLayer",
            "WitchItemLayer", "ElytraLayer", "WingsLayer", "CustomHeadLayer", "CapeLayer", "ArrowLayer", "BeeStingerLayer",
            "ParrotOnShoulderLayer", "Deadmau5EarsLayer", "CarriedBlockLayer", "EnderEyesLayer_disabled",
            "FoxHeldItemLayer", "DolphinCarryingItemLayer", "PandaHoldsItemLayer", "SpinAttackEffectLayer",
            "HorseArmorLayer", "WolfArmorLayer"));

    public static final String NS = "freshaction";
    /**
     * A comma-separated option list in the form isSettingSelected splits; it is the default for
     * the fyumxp key.
     */
    public static final String FYUMXP_ALL = "rhxywv,yzjxra,taekbc,eysaic,eeuspn,jwgzkw,hfjbef,nvlagq,flpxjs,rwbslw";

    public static AnimConfig get() {
        // If load() has not run yet, the first caller loads and writes the file.
        if (INSTANCE == null) load();
        return INSTANCE;
    }

    public static void load() {
        Path p = FMLPaths.CONFIGDIR.get().resolve("freshaction.json");
        AnimConfig cfg = null;
        if (Files.exists(p)) {
            try (Reader r = Files.newBufferedReader(p, StandardCharsets.UTF_8)) {
                // Gson uses the implicit no-arg constructor, so any field missing from the JSON
                // keeps its initializer value. A field written as null in the JSON stays null,
                // which is why fillDefaults checks each collection.
                cfg = GSON.fromJson(r, AnimConfig.class);
            } catch (Exception e) {
                // A malformed file is logged but not deleted; the write below replaces it with
                // defaults.
                FreshAction.LOGGER.error("Could not read {}, using defaults", p, e);
            }
        }
        // Covers both a missing file and a read that produced no object.
        if (cfg == null) cfg = new AnimConfig();
        // Must run before INSTANCE is published and before writing, so callers never see null
        // collections and the file gets the migrated version.
        cfg.fillDefaults();
        INSTANCE = cfg;
        // The file is always rewritten, so new fields and migration results are stored even when
        // nothing was changed by hand.
        try (Writer w = Files.newBufferedWriter(p, StandardCharsets.UTF_8)) {
            GSON.toJson(cfg, w);
        } catch (Exception e) {
            FreshAction.LOGGER.warn("Could not write {}", p, e);
        }
    }

    public static void save() {
        Path p = FMLPaths.CONFIGDIR.get().resolve("freshaction.json");
        try (Writer w = Files.newBufferedWriter(p, StandardCharsets.UTF_8)) {
            // If no config is loaded yet, get() loads it first, and that load also writes the
            // file.
            GSON.toJson(get(), w);
        } catch (Exception e) {
            FreshAction.LOGGER.warn("Could not write {}", p, e);
        }
    }

    /** Apply migrations from older config versions and make sure all fields exist. */
    private void fillDefaults() {
        if (pack_settings_selected == null) pack_settings_selected = new LinkedHashMap<>();
        if (pack_settings_enabled == null) pack_settings_enabled = new LinkedHashMap<>();
        if (disabled_entities == null) disabled_entities = new ArrayList<>();
        if (items_on_arm == null) items_on_arm = new ArrayList<>();
        if (hidden_mod_layers == null) hidden_mod_layers = new ArrayList<>();
        if (java_pose_items == null) java_pose_items = new ArrayList<>();
        if (auto_mod_poses_ignored_parts == null) auto_mod_poses_ignored_parts = new ArrayList<>();
        if (interaction_poses_skipped == null) interaction_poses_skipped = new ArrayList<>();
        if (item_aliases == null) item_aliases = new HashMap<>();
        if (item_use_aliases == null) item_use_aliases = new LinkedHashMap<>();
        if (vanilla_body_rotations == null) vanilla_body_rotations = new ArrayList<>();
        if (kept_vanilla_layers == null) kept_vanilla_layers = new ArrayList<>();

        // legacy migrations
        if (config_version < 2) { vanilla_body_rotations.remove("minecraft:shulker"); config_version = 2; }
        // This overwrites whatever the user had set for jlfjfs; the putIfAbsent calls below only
        // fill in missing keys.
        if (config_version < 6) { pack_settings_enabled.put(NS + ":jlfjfs", false); config_version = 6; }
        if (config_version < 7) {
            // Resets fyumxp to the full option list, discarding any earlier selection.
            pack_settings_selected.put(NS + ":fyumxp", FYUMXP_ALL);
            held_items_on_item_bone = false;
            config_version = 7;
        }
        // Not tied to a version, so on every load a zero or negative tick count is reset to 10.
        if (spyglass_to_eye_ticks <= 0) spyglass_to_eye_ticks = 10;
        if (config_version < 8) { shield_java_arm = true; config_version = 8; }
        if (config_version < 9) {
            // On a fresh config this step runs and the next one replaces its values, so the values
            // end up the same as the field initializers.
            spyglass_fp_scale = 0.55f; spyglass_fp_x = 0.04f; spyglass_fp_y = 0.15f; spyglass_fp_z = 0.25f;
            config_version = 9;
        }
        if (config_version < 10) {
            spyglass_fp_scale = 0.9f; spyglass_fp_x = 0.0f; spyglass_fp_y = 0.05f; spyglass_fp_z = 0.0f;
            config_version = 10;
        }
        if (config_version < 11) {
            String sel = pack_settings_selected.get(NS + ":fyumxp");
            if (sel == null || sel.isBlank()) {
                pack_settings_selected.put(NS + ":fyumxp", FYUMXP_ALL);
            } else {
                // Spaces are removed before splitting only for this check. For example, "rhxywv,
                // taekbc" gives parts rhxywv and taekbc, and the stored value becomes "rhxywv,
                // taekbc,rwbslw" with its original spacing kept.
                List<String> parts = Arrays.asList(sel.replace(" ", "").split(","));
                if (!parts.contains("rwbslw")) pack_settings_selected.put(NS + ":fyumxp", sel + ",rwbslw");
            }
            config_version = 11;
        }
        if (config_version < 12) config_version = 12;
        if (config_version < 13) {
            // Combined with the next step, a fresh default list
            // ["HorseRide","MinecartRide","Fishing","ArmorDon"] first loses ArmorDon, then gets it
            // added back at the end, so the final contents are unchanged.
            interaction_poses_skipped.removeAll(List.of("BoatRide", "BoatPassenger", "ArmorDon"));
            config_version = 13;
        }
        if (config_version < 14) {
            // The contains check keeps ArmorDon from being listed twice.
            if (!interaction_poses_skipped.contains("ArmorDon")) interaction_poses_skipped.add("ArmorDon");
            config_version = 14;
        }
        if (config_version < 15) {
            rider_seat_lift = 0.0f;
            rider_seat_fix = true;
            config_version = 15;
        }
        if (config_version < 16) {
            riding_mod_pose = false;
            rider_seat_fix = true;
            config_version = 16;
        }

        // defaults for pack settings that are not present yet
        pack_settings_selected.putIfAbsent(NS + ":fxwjdy", "enabled");
        // putIfAbsent keeps any value the user already chose; it also replaces a key whose value
        // is null.
        pack_settings_selected.putIfAbsent(NS + ":stghmf", "default");
        pack_settings_selected.putIfAbsent(NS + ":iocufj", "purple");
        pack_settings_selected.putIfAbsent(NS + ":fyumxp", FYUMXP_ALL);
        pack_settings_selected.putIfAbsent(NS + ":mowakw", "none");
        pack_settings_selected.putIfAbsent(NS + ":cvmbbr", "none");
        pack_settings_selected.putIfAbsent(NS + ":pntihm", "none");
        pack_settings_enabled.putIfAbsent(NS + ":jlfjfs", false);
        pack_settings_enabled.putIfAbsent(NS + ":ksgtzn", false);
    }

    /** Is a SETTING option set? The value may be a comma-separated list (e.g. fyumxp = "rhxywv,yzjxra,..."). */
    public boolean isSettingSelected(String id, String option) {
        // A missing id means not selected.
        String s = pack_settings_selected.get(id);
        if (s == null) return false;
        // A single-value setting such as "purple" matches here without splitting.
        if (s.equals(option)) return true;
        // Entries are trimmed, so "rhxywv, yzjxra" matches the option "yzjxra" even with the space
        // after the comma.
        for (String part : s.split(",")) if (part.trim().equals(option)) return true;
        return false;
    }

    public boolean isSettingEnabled(String id) {
        // A missing key or a null value counts as disabled.
        return Boolean.TRUE.equals(pack_settings_enabled.get(id));
    }

    /** Expose the config as a JSON tree. */
    static JsonObject toJson(AnimConfig c) { return GSON.toJsonTree(c).getAsJsonObject(); }
}
