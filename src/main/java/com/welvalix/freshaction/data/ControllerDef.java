/*
 * Parses an animation controller JSON object into named states, each holding the animations it
 * plays, guarded transitions to other states, entry and exit scripts and blend settings. States
 * keep their JSON order in a LinkedHashMap, which also decides the fallback initial state when the
 * named one is missing. animRefs turns an animation list into references and is shared with
 * EntityDef for its animate script.
 */
package com.welvalix.freshaction.data;

import com.welvalix.freshaction.molang.Expr;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Animation controller: state machine selecting which animations play when. */
public final class ControllerDef {

    public final String id;
    public String initialState = "default";
    /**
     * Insertion-ordered so the first parsed state is well defined.
     */
    public final Map<String, State> states = new LinkedHashMap<>();

    public ControllerDef(String id) {
        this.id = id;
    }

    /** An animation reference: name plus optional weight expression. */
    public record AnimRef(String name, Expr weight) {}

    /** A transition edge to another state, guarded by a condition. */
    public record Transition(String target, Expr condition) {}

    public static final class State {
        public String name;
        public AnimRef[] animations = new AnimRef[0];
        public Transition[] transitions = new Transition[0];
        public Expr[] onEntry = new Expr[0], onExit = new Expr[0];

        /** Blend duration; the last curve key when a blend curve is given. */
        public double blendTime;
        /** Blend curve keys and values, sorted by key. */
        public double[] blendCurveT, blendCurveV;
        public boolean shortestPath;
    }

    /**
     * Strings become references with a null weight and each object yields one reference per
     * property, its value becoming the weight expression; ["a", {"b": "v"}] gives a, then b
     * weighted by v. Anything other than an array yields an empty result.
     */
    public static AnimRef[] animRefs(JsonElement el) {
        List<AnimRef> out = new ArrayList<>();
        if (el == null || !el.isJsonArray()) return out.toArray(new AnimRef[0]);
        for (JsonElement e : el.getAsJsonArray()) {
            if (e.isJsonPrimitive()) {
                out.add(new AnimRef(e.getAsString(), null));
            } else if (e.isJsonObject()) {
                for (Map.Entry<String, JsonElement> me : e.getAsJsonObject().entrySet())
                    out.add(new AnimRef(me.getKey(), LazyExpr.of(me.getValue())));
            }
        }
        return out.toArray(new AnimRef[0]);
    }

    public static ControllerDef parse(String id, JsonObject o) {
        ControllerDef d = new ControllerDef(id);
        if (o.has("initial_state")) d.initialState = o.get("initial_state").getAsString();
        JsonObject states = o.has("states") ? o.getAsJsonObject("states") : new JsonObject();
        for (Map.Entry<String, JsonElement> se : states.entrySet()) {
            if (!se.getValue().isJsonObject()) continue;
            JsonObject so = se.getValue().getAsJsonObject();
            State s = new State();
            s.name = se.getKey();
            s.animations = animRefs(so.get("animations"));
            List<Transition> tr = new ArrayList<>();
            if (so.has("transitions") && so.get("transitions").isJsonArray()) {
                // Every property of an entry is a target state paired with its condition, so one
                // entry may add several transitions, kept in order.
                for (JsonElement te : so.getAsJsonArray("transitions")) {
                    if (!te.isJsonObject()) continue;
                    for (Map.Entry<String, JsonElement> me : te.getAsJsonObject().entrySet())
                        tr.add(new Transition(me.getKey(), LazyExpr.of(me.getValue())));
                }
            }
            s.transitions = tr.toArray(new Transition[0]);
            s.onEntry = EntityDef.scripts(so.get("on_entry"));
            s.onExit = EntityDef.scripts(so.get("on_exit"));
            s.shortestPath = so.has("blend_via_shortest_path") && so.get("blend_via_shortest_path").getAsBoolean();
            JsonElement bt = so.get("blend_transition");
            if (bt != null) {
                if (bt.isJsonPrimitive()) {
                    // A plain number is the duration itself and leaves both curve arrays null.
                    s.blendTime = bt.getAsDouble();
                } else if (bt.isJsonObject()) {
                    List<double[]> pts = new ArrayList<>();
                    for (Map.Entry<String, JsonElement> me : bt.getAsJsonObject().entrySet()) {
                        try {
                            // Entries whose key or value is not numeric are dropped.
                            pts.add(new double[] { Double.parseDouble(me.getKey()), me.getValue().getAsDouble() });
                        } catch (Exception ignored) {}
                    }
                    // Sorted by time so the last entry is the curve's end: {"0.5":0.2,"0":1}
                    // becomes T={0,0.5}, V={1,0.2} and blendTime=0.5.
                    pts.sort((x, y) -> Double.compare(x[0], y[0]));
                    // With no valid points blendTime stays 0 and both curve arrays stay null.
                    if (!pts.isEmpty()) {
                        s.blendCurveT = pts.stream().mapToDouble(p -> p[0]).toArray();
                        s.blendCurveV = pts.stream().mapToDouble(p -> p[1]).toArray();
                        s.blendTime = s.blendCurveT[s.blendCurveT.length - 1];
                    }
                }
            }
            d.states.put(s.name, s);
        }
        // With no states at all the initial name is kept as given.
        if (!d.states.containsKey(d.initialState) && !d.states.isEmpty())
            d.initialState = d.states.keySet().iterator().next();
        return d;
    }

    /**
     * Returns a new empty array when the key is missing or holds something other than an array.
     */
    static JsonArray arr(JsonObject o, String k) {
        return o.has(k) && o.get(k).isJsonArray() ? o.getAsJsonArray(k) : new JsonArray();
    }
}
