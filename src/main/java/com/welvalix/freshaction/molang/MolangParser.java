/*
 * Turns Molang source into the node tree of Nodes. A tokenizer folds every name to lower case
 * (string literals keep theirs), then a recursive-descent parser builds one Program per source,
 * resolving query.* and math.* names through Queries and MolangMath once, at parse time. Results
 * are cached by source string until clearCache runs on a resource reload. A syntax error is logged
 * once per cached source and yields Expr.ZERO, so parse never throws and never returns null.
 */
package com.welvalix.freshaction.molang;

import com.welvalix.freshaction.FreshAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Molang parser. Precedence, high to low: primaries and calls; {@code ->}; prefix {@code ! -};
 * {@code * /}; {@code + -}; {@code < <= > >=}; {@code == !=}; {@code &&}; {@code ||};
 * {@code ? :} (right-associative); {@code ??}; {@code =} (right-associative); {@code return}.
 */
public final class MolangParser {
    /** Parsed trees by source string; failed sources map to Expr.ZERO so they warn only once. */
    private static final Map<String, Expr> CACHE = new ConcurrentHashMap<>();
    private static final List<String> OPS = List.of("->", "??", "==", "!=", "<=", ">=", "&&", "||",
            "+", "-", "*", "/", "<", ">", "=", "!", "?", ":", "(", ")", "{", "}", "[", "]", ",", ";");

    /** A token: kind 'n' number, 's' string, 'i' name (lower-cased), 'o' operator, 'e' end. */
    private record Tok(char kind, String text) {}

    private final List<Tok> toks = new ArrayList<>();
    private int pos;
    /** Set by a top-level ';', which makes the Program complex. */
    private boolean complex;

    /** The cached tree for src; a syntax error gives Expr.ZERO after one warning. */
    public static Expr parse(String src) {
        if (src == null) return Expr.ZERO;
        return CACHE.computeIfAbsent(src, MolangParser::compile);
    }

    /** Drops every cached tree, so reloaded data is parsed afresh. */
    public static void clearCache() {
        CACHE.clear();
    }

    private static Expr compile(String src) {
        try {
            MolangParser p = new MolangParser(src);
            Expr[] stmts = p.statements(false);
            return new Nodes.Program(stmts, p.complex);
        } catch (RuntimeException | StackOverflowError ex) {
            FreshAction.LOGGER.warn("Bad Molang expression \"{}\": {}", src, ex.getMessage());
            return Expr.ZERO;
        }
    }

    private static boolean digit(String s, int i) {
        return i < s.length() && s.charAt(i) >= '0' && s.charAt(i) <= '9';
    }

    private static boolean namePart(String s, int i) {
        return i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '_');
    }

    private MolangParser(String s) {
        int i = 0, n = s.length();
        while (i < n) {
            char c = s.charAt(i);
            int start = i;
            if (Character.isWhitespace(c)) {
                i++;
            } else if (digit(s, i) || c == '.' && digit(s, i + 1)) {
                // Digits, an optional fraction and exponent (2.5e2); a trailing f is dropped.
                while (digit(s, i)) i++;
                if (i < n && s.charAt(i) == '.') do i++; while (digit(s, i));
                if (i < n && (s.charAt(i) == 'e' || s.charAt(i) == 'E')) {
                    int j = i + 1;
                    if (j < n && (s.charAt(j) == '+' || s.charAt(j) == '-')) j++;
                    if (digit(s, j)) {
                        i = j;
                        while (digit(s, i)) i++;
                    }
                }
                toks.add(new Tok('n', s.substring(start, i)));
                if (i < n && (s.charAt(i) == 'f' || s.charAt(i) == 'F')) i++;
            } else if (c == '\'') {
                int end = s.indexOf('\'', i + 1);
                if (end < 0) throw new IllegalArgumentException("unterminated string");
                toks.add(new Tok('s', s.substring(i + 1, end)));
                i = end + 1;
            } else if (Character.isLetter(c) || c == '_') {
                // A name runs over dotted segments, so v.foo.x is one token.
                while (namePart(s, i) || i < n && s.charAt(i) == '.' && namePart(s, i + 1)) i++;
                toks.add(new Tok('i', s.substring(start, i).toLowerCase(Locale.ROOT)));
            } else {
                String two = s.substring(i, Math.min(n, i + 2));
                String op = two.length() == 2 && OPS.contains(two) ? two : String.valueOf(c);
                if (!OPS.contains(op)) throw new IllegalArgumentException("unexpected '" + c + "'");
                toks.add(new Tok('o', op));
                i += op.length();
            }
        }
        toks.add(new Tok('e', ""));
    }

    // ---- token helpers ---------------------------------------------------------

    private boolean at(String text) {
        Tok t = toks.get(pos);
        return t.kind != 's' && t.text.equals(text);
    }

    private boolean atEnd() {
        return toks.get(pos).kind == 'e';
    }

    private boolean eat(String text) {
        if (!at(text)) return false;
        pos++;
        return true;
    }

    private void expect(String text) {
        if (!eat(text)) throw unexpected("expected '" + text + "'");
    }

    private RuntimeException unexpected(String what) {
        return new IllegalArgumentException(what + (atEnd() ? " at end" : " at '" + toks.get(pos).text + "'"));
    }

    // ---- grammar ---------------------------------------------------------------

    /**
     * Statements separated by ';' up to the end of input or, in a block, up to and including the
     * closing '}'; empty statements are skipped.
     */
    private Expr[] statements(boolean block) {
        List<Expr> out = new ArrayList<>();
        while (block ? !eat("}") : !atEnd()) {
            if (eat(";")) { complex |= !block; continue; }
            out.add(expr());
            if (!at("}") && !atEnd()) { expect(";"); complex |= !block; }
        }
        return out.toArray(new Expr[0]);
    }

    private Expr expr() {
        if (eat("return")) return new Nodes.Return(at(";") || at("}") || atEnd() ? Expr.ZERO : assign());
        return assign();
    }

    private Expr assign() {
        Expr l = coalesce();
        if (!eat("=")) return l;
        if (!(l instanceof Nodes.Var v)) throw new IllegalArgumentException("left side of '=' is not a variable");
        return new Nodes.Assign(v, assign());
    }

    private Expr coalesce() {
        Expr l = ternary();
        return eat("??") ? new Nodes.Coalesce(l, coalesce()) : l;
    }

    private Expr ternary() {
        Expr c = or();
        if (!eat("?")) return c;
        Expr a = expr();
        return new Nodes.Ternary(c, a, eat(":") ? ternary() : null);
    }

    private Expr or() {
        Expr l = and();
        while (eat("||")) l = new Nodes.Or(l, and());
        return l;
    }

    private Expr and() {
        Expr l = equality();
        while (eat("&&")) l = new Nodes.And(l, equality());
        return l;
    }

    private Expr equality() {
        Expr l = compare();
        while (at("==") || at("!=")) {
            boolean negate = toks.get(pos++).text.equals("!=");
            l = new Nodes.Eq(l, compare(), negate);
        }
        return l;
    }

    private Expr compare() {
        for (Expr l = sum(); ; ) {
            if (eat("<")) l = new Nodes.Lt(l, sum());
            else if (eat("<=")) l = new Nodes.Le(l, sum());
            else if (eat(">")) l = new Nodes.Gt(l, sum());
            else if (eat(">=")) l = new Nodes.Ge(l, sum());
            else return l;
        }
    }

    private Expr sum() {
        for (Expr l = product(); ; ) {
            if (eat("+")) l = new Nodes.Add(l, product());
            else if (eat("-")) l = new Nodes.Sub(l, product());
            else return l;
        }
    }

    private Expr product() {
        for (Expr l = unary(); ; ) {
            if (eat("*")) l = new Nodes.Mul(l, unary());
            else if (eat("/")) l = new Nodes.Div(l, unary());
            else return l;
        }
    }

    private Expr unary() {
        if (eat("!")) return new Nodes.Not(unary());
        if (eat("-")) return new Nodes.Neg(unary());
        Expr l = primary();
        while (eat("->")) l = new Nodes.Arrow(l, primary());
        return l;
    }

    private Expr primary() {
        if (atEnd()) throw unexpected("expected a value");
        Tok t = toks.get(pos++);
        switch (t.kind) {
            case 'n': return new Nodes.Num(Double.parseDouble(t.text));
            case 's': return new Nodes.Str(t.text);
            case 'i': return name(t.text);
        }
        // Parentheses only group, so they add no node.
        if (t.text.equals("(")) {
            Expr x = expr();
            expect(")");
            return x;
        }
        if (t.text.equals("{")) return new Nodes.Block(statements(true));
        pos--;
        throw unexpected("expected a value");
    }

    private Expr name(String n) {
        switch (n) {
            case "true": return Expr.ONE;
            case "false": return Expr.ZERO;
            case "this": return new Nodes.This();
            case "break": return new Nodes.Break();
            case "continue": return new Nodes.Continue();
            case "loop": {
                expect("(");
                Expr count = expr();
                expect(",");
                Expr body = expr();
                expect(")");
                return new Nodes.Loop(count, body);
            }
        }
        int dot = n.indexOf('.');
        String rest = n.substring(dot + 1);
        switch (dot < 0 ? "" : n.substring(0, dot)) {
            // Var names use the two-letter prefix, and the slot id is the bare (flattened) name.
            case "v", "variable": return new Nodes.Var(Nodes.Scope.VAR, VarStore.id(rest), "v." + rest);
            case "t", "temp": return new Nodes.Var(Nodes.Scope.TEMP, VarStore.id(rest), "t." + rest);
            case "c", "context": return new Nodes.Var(Nodes.Scope.CONTEXT, VarStore.id(rest), "c." + rest);
            case "q", "query": {
                boolean call = at("(");
                return Queries.resolve(rest, call ? args() : new Expr[0], call);
            }
            case "math": return MolangMath.resolve(rest, at("(") ? args() : new Expr[0]);
            case "geometry", "texture", "material": return new Nodes.ResRef(n);
            case "array": {
                expect("[");
                Expr index = expr();
                expect("]");
                return new Nodes.ArrayIndex(n, index);
            }
        }
        throw new IllegalArgumentException("unknown name '" + n + "'");
    }

    private Expr[] args() {
        expect("(");
        List<Expr> out = new ArrayList<>();
        if (!eat(")")) {
            do out.add(expr()); while (eat(","));
            expect(")");
        }
        return out.toArray(new Expr[0]);
    }
}
