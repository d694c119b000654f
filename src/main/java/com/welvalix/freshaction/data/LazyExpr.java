/*
 * Wraps Molang source read from JSON so parsing happens only on the first eval or evalObj, after
 * which the parsed tree is reused. The of factories short-circuit constants: JSON numbers and
 * numeric strings become Nodes.Num, booleans become Expr.ONE or Expr.ZERO, and only the remaining
 * strings become a LazyExpr.
 */
package com.welvalix.freshaction.data;

import com.welvalix.freshaction.molang.Env;
import com.welvalix.freshaction.molang.Expr;
import com.welvalix.freshaction.molang.MolangParser;
import com.welvalix.freshaction.molang.Nodes;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

/** A Molang string compiled on first evaluation and cached. */
public final class LazyExpr implements Expr {
    private final String src;
    /**
     * Null until get first runs, then holds MolangParser's result for every later call.
     */
    private Expr compiled;

    private LazyExpr(String src) { this.src = src; }

    /** Null-safe: returns null when the json holds no expression. */
    public static Expr of(JsonElement el) {
        if (el == null || el.isJsonNull()) return null;
        if (el.isJsonPrimitive()) {
            JsonPrimitive p = el.getAsJsonPrimitive();
            if (p.isNumber()) return new Nodes.Num(p.getAsDouble());
            if (p.isBoolean()) return p.getAsBoolean() ? Expr.ONE : Expr.ZERO;
            // Strings stay lazy; numeric strings are detected without invoking the parser.
            return of(p.getAsString());
        }
        // Arrays and objects give null, so callers treat them as an absent expression.
        return null;
    }

    /** String entry point: numeric strings cost a parseDouble, anything else stays lazy. */
    public static Expr of(String s) {
        if (s == null) return null;
        String t = s.trim();
        // A blank or whitespace-only string reads as zero.
        if (t.isEmpty()) return Expr.ZERO;
        // The trimmed text is tested, so " 1.5 " becomes the constant 1.5, while a LazyExpr keeps
        // the untrimmed source.
        try { return new Nodes.Num(Double.parseDouble(t)); }
        catch (NumberFormatException ex) { return new LazyExpr(s); }
    }

    private Expr get() {
        Expr c = compiled;
        if (c == null) { c = MolangParser.parse(src); compiled = c; }
        return c;
    }

    @Override public double eval(Env env) { return get().eval(env); }
    @Override public Object evalObj(Env env) { return get().evalObj(env); }
    /**
     * Reports true for every lazy expression, whatever value its source would produce.
     */
    @Override public boolean isStringy() { return true; }
    @Override public String toString() { return src; }
}
