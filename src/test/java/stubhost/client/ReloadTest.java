/*
 * Writes a resource pack's entities.json into a temporary folder, boots with that pack and checks
 * which entities render from animated geometry, then rewrites the file and reloads.
 */
package stubhost.client;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubhost.boot.Main;
import stubhost.boot.Session;

/** J4: a resource pack's animation data replaces the mod's; a bad entry is skipped, the others load, reload rereads. */
class ReloadTest {
    @TempDir static Path game;
    @TempDir static Path pack;

    /**
     * Writes raw JSON text, a fixed zombie entry plus whatever skeleton value is given, creating
     * the folders first and overwriting any earlier file.
     */
    static void entities(String skeleton) throws Exception {
        Path file = pack.resolve("assets/freshaction/anim/entities.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "{\"minecraft:zombie\": " + zombie() + ", \"minecraft:skeleton\": " + skeleton + "}");
    }

    static String zombie() {
        return "{\"geometry\": {\"default\": \"geometry.humanoid.custom\"}, \"textures\": {\"default\": \"textures/entity/zombie\"},"
                + " \"render_controllers\": [\"controller.render.default\"]}";
    }

    @Test
    void packDataLoadsPastABadEntryAndReloads() throws Exception {
        // A bare 7 stands where the zombie has an object; the zombie still animates and the
        // skeleton falls back to its vanilla model.
        entities("7");
        Session s = Main.boot(game, List.of(pack), Set.of());
        s.run("add minecraft:zombie z");
        s.run("add minecraft:skeleton k");
        assertTrue(s.run("render z").startsWith("z minecraft:zombie: animated geometry"));
        assertTrue(s.run("render k").startsWith("k minecraft:skeleton: vanilla model"));
        // The pack's entities.json replaces the mod's, which animates the player.
        assertTrue(s.run("render me").startsWith("me minecraft:player: vanilla model"));

        // The skeleton now gets the zombie's entry, so after reload it animates too.
        entities(zombie());
        s.run("reload");
        assertTrue(s.run("render k").startsWith("k minecraft:skeleton: animated geometry"));
    }
}
