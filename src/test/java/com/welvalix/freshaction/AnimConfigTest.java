/*
 * Tests run AnimConfig.load against a real file under a temporary game directory and then read the
 * loaded instance from get. Each test points the FML paths at a fresh temp directory first, so
 * every case starts with no config file unless the test writes one. The cases cover defaults for a
 * missing file, migration from versions 6 and 10, a malformed file, and how isSettingSelected
 * matches entries in a comma list, including a save-and-reload round trip.
 */
package com.welvalix.freshaction;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J2: the config file is loaded, repaired, migrated to version 16 and always rewritten. */
class AnimConfigTest {
    @TempDir Path game;
    Path file;

    @BeforeEach
    void configDir() {
        // This must run before any load, so config/freshaction.json resolves inside the temp
        // directory.
        FMLPaths.loadAbsolutePaths(game);
        file = game.resolve("config/freshaction.json");
    }

    @Test
    void missingFileIsWrittenAtVersion16WithDefaultPackSettings() throws Exception {
        // No file exists yet, so load has to create the defaults and write them out.
        AnimConfig.load();
        AnimConfig c = AnimConfig.get();
        assertEquals(16, c.config_version);
        assertEquals(AnimConfig.FYUMXP_ALL, c.pack_settings_selected.get("freshaction:fyumxp"));
        assertEquals("purple", c.pack_settings_selected.get("freshaction:iocufj"));
        assertEquals(false, c.pack_settings_enabled.get("freshaction:jlfjfs"));
        assertEquals(List.of("HorseRide", "MinecartRide", "Fishing", "ArmorDon"), c.interaction_poses_skipped);
        assertTrue(Files.readString(file).contains("\"config_version\": 16"));
    }

    @Test
    void oldFilesMigrateStepByStep() throws Exception {
        // Version 6: the fyumxp selection is reset to the full list at step 7.
        Files.writeString(file, "{\"config_version\": 6, \"held_items_on_item_bone\": true,"
                + " \"pack_settings_selected\": {\"freshaction:fyumxp\": \"rhxywv\"},"
                + " \"pack_settings_enabled\": {\"freshaction:jlfjfs\": true}}");
        // The same file is written and loaded twice in this test, so the second half checks that
        // load reads the new contents afresh.
        AnimConfig.load();
        AnimConfig c = AnimConfig.get();
        assertEquals(AnimConfig.FYUMXP_ALL, c.pack_settings_selected.get("freshaction:fyumxp"));
        // The file said true, yet the value ends up false once migration has run.
        assertFalse(c.held_items_on_item_bone);
        assertTrue(c.isSettingEnabled("freshaction:jlfjfs"), "step 6 is passed, so the user's value stays");
        // Version 10: a selection keeps its spacing and gains rwbslw; null lists are repaired;
        // boat entries leave the skipped list; a non-positive tick count is reset.
        Files.writeString(file, "{\"config_version\": 10, \"spyglass_to_eye_ticks\": 0, \"disabled_entities\": null,"
                + " \"interaction_poses_skipped\": [\"BoatRide\", \"Fishing\"], \"riding_mod_pose\": true,"
                + " \"pack_settings_selected\": {\"freshaction:fyumxp\": \"rhxywv, taekbc\"}}");
        AnimConfig.load();
        c = AnimConfig.get();
        // The user's ", " spacing is kept, and the new entry is appended after a bare comma.
        assertEquals("rhxywv, taekbc,rwbslw", c.pack_settings_selected.get("freshaction:fyumxp"));
        assertEquals(List.of("Fishing", "ArmorDon"), c.interaction_poses_skipped);
        // A tick count of 0 is replaced by 10.
        assertEquals(10, c.spyglass_to_eye_ticks);
        assertNotNull(c.disabled_entities);
        assertFalse(c.riding_mod_pose);
        assertEquals(16, c.config_version);
        assertTrue(Files.readString(file).contains("\"config_version\": 16"));
    }

    @Test
    void malformedFileFallsBackToDefaultsAndIsRewritten() throws Exception {
        // Unparseable JSON must not make load throw.
        Files.writeString(file, "{ not json");
        AnimConfig.load();
        assertEquals(16, AnimConfig.get().config_version);
        assertTrue(Files.readString(file).contains("\"config_version\": 16"));
    }

    @Test
    void settingLookups() {
        AnimConfig.load();
        AnimConfig c = AnimConfig.get();
        // The value is changed only in memory; the final reload shows whether save wrote it.
        c.pack_settings_selected.put("freshaction:list", "rhxywv, yzjxra");
        assertTrue(c.isSettingSelected("freshaction:list", "yzjxra"));
        // Entries are matched one by one, so the whole raw string plus a trailing comma is not a
        // selected value.
        assertFalse(c.isSettingSelected("freshaction:list", "rhxywv, yzjxra,"));
        assertTrue(c.isSettingSelected("freshaction:iocufj", "purple"));
        // "pur" is a prefix of "purple" but not an entry of its own, so it does not match.
        assertFalse(c.isSettingSelected("freshaction:iocufj", "pur"));
        assertFalse(c.isSettingSelected("freshaction:missing", "purple"));
        // save() writes the instance as it now stands.
        AnimConfig.save();
        // Reloading reads back what save wrote, which proves the in-memory change reached the
        // file.
        AnimConfig.load();
        assertTrue(AnimConfig.get().isSettingSelected("freshaction:list", "rhxywv"));
    }
}
