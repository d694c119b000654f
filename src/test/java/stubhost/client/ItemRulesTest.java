/*
 * Boots a session on a temporary game folder and drives the config screen by text commands: open
 * it, add a rule, type an item id, pick a target, then press Salva or Annulla. The first pass
 * reads item_aliases back from the saved file; the second edits, cancels and compares the whole
 * file text.
 */
package stubhost.client;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubhost.boot.Main;
import stubhost.boot.Session;

/** J3: the item-rules screen from the mod list edits item_aliases; Salva saves, Annulla drops. */
class ItemRulesTest {
    @TempDir static Path game;

    @Test
    void addTypeCycleSaveThenCancel() throws Exception {
        Session s = Main.boot(game, List.of(), Set.of());
        Path file = game.resolve("config/freshaction.json");
        assertEquals("ItemRulesScreen \"Regole animazioni oggetti\"", s.run("config freshaction"));
        s.run("press + Aggiungi regola");
        // ":stick" reads as minecraft:stick, so it is shown as known and saved under that id.
        assertEquals("0 EditBox \":stick\" colour E0E0E0", s.run("type 0 :stick"));
        assertTrue(s.run("press Spada 2").contains("-> \"Arco\""));
        assertTrue(s.run("press Salva").endsWith("screen ModListScreen \"Mods\""));
        JsonObject aliases = JsonParser.parseString(Files.readString(file)).getAsJsonObject().getAsJsonObject("item_aliases");
        assertEquals("{\"minecraft:stick\":\"minecraft:bow\"}", aliases.toString());

        // Taken after the first save, so the Annulla check compares against what Salva wrote.
        String saved = Files.readString(file);
        s.run("config freshaction");
        // A misspelled id gets colour FF6060 instead of the E0E0E0 shown for a known id.
        assertEquals("0 EditBox \"minecraft:stik\" colour FF6060", s.run("type 0 minecraft:stik"));
        s.run("press Arco");
        s.run("press Annulla");
        assertEquals(saved, Files.readString(file));
    }
}
