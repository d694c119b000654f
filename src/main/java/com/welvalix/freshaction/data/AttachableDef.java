/*
 * Reads one attachable entry, parsing the same object as an EntityDef under its identifier and
 * adding an armor flag and an ordered map from item id to an expression. A missing identifier
 * throws, and the loader then logs the entry and skips it.
 */
package com.welvalix.freshaction.data;

import com.welvalix.freshaction.molang.Expr;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

public final class AttachableDef {
    public final String identifier;
    public final EntityDef def;
    public final Map<String, Expr> items = new LinkedHashMap<>(); // item id -> expression, defaults to 1
    public boolean armor;

    private AttachableDef(String identifier, EntityDef def) {
        this.identifier = identifier;
        this.def = def;
    }

    public static AttachableDef parse(JsonObject o) {
        String id = o.get("identifier").getAsString();
        AttachableDef a = new AttachableDef(id, EntityDef.parse(id, o));
        a.armor = o.has("armor") && o.get("armor").getAsBoolean();
        if (o.has("items") && o.get("items").isJsonObject())
            for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("items").entrySet()) {
                Expr x = LazyExpr.of(e.getValue());
                // An item whose value yields no expression gets Expr.ONE.
                a.items.put(e.getKey(), x == null ? Expr.ONE : x);
            }
        return a;
    }
}
