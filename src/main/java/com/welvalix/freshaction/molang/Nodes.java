/*
 * Evaluates parsed Molang expressions as a tree of small node objects. Each node computes a double
 * through eval and, where it can yield strings or other objects, an Object through evalObj;
 * isStringy tells parent nodes which path to use. All nodes share one mutable Env: variable nodes
 * read and write VarStore slots chosen by scope, and statements signal return, break and continue
 * by setting the ret, brk and cont flags instead of throwing. Block stops on any raised flag and
 * leaves it for an enclosing Loop or Program to handle, Program saves and restores the flags
 * around each run, and Arrow temporarily swaps the entity state. Division by zero, missing arrays,
 * non-entity arrow sources and non-finite assigned doubles all yield zero rather than failing.
 */
package com.welvalix.freshaction.molang;

import com.welvalix.freshaction.runtime.EntityState;

import java.util.List;

/**
 * Native AST node types for the Molang interpreter.
 *
 * <p>Every node implements {@link Expr} with:
 * <ul>
 *   <li>{@link Expr#eval(Env)}    — numeric value</li>
 *   <li>{@link Expr#evalObj(Env)} — polymorphic value</li>
 *   <li>{@link Expr#isStringy()}  — true if the node may return a non-numeric value</li>
 * </ul>
 */
public final class Nodes {

    private Nodes() {}

    /**
     * Truthiness used by the logic and ternary nodes: a Double is true when non-zero (so NaN
     * counts as true), a String when non-empty, and any other object when non-null.
     */
    static boolean truthy(Object o) {
        if (o instanceof Double d) return d != 0.0;
        return o instanceof String s ? !s.isEmpty() : o != null;
    }

    /**
     * Converts an evalObj result to a number; strings and other non-Double objects become 0.0, so
     * the numeric eval of a stringy node never throws.
     */
    static double num(Object o) {
        return o instanceof Double d ? d : 0.0;
    }

    // ---- literals & variables -------------------------------------------------

    /** Numeric literal. */
    public record Num(double v) implements Expr {
        public double eval(Env e) { return v; }
    }

    /** String literal. */
    public record Str(String v) implements Expr {
        /**
         * Strings have no numeric value, so numeric contexts see 0 while evalObj returns the text.
         */
        public double eval(Env e)    { return 0; }
        public Object evalObj(Env e) { return v; }
        public boolean isStringy()   { return true; }
    }

    /**
     * Selects which VarStore a Var reads: the entity state's vars, the per-evaluation temps or the
     * context store on the Env.
     */
    public enum Scope { VAR, TEMP, CONTEXT }

    /** A directly-resolved variable / temp / context slot. */
    public record Var(Scope scope, int id, String name) implements Expr {
        VarStore store(Env e) {
            return switch (scope) {
                case VAR -> e.state.vars;
                case TEMP -> e.temps;
                case CONTEXT -> e.context;
            };
        }
        public double eval(Env e)    { return store(e).getNum(id); }
        public Object evalObj(Env e) { return store(e).getObj(id); }
        /**
         * Always stringy because any slot may hold a non-numeric object at runtime, which routes
         * comparisons against a variable through the evalObj path.
         */
        public boolean isStringy()   { return true; }
        public boolean defined(Env e) { return store(e).isDefined(id); }
    }

    /** Resource reference that evaluates to its full name. */
    public record ResRef(String full) implements Expr {
        public double eval(Env e)    { return 0; }
        public Object evalObj(Env e) { return full; }
        public boolean isStringy()   { return true; }
    }

    /** Array component access {@code v.arr[i]}; the index is clamped to the array bounds. */
    public record ArrayIndex(String name, Expr index) implements Expr {
        public double eval(Env e)    { return num(evalObj(e)); }
        public Object evalObj(Env e) {
            // A missing arrays map or an unknown or empty array yields 0.0 rather than an error.
            if (e.arrays == null) return 0.0;
            List<Expr> elements = e.arrays.get(name);
            if (elements == null || elements.isEmpty()) return 0.0;
            // Floors the index and then clamps it instead of failing: with three elements, 5.7
            // floors to 5 and clamps to 2, while -0.5 floors to -1 and clamps to 0.
            int i = (int) Math.floor(index.eval(e));
            if (i < 0) i = 0;
            if (i >= elements.size()) i = elements.size() - 1;
            return elements.get(i).evalObj(e);
        }
        public boolean isStringy()   { return true; }
    }

    /** {@code a ?? b} — uses {@code b} only when {@code a} is an undefined variable. */
    public record Coalesce(Expr a, Expr b) implements Expr {
        /**
         * Only a Var that was never written falls back to b; any other node always uses a, even
         * one that yields 0.0 for missing data.
         */
        boolean useA(Env e) { return !(a instanceof Var v) || v.defined(e); }
        public double eval(Env e)    { return useA(e) ? a.eval(e) : b.eval(e); }
        public Object evalObj(Env e) { return useA(e) ? a.evalObj(e) : b.evalObj(e); }
        public boolean isStringy()   { return a.isStringy() || b.isStringy(); }
    }

    public static final class This implements Expr {
        public double eval(Env e) { return e.thisValue; }
    }

    // ---- arithmetic -----------------------------------------------------------

    public record Add(Expr a, Expr b) implements Expr {
        public double eval(Env e) { return a.eval(e) + b.eval(e); }
    }

    public record Sub(Expr a, Expr b) implements Expr {
        public double eval(Env e) { return a.eval(e) - b.eval(e); }
    }

    public record Mul(Expr a, Expr b) implements Expr {
        public double eval(Env e) { return a.eval(e) * b.eval(e); }
    }

    public record Div(Expr a, Expr b) implements Expr {
        public double eval(Env e) {
            // Division by zero returns 0 instead of Infinity or NaN; b is evaluated first, and a
            // is skipped entirely in that case.
            double d = b.eval(e);
            return d == 0 ? 0 : a.eval(e) / d;
        }
    }

    public record Neg(Expr a) implements Expr {
        public double eval(Env e) { return -a.eval(e); }
    }

    // ---- comparison & logic ---------------------------------------------------

    public record Lt(Expr a, Expr b) implements Expr {
        public double eval(Env e) { return a.eval(e) < b.eval(e) ? 1 : 0; }
    }

    public record Le(Expr a, Expr b) implements Expr {
        public double eval(Env e) { return a.eval(e) <= b.eval(e) ? 1 : 0; }
    }

    public record Gt(Expr a, Expr b) implements Expr {
        public double eval(Env e) { return a.eval(e) > b.eval(e) ? 1 : 0; }
    }

    public record Ge(Expr a, Expr b) implements Expr {
        public double eval(Env e) { return a.eval(e) >= b.eval(e) ? 1 : 0; }
    }

    public record Eq(Expr a, Expr b, boolean negate) implements Expr {
        public double eval(Env e) {
            boolean r;
            // If either side may be non-numeric, both are compared as objects: two Doubles within
            // 1e-9 match, two Strings match ignoring case ("Abc" equals "abc"), and a mixed pair
            // such as "1" against 1.0 never matches.
            if (a.isStringy() || b.isStringy()) {
                Object x = a.evalObj(e), y = b.evalObj(e);
                if (x instanceof Double dx && y instanceof Double dy)
                    r = Math.abs(dx - dy) < 1e-9;
                else
                    r = x instanceof String sx && y instanceof String sy
                        && sx.equalsIgnoreCase(sy);
            } else {
                r = Math.abs(a.eval(e) - b.eval(e)) < 1e-9;
            }
            // XOR with negate turns the same test into inequality, so a match with negate set
            // gives 0.
            return (r != negate) ? 1 : 0;
        }
    }

    public record And(Expr a, Expr b) implements Expr {
        public double eval(Env e) {
            // Short-circuits, so b is not evaluated when a is falsy.
            return truthy(a.evalObj(e)) && truthy(b.evalObj(e)) ? 1 : 0;
        }
    }

    public record Or(Expr a, Expr b) implements Expr {
        public double eval(Env e) {
            return truthy(a.evalObj(e)) || truthy(b.evalObj(e)) ? 1 : 0;
        }
    }

    public record Not(Expr a) implements Expr {
        public double eval(Env e) {
            // Stringy operands go through truthy, so an empty string negates to 1; numeric
            // operands are compared against zero directly.
            return a.isStringy()
                    ? (truthy(a.evalObj(e)) ? 0 : 1)
                    : (a.eval(e) != 0 ? 0 : 1);
        }
    }

    // ---- control flow ---------------------------------------------------------

    public record Ternary(Expr c, Expr a, Expr b) implements Expr {
        public double eval(Env e) {
            // A missing else branch yields 0.
            return truthy(c.evalObj(e)) ? a.eval(e) : (b == null ? 0 : b.eval(e));
        }
        public Object evalObj(Env e) {
            return truthy(c.evalObj(e)) ? a.evalObj(e) : (b == null ? 0.0 : b.evalObj(e));
        }
        public boolean isStringy()   { return a.isStringy() || (b != null && b.isStringy()); }
    }

    public record Block(Expr[] stmts) implements Expr {
        public double eval(Env e) {
            for (Expr s : stmts) {
                s.evalObj(e);
                // Stops at the first statement that raises a control flag and leaves the flag set,
                // so an enclosing Loop or Program can act on it.
                if (e.ret || e.brk || e.cont) break;
            }
            return 0;
        }
    }

    public record Assign(Var target, Expr value, int ix, int iy, int iz) implements Expr {
        /**
         * Interns slot ids for the x, y and z components when the node is built, using the target
         * name with its first two characters dropped, so vector stores need no lookup at runtime.
         */
        public Assign(Var target, Expr value) {
            this(target, value,
                VarStore.id(target.name.substring(2) + ".x"),
                VarStore.id(target.name.substring(2) + ".y"),
                VarStore.id(target.name.substring(2) + ".z"));
        }

        void store(Env e, Object v) {
            VarStore st = target.store(e);
            // A vector writes each component to its own slot and also stores its x value in the
            // target slot, so reading the target alone gives x.
            if (v instanceof double[] vec) {
                st.setNum(ix, vec[0]);
                st.setNum(iy, vec[1]);
                st.setNum(iz, vec[2]);
                st.setNum(target.id, vec[0]);
            } else {
                // NaN and infinities are stored as 0.0 so they cannot spread through later reads.
                if (v instanceof Double d && !Double.isFinite(d)) v = 0.0;
                st.setObj(target.id, v);
            }
        }

        public double eval(Env e) {
            Object v = value.evalObj(e);
            store(e, v);
            // Returns the numeric form of the value; a vector gives 0.0 here because it is not a
            // Double.
            return num(v);
        }

        public Object evalObj(Env e) {
            Object v = value.evalObj(e);
            store(e, v);
            return v;
        }
    }

    public record Program(Expr[] stmts, boolean complex) implements Expr {
        public double eval(Env e) { return num(evalObj(e)); }

        public Object evalObj(Env e) {
            // Saves the caller's flags and return value and clears them, so a flag raised outside
            // does not stop this program and one raised here does not leak out; the finally
            // restores them even on an exception.
            boolean oRet = e.ret, oBrk = e.brk, oCont = e.cont;
            Object oVal = e.retVal;
            e.ret = false; e.brk = false; e.cont = false;
            Object result;
            try {
                // Complex programs run their statements in order and yield 0.0 unless a Return
                // raises ret, whose value becomes the result; a break or continue at top level
                // just ends the run.
                if (complex) {
                    result = 0.0;
                    for (Expr s : stmts) {
                        s.evalObj(e);
                        if (e.ret) { result = e.retVal; break; }
                        if (e.brk || e.cont) break;
                    }
                } else {
                    // Simple programs evaluate only their single expression but still honour a
                    // Return inside it.
                    result = stmts.length == 0 ? 0.0 : stmts[0].evalObj(e);
                    if (e.ret) result = e.retVal;
                }
            } finally {
                e.ret = oRet; e.brk = oBrk; e.cont = oCont; e.retVal = oVal;
            }
            return result;
        }

        public boolean isStringy()   { return true; }
    }

    public record Return(Expr v) implements Expr {
        public double eval(Env e) {
            // Records the value and raises ret; enclosing Block, Loop and Program nodes check the
            // flag after each statement.
            e.retVal = v.evalObj(e);
            e.ret = true;
            return 0;
        }
    }

    public static final class Break implements Expr {
        /**
         * Only raises the flag; Loop clears it when it exits, so a break ends only the innermost
         * loop.
         */
        public double eval(Env e) { e.brk = true; return 0; }
    }

    public static final class Continue implements Expr {
        public double eval(Env e) { e.cont = true; return 0; }
    }

    public record Loop(Expr count, Expr body) implements Expr {
        public double eval(Env e) {
            // Clamps the count to 0..1024 and truncates it: 3.9 runs three times, negatives run
            // zero times, and NaN also casts to 0.
            int n = (int) Math.min(1024, Math.max(0, count.eval(e)));
            for (int i = 0; i < n; i++) {
                body.evalObj(e);
                // A return stays raised so it propagates past the loop.
                if (e.ret) break;
                if (e.brk) { e.brk = false; break; }
                // Block has already cut the body short on continue; clearing the flag here lets
                // the next iteration run.
                e.cont = false;
            }
            return 0;
        }
    }

    /** Object-returning function call. */
    public record ObjCall(ObjFn fn, Expr[] args) implements Expr {
        /**
         * Numeric use of an object call converts through num, so non-Double results read as 0.
         */
        public double eval(Env e)    { return num(fn.call(e, args)); }
        public Object evalObj(Env e) { return fn.call(e, args); }
        public boolean isStringy()   { return true; }
    }

    /** Numeric function call. */
    public record Call(NumFn fn, Expr[] args) implements Expr {
        public double eval(Env e) { return fn.call(e, args); }
    }

    /** {@code a->b} — evaluates {@code b} against the entity state {@code a} yields. */
    public record Arrow(Expr a, Expr b) implements Expr {
        public double eval(Env e) { return num(evalObj(e)); }
        public Object evalObj(Env e) {
            Object source = a.evalObj(e);
            // Anything other than an EntityState on the left yields 0.0 without evaluating b.
            if (!(source instanceof EntityState remote)) return 0.0;
            EntityState saved = e.state;
            boolean savedAttached = e.attached;
            e.state = remote;
            // Points the Env at the remote entity, marked unattached, for b only; the finally
            // restores both fields even if b throws.
            e.attached = false;
            try {
                return b.evalObj(e);
            } finally {
                e.state = saved;
                e.attached = savedAttached;
            }
        }
        public boolean isStringy() { return true; }
    }

    // ---- functional interfaces ---------------------------------------------------

    @FunctionalInterface
    public interface ObjFn { Object call(Env e, Expr[] args); }

    @FunctionalInterface
    public interface NumFn { double call(Env e, Expr[] args); }
}
