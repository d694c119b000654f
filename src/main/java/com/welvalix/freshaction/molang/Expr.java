/*
 * Compiled Molang expression evaluated against an Env; ZERO and ONE are shared constant nodes that
 * parsers use as defaults.
 */
package com.welvalix.freshaction.molang;

/** A compiled Molang expression. Numeric by default; strings are represented by {@link Expr#isStringy()} + {@link #evalObj}. */
public interface Expr {

    double eval(Env env);

    /** Object form. Default wraps the numeric result. */
    default Object evalObj(Env env) {
        return eval(env);
    }

    default boolean isStringy() {
        return false;
    }

    Expr ZERO = new Nodes.Num(0.0);
    Expr ONE = new Nodes.Num(1.0);
}
