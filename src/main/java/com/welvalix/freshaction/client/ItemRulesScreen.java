/*
 * Lets the player edit per-item third-person animation rules as a scrolling list of rows, seeded
 * from the union of AnimConfig's item_aliases and item_use_aliases keys. Each Rule is a mutable
 * row model; widgets are rebuilt from the rules list on every init, so edits made through widget
 * callbacks write straight into a Rule and survive rebuilds caused by scrolling, adding or
 * deleting. Nothing reaches AnimConfig until Salva, which rebuilds both maps from the list and
 * saves them. Annulla and onClose only return to the parent screen, so unsaved edits are dropped.
 */
package com.welvalix.freshaction.client;

import com.welvalix.freshaction.AnimConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Configura le regole per oggetto: per ogni id scegli l'animazione in terza
 * persona quando e' in mano e quando viene usato. Al salvataggio le regole
 * finiscono in item_aliases/item_use_aliases. Lista scrollabile.
 */
public final class ItemRulesScreen extends Screen {

    /** {etichetta, alias} - l'animazione in terza persona per il tipo di oggetto. */
    static final String[][] ANIMS = {
        {"Spada", "minecraft:iron_sword"},
        {"Arco", "minecraft:bow"},
        {"Balestra", "minecraft:crossbow"},
        {"Balestra carica", "minecraft:crossbow#charged"},
        {"Torcia", "minecraft:torch"},
        {"Mappa", "minecraft:filled_map"},
        {"Mazza", "minecraft:mace"},
        {"Ascia", "minecraft:iron_axe"},
        {"Piccone", "minecraft:iron_pickaxe"},
        {"Pala", "minecraft:iron_shovel"},
        {"Zappa", "minecraft:iron_hoe"},
        {"Lancia", "minecraft:iron_spear"},
        {"Tridente", "minecraft:trident"},
        {"Lancio", "minecraft:snowball"},
        {"Lanterna", "minecraft:lantern"}
    };

    /** Etichette per il valore vuoto delle due colonne: "Nessuna" in mano, "Come in mano" in uso. */
    static final String[] NONE = {"Nessuna", ""};
    /**
     * Only the first element of NONE and SAME is read, by label, as the text shown for an empty
     * alias.
     */
    static final String[] SAME = {"Come in mano", ""};

    /** Una regola in modifica: animazione in mano + quella in uso (stringa vuota = nessuna). */
    private static final class Rule {
        String item;
        String target;   // alias di ANIMS, o "" = nessuna animazione
        String use;      // alias di ANIMS, o "" = come la mano

        /**
         * Null aliases become empty strings, so later code can call isEmpty and equals without
         * null checks.
         */
        Rule(String item, String target, String use) {
            this.item = item;
            this.target = target == null ? "" : target;
            this.use = use == null ? "" : use;
        }
    }

    /**
     * The screen that onClose returns to.
     */
    private final Screen parent;
    private final List<Rule> rules = new ArrayList<>();
    /**
     * Index of the first rule shown; it is clamped in init and mouseScrolled to the range from 0
     * to rules.size() minus visibleRows().
     */
    private int scroll;

    private static final int ROW = 24;
    private static final int TOP = 48;

    public ItemRulesScreen(Screen parent) {
        super(Component.literal("Regole animazioni oggetti"));
        this.parent = parent;

        // Held aliases come first in the set, so ids found only in the use map are appended after
        // them in insertion order. An id found in just one map gets null for the other, which Rule
        // turns into "".
        AnimConfig cfg = AnimConfig.get();
        LinkedHashSet<String> ids = new LinkedHashSet<>(cfg.item_aliases.keySet());
        ids.addAll(cfg.item_use_aliases.keySet());
        for (String id : ids)
            rules.add(new Rule(id, cfg.item_aliases.get(id), cfg.item_use_aliases.get(id)));
    }

    /** Righe che stanno nello schermo, con un margine in basso. */
    private int visibleRows() {
        // Leaves 50 pixels below the list for the bottom buttons. For example, height 240 gives
        // (240 - 48 - 50) / 24 = 5 rows; the floor of 1 keeps at least one row on very short
        // windows.
        return Math.max(1, (height - TOP - 50) / ROW);
    }

    /** Etichetta dell'animazione di un alias ({@code empty[0]} se nessuna). */
    static String label(String target, String[] empty) {
        if (target == null || target.isEmpty()) return empty[0];
        for (String[] a : ANIMS) if (a[1].equals(target)) return a[0];
        // An alias not listed in ANIMS, for example one typed by hand into the config, is shown as
        // its raw text.
        return target;
    }

    /** Alias successivo nel ciclo; dopo l'ultimo torna vuoto, da vuoto o sconosciuto riparte dal primo. */
    static String next(String target) {
        // The button cycle is empty, then every ANIMS entry in order, then empty again. For
        // example, "minecraft:lantern" (the last entry) goes to "", and "" goes to
        // "minecraft:iron_sword".
        if (target == null || target.isEmpty()) return ANIMS[0][1];
        for (int i = 0; i < ANIMS.length; i++)
            if (ANIMS[i][1].equals(target)) return i + 1 < ANIMS.length ? ANIMS[i + 1][1] : "";
        return ANIMS[0][1];
    }

    private int x0() {
        // A row spans 386 pixels (the x button ends at offset 366 + 20), so subtracting 193
        // centres it on the screen.
        return width / 2 - 193;
    }

    /** Vero se l'id indica un oggetto presente nel registro. */
    static boolean known(String id) {
        // The id is trimmed and lowercased the same way save does, so the red colour matches what
        // will actually be stored.
        ResourceLocation rl = ResourceLocation.tryParse(id.trim().toLowerCase(Locale.ROOT));
        return rl != null && BuiltInRegistries.ITEM.containsKey(rl);
    }

    @Override
    protected void init() {
        // Called on every resize and rebuild, so old widgets are removed before the visible rows
        // are recreated.
        clearWidgets();
        int rowsShown = visibleRows();
        // For example, with 10 rules, 5 visible rows and scroll 8, scroll becomes 5, so the last
        // page is never left half empty after deletions or a resize.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, rules.size() - rowsShown)));
        int x0 = x0();

        for (int i = scroll; i < Math.min(rules.size(), scroll + rowsShown); i++) {
            Rule r = rules.get(i);
            final int y = TOP + (i - scroll) * ROW;

            EditBox box = new EditBox(font, x0, y, 130, 20, Component.literal("id oggetto"));
            box.setMaxLength(200);
            box.setValue(r.item);
            box.setHint(Component.literal("id oggetto"));
            box.setTextColor(r.item.isBlank() || known(r.item) ? 0xE0E0E0 : 0xFF6060);
            // The responder keeps r.item in step with the text and recolours it on every
            // keystroke.
            box.setResponder(v -> {
                r.item = v;
                box.setTextColor(v.isBlank() || known(v) ? 0xE0E0E0 : 0xFF6060);
            });
            box.setTooltip(Tooltip.create(Component.literal(
                "L'id dell'oggetto, es. minecraft:stick.\n" +
                "Rosso = oggetto non trovato.")));
            addRenderableWidget(box);

            addRenderableWidget(Button.builder(Component.literal("Mano"), b -> {
                var player = Minecraft.getInstance().player;
                ItemStack s = player == null ? ItemStack.EMPTY : player.getMainHandItem();
                // With no player or an empty main hand, the box is left unchanged. Setting the box
                // value instead of r.item goes through the responder, so the rule and the colour
                // update too.
                if (!s.isEmpty())
                    box.setValue(BuiltInRegistries.ITEM.getKey(s.getItem()).toString());
            }).bounds(x0 + 134, y, 44, 20)
                .tooltip(Tooltip.create(Component.literal(
                    "Mette l'id dell'oggetto che hai nella mano principale.")))
                .build());

            Button held = Button.builder(Component.literal(label(r.target, NONE)), b -> {
                // Only the rule changes, so the button label is refreshed by hand rather than by
                // rebuilding all the widgets.
                r.target = next(r.target);
                b.setMessage(Component.literal(label(r.target, NONE)));
            }).bounds(x0 + 182, y, 88, 20)
                .tooltip(Tooltip.create(Component.literal(
                    "Animazione quando l'oggetto \u00e8 in mano (clic per cambiare):\n" +
                    "spada, arco, balestra, torcia, mappa, mazza, ascia, piccone, pala, zappa, " +
                    "lancia, tridente,\nNessuna = le animazioni normali dell'oggetto.")))
                .build();
            addRenderableWidget(held);

            Button use = Button.builder(Component.literal(label(r.use, SAME)), b -> {
                r.use = next(r.use);
                b.setMessage(Component.literal(label(r.use, SAME)));
            }).bounds(x0 + 274, y, 88, 20)
                .tooltip(Tooltip.create(Component.literal(
                    "Animazione quando l'oggetto viene usato, tenendo premuto il tasto destro\n" +
                    "(caricare, lanciare, parare...). Clic per cambiare.\n" +
                    "Come in mano = la stessa scelta della colonna \"In mano\".")))
                .build();
            addRenderableWidget(use);

            addRenderableWidget(Button.builder(Component.literal("x"), b -> {
                // Rule has no equals override, so this removes this exact row even if another row
                // has the same id. The rebuild then re-clamps scroll.
                rules.remove(r);
                rebuildWidgets();
            }).bounds(x0 + 366, y, 20, 20)
                .tooltip(Tooltip.create(Component.literal("Elimina la regola")))
                .build());
        }

        final int by = height - 32;
        addRenderableWidget(Button.builder(Component.literal("+ Aggiungi regola"), b -> {
            String id = "";
            var player = Minecraft.getInstance().player;
            ItemStack s = player == null ? ItemStack.EMPTY : player.getMainHandItem();
            if (!s.isEmpty()) id = BuiltInRegistries.ITEM.getKey(s.getItem()).toString();
            // La nuova regola parte dall'oggetto in mano e dalla prima animazione.
            rules.add(new Rule(id, ANIMS[0][1], ""));
            // Scorre in fondo per mostrare la nuova riga.
            scroll = Math.max(0, rules.size() - visibleRows());
            rebuildWidgets();
        }).bounds(width / 2 - 154, by, 100, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Annulla"), b -> onClose())
            .bounds(width / 2 - 50, by, 100, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Salva"), b -> {
            // Saving happens before the screen closes, so the parent screen sees the updated
            // config.
            save();
            onClose();
        }).bounds(width / 2 + 54, by, 100, 20).build());
    }

    /**
     * Rows with a blank or unparseable id are skipped, and ids without a namespace get
     * "minecraft:". Empty aliases are left out of their map. If two rows normalise to the same id,
     * the later row's values win, and each map is filled independently, so a row with only a use
     * alias appears only in item_use_aliases.
     */
    private void save() {
        Map<String, String> held = new LinkedHashMap<>();
        Map<String, String> use = new LinkedHashMap<>();
        for (Rule r : rules) {
            String id = r.item.trim().toLowerCase(Locale.ROOT);
            if (id.isEmpty()) continue;
            ResourceLocation rl = ResourceLocation.tryParse(id);
            if (rl == null) continue; // id rotto, scartato
            id = rl.toString(); // the parsed id, as known() reads it (":stick" is minecraft:stick)
            if (!r.target.isEmpty()) held.put(id, r.target);
            if (!r.use.isEmpty()) use.put(id, r.use);
        }
        AnimConfig.get().item_aliases = held;
        AnimConfig.get().item_use_aliases = use;
        AnimConfig.save();
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int max = Math.max(0, rules.size() - visibleRows());
        // One row per wheel notch whatever the scroll amount. Scrolling up (positive scrollY)
        // lowers the index, and the result is clamped to the range from 0 to max.
        int s = Math.max(0, Math.min(max, scroll - (int) Math.signum(scrollY)));
        if (s != scroll) {
            scroll = s;
            rebuildWidgets();
        }
        // The event is always reported as handled, even at either end of the list.
        return true;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        g.drawCenteredString(font, title, width / 2, 12, 0xFFFFFF);
        g.drawCenteredString(font, Component.literal("Oggetto  ->  animazione (in terza persona)"),
            width / 2, 24, 0xA0A0A0);
        int x0 = x0();
        g.drawString(font, "Oggetto", x0 + 2, 37, 0xC0C0C0);
        // Centred at x0 + 182 + 44, the middle of the 88-pixel held button, and likewise for the
        // use column.
        g.drawCenteredString(font, Component.literal("In mano"), x0 + 182 + 44, 37, 0xC0C0C0);
        g.drawCenteredString(font, Component.literal("In uso"), x0 + 274 + 44, 37, 0xC0C0C0);
        if (rules.isEmpty())
            g.drawCenteredString(font, Component.literal("Nessuna regola: premi \"+ Aggiungi regola\""),
                width / 2, 54, 0x808080);
    }

    @Override
    public void onClose() {
        Minecraft.getInstance().setScreen(parent);
    }
}
