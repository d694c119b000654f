/*
 * Captures what booting prints, then checks the startup lines, the written config and rendering
 * through a session. It then queries the model chosen for lanterns in either hand. Turning
 * lantern_3d off switches the main-hand model and the property from 1.0 to 0.0.
 */
package stubhost.client;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubhost.boot.Main;

/** J1: the host constructs the mod with its mixins; config, config screen, reload listener and lantern property follow. */
class StartTest {
    @TempDir static Path game;

    @Test
    void modStartsAndTheLanternPropertyFollowsTheConfig() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // System.out is swapped only around boot, so the capture holds just the startup output and
        // later run calls print as usual.
        System.setOut(new PrintStream(printed, true));
        var session = Main.boot(game, List.of(), Set.of());
        System.setOut(out);
        String start = printed.toString();
        // The captured text is the failure message, so a failed check shows everything boot
        // printed.
        assertTrue(start.contains("LivingEntityRendererMixin"), start);
        assertTrue(start.contains("config screen factory: registered"), start);
        assertTrue(start.contains("reload listeners: AnimData"), start);
        assertTrue(Files.readString(game.resolve("config/freshaction.json")).contains("\"lantern_3d\": true"));
        // The listener ran on the mod's own data: the player is drawn from its geometry.
        assertTrue(session.run("render me").startsWith("me minecraft:player: animated geometry"));

        assertEquals("me mainhand minecraft:lantern: model freshaction:item/lantern_3d, freshaction:lantern_3d=1.0",
                session.run("item me mainhand minecraft:lantern"));
        assertTrue(session.run("item me offhand minecraft:soul_lantern").endsWith("freshaction:lantern_3d=1.0"));
        session.run("set lantern_3d false");
        assertEquals("me mainhand minecraft:lantern: model minecraft:item/lantern, freshaction:lantern_3d=0.0",
                session.run("item me mainhand minecraft:lantern"));
    }
}
