/*
 * Checks that MolangParser turns source text into Expr trees and that those trees evaluate
 * correctly against an Env. The Env holds an EntityState whose vars store the v. variables. Tests
 * read results either as numbers through check or as objects through run, and some then inspect
 * the store or the Env's flags directly. JUnit creates a new instance for each test method, so
 * each test starts with a fresh Env. The parser's cache is reached statically, so parsed trees can
 * be shared across tests.
 */
package com.welvalix.freshaction.molang;

import com.welvalix.freshaction.data.AnimationDef;
import com.welvalix.freshaction.runtime.EntityState;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class MolangParserTest {
    private final Env env = new Env();

    MolangParserTest() {
        // v. reads and writes go through env.state.vars, so the Env needs a state before any test
        // evaluates.
        env.state = new EntityState(null);
    }

    /**
     * Uses evalObj rather than eval so that string and resource results come back as they are.
     */
    private Object run(String src) {
        return MolangParser.parse(src).evalObj(env);
    }

    private void check(double want, String... srcs) {
        // The failure message is the source text, which shows which of several sources failed.
        for (String s : srcs) assertEquals(want, MolangParser.parse(s).eval(env), 1e-9, s);
    }

    /** J5: expressions read from animation JSON evaluate against the Env. */
    @Test
    void animationJsonExpressionsEvaluate() {
        AnimationDef d = AnimationDef.parse("animation.test", JsonParser.parseString("""
                {"anim_time_update": "v.x = 2; return v.x * 3;",
                 "bones": {"head": {"rotation": ["math.sin(query.anim_time * 360) * 15", 0, 0]}}}
                """).getAsJsonObject());
        // At 0.25 the rotation channel gets sin(0.25 * 360) * 15 = sin(90) * 15 = 15, with the
        // angle in degrees.
        env.animTime = 0.25;
        double[] out = new double[3];
        d.bones[0].rotation.sample(env, 0, out);
        assertEquals(15, out[0], 1e-9);
        // The update script returns 2 * 3 = 6, and the next assertion shows that its assignment to
        // v.x persists in the state's store.
        assertEquals(6, d.animTimeUpdate.eval(env));
        assertEquals(2, env.state.vars.getNum(VarStore.id("x")));
    }

    @Test
    void precedenceAndAssociativity() {
        // For example, 56 / 4 / 2 gives 7 only when division groups to the left, and !0 + 6 gives
        // 7 only when ! binds before +.
        check(7, "1 + 2 * 3", "(1 + 2) * 3 - 2", "8 - 2 - (-1) + 0", "56 / 4 / 2", "!0 + 6", "-(1 - 2) * 7");
        // The three-part conditional groups to the right, 1 ? 1 : (0 ? 3 : 4) = 1. The ?? operator
        // binds looser than ?:, so v.one ?? (0 ? 3 : 4) gives 1 rather than 3.
        check(1, "1 < 2 == 1", "1 || 1 && 0", "1 ? 1 : 0 ? 3 : 4", "v.one = 1; return v.one ?? 0 ? 3 : 4;");
        // Assignment groups to the right, so both variables get 2.
        check(4, "v.a = v.b = 2; return v.a + v.b;");
        // A two-part conditional whose condition is false yields 0.
        check(0, "0 ? 5");
        check(3, "1 ? v.t = 3; return v.t;");
        // -> binds tighter than prefix minus, and leaves the caller's state in place.
        EntityState other = new EntityState(null);
        other.vars.setNum(VarStore.id("hp"), 5);
        env.state.vars.setObj(VarStore.id("other"), other);
        env.state.vars.setNum(VarStore.id("hp"), 1);
        // The arrow reads the other state's hp of 5, which is negated, and the trailing v.hp reads
        // the caller's 1: -5 + 1 = -4.
        check(-4, "-v.other->v.hp + v.hp");
    }

    @Test
    void aliasesSharedIdsAndCaseFolding() {
        // V., v. and variable. share one store and names fold case, so both reads see 3.
        check(6, "V.Foo = 3; return variable.FOO + v.foo;");
        check(3, "t.a = 1; c.b = 2; return Temp.a + context.B;");
        // A member path is stored under the dotted key "vec.x", as the next assertion shows.
        check(5, "v.vec.X = 5; return v.vec.x;");
        assertEquals(5, env.state.vars.getNum(VarStore.id("vec.x")));
        // A vector lands in the component slots that member paths read.
        env.context.setObj(VarStore.id("vec3"), new double[] {1, 2, 3});
        // Copying the three-element array fills p's x, y and z slots, so p.y reads 2.
        check(2, "v.p = c.vec3; return v.p.y;");
        env.state.vars.setNum(VarStore.id("is_first_person"), 1);
        env.context.setObj(VarStore.id("item_slot"), "main_hand");
        env.animTime = 2;
        // 1 * 1 + 2 = 3, with namespaces, function names and variable names all matched regardless
        // of case.
        check(3, "Math.Abs(-1) * V.Is_First_Person + Query.Anim_Time");
        assertEquals("main_hand", run("C.Item_Slot"));
        assertEquals("MixedCase", run("'MixedCase'"));
        // 250 + 1.5 - 1.5; the exponent form and the f suffix are both accepted.
        assertEquals(250.0, run("2.5E2 + 1.5f - 1.5"));
    }

    @Test
    void resourceAndArrayReferences() {
        // Resource references evaluate to their own name, lower-cased.
        assertEquals("geometry.default", run("Geometry.Default"));
        assertEquals("texture.skin_1", run("texture.Skin_1"));
        env.arrays = Map.of("array.skins", List.of(new Nodes.Str("a"), new Nodes.Str("b"), new Nodes.Str("c")));
        assertEquals("b", run("Array.Skins[1]"));
        // Neither an out-of-range index nor a fractional one fails. Here 5.7 gives the last of the
        // three elements and -0.5 gives the first.
        assertEquals("c", run("array.skins[5.7]"));
        assertEquals("a", run("array.skins[-0.5]"));
        env.thisValue = 21;
        check(42, "this * 2");
    }

    @Test
    void coalesceFallsBackOnlyForUndefinedVariables() {
        // Only a variable that was never set triggers the fallback, and the fallbacks chain from
        // left to right.
        check(7, "v.u ?? 7", "(t.u) ?? 7", "v.u ?? t.u ?? 7");
        env.animTime = 0;
        // A variable set to 0 and a query returning 0 both count as defined.
        check(0, "v.z = 0; return v.z ?? 7;", "q.anim_time ?? 7");
    }

    @Test
    void loopsWithBreakContinueAndReturn() {
        check(4, "loop(10, {v.i = (v.i ?? 0) + 1; v.i >= 4 ? break;}); return v.i;");
        // Once v.n passes 2, continue skips the copy to v.m, so v.m stays at 2.
        check(2, "v.n = 0; loop(5, {v.n = v.n + 1; v.n > 2 ? continue; v.m = v.n;}); return v.m;");
        // A return inside the loop body ends the whole program.
        check(9, "loop(5, {return 9;}); return 1;");
        // The inner break leaves only the inner loop, so the outer loop still runs twice.
        check(2, "loop(2, {loop(5, {break;}); v.o = (v.o ?? 0) + 1;}); return v.o;");
        // Loop bounds: truncated, negatives run zero times, capped at 1024.
        check(3, "loop(3.9, {v.k = (v.k ?? 0) + 1;}); return v.k;");
        // The body never runs, so v.q stays undefined and the fallback gives 5.
        check(5, "loop(-1, {v.q = 1;}); return v.q ?? 5;");
        check(1024, "loop(5000, {v.c = (v.c ?? 0) + 1;}); return v.c;");
    }

    @Test
    void statementsAndSyntaxErrors() {
        // A program that returns nothing evaluates to 0, even when it ends with a bare expression.
        check(0, "1;", ";5", "return;", "", "v.s = 1; 5");
        check(2, ";;return 2;;", "{return 2;}", "1 ? {v.w = 2; return v.w;}");
        // Each malformed source yields the shared Expr.ZERO instance instead of throwing.
        for (String bad : new String[] {"1 +", "(1", "foo", "1 = 2", "'abc", "1 # 2", "array.x", "v.x = 1 v.y = 2", "{1;"})
            assertSame(Expr.ZERO, assertDoesNotThrow(() -> MolangParser.parse(bad)), bad);
    }

    @Test
    void cacheUntilClearCache() {
        Expr first = MolangParser.parse("v.cached + 1");
        // The cache is keyed by source text, so the same string returns the same tree.
        assertSame(first, MolangParser.parse("v.cached + 1"));
        MolangParser.clearCache();
        assertNotSame(first, MolangParser.parse("v.cached + 1"));
    }

    @Test
    void evaluatorRules() {
        // Division by zero and non-finite assignments give 0.
        check(0, "1 / 0", "v.inf = math.pow(0, -1); return v.inf;");
        // Eq compares strings ignoring case, never a string with a number.
        check(1, "'Abc' == 'aBC'", "'a' != 'b'", "v.s = 'Main'; return v.s == 'main';");
        // A string compared with a number is unequal even when the text spells that number.
        check(0, "'1' == 1");
        // A nested program (an array element) neither ends the outer one nor leaks its flags.
        env.arrays = Map.of("array.vals", List.of(MolangParser.parse("return 5;")));
        // The element's return 5 sets v.r, and the outer program still goes on to return 6.
        check(6, "v.r = array.vals[0]; return v.r + 1;");
        env.ret = true;
        env.retVal = "outer";
        // The caller's return flag and value, preset here, survive a nested evaluation that itself
        // returns.
        check(2, "v.a = 1; return 2;");
        assertTrue(env.ret);
        assertEquals("outer", env.retVal);
    }
}
