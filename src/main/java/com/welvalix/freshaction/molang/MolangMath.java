/*
 * Maps a math.* function name to an expression node. resolve picks a lambda over the Env and the
 * argument nodes, wraps it in Nodes.Call, and falls back to the easing table, returning ZERO for
 * names neither table knows. Every argument is read through arg, so a missing argument evaluates
 * to 0 instead of failing. Many functions guard their domains and return 0 or a clamped input
 * instead of NaN or infinity.
 */
package com.welvalix.freshaction.molang;

import java.util.concurrent.ThreadLocalRandom;
import java.util.function.DoubleUnaryOperator;

/**
 * Molang math library. Trig functions work in degrees; easing functions take {@code (start, end, t)}.
 */
public final class MolangMath {

    private static final double D2R = Math.PI / 180.0;
    private static final double R2D = 180.0 / Math.PI;

    private MolangMath() {
    }

    /**
     * Yields 0 when fewer arguments were given, so math.pow(2) computes 2^0 = 1.
     */
    private static double arg(Env e, Expr[] x, int i) {
        return i < x.length ? x[i].eval(e) : 0.0;
    }

    /** Resolves {@code math.*} to a call node; unknown → 0. */
    public static Expr resolve(String name, Expr[] args) {
        Nodes.NumFn fn = switch (name) {
            case "pi" -> (e, x) -> Math.PI;
            case "sin" -> (e, x) -> Math.sin(arg(e, x, 0) * D2R);
            case "cos" -> (e, x) -> Math.cos(arg(e, x, 0) * D2R);
            case "tan" -> (e, x) -> Math.tan(arg(e, x, 0) * D2R);
            // Clamping to [-1, 1] makes out-of-range input give the end angle instead of NaN.
            case "asin" -> (e, x) -> Math.asin(Math.max(-1, Math.min(1, arg(e, x, 0)))) * R2D;
            case "acos" -> (e, x) -> Math.acos(Math.max(-1, Math.min(1, arg(e, x, 0)))) * R2D;
            case "atan" -> (e, x) -> Math.atan(arg(e, x, 0)) * R2D;
            case "atan2" -> (e, x) -> Math.atan2(arg(e, x, 0), arg(e, x, 1)) * R2D;
            case "abs" -> (e, x) -> Math.abs(arg(e, x, 0));
            // Zero counts as positive, so sign(0) is 1.
            case "sign" -> (e, x) -> arg(e, x, 0) >= 0 ? 1.0 : -1.0;
            case "copy_sign" -> (e, x) -> Math.copySign(arg(e, x, 0), arg(e, x, 1));
            case "ceil" -> (e, x) -> Math.ceil(arg(e, x, 0));
            case "floor" -> (e, x) -> Math.floor(arg(e, x, 0));
            // Math.round rounds halves up: round(2.5) is 3 and round(-2.5) is -2.
            case "round" -> (e, x) -> Math.round(arg(e, x, 0));
            // The long cast drops the fraction toward zero: trunc(-2.7) is -2.
            case "trunc" -> (e, x) -> (long) arg(e, x, 0);
            case "sqrt" -> (e, x) -> Math.sqrt(Math.max(0, arg(e, x, 0)));
            // The exponent is capped at 700, below the point near 709.8 where Math.exp overflows
            // to infinity.
            case "exp" -> (e, x) -> Math.exp(Math.min(700, arg(e, x, 0)));
            case "ln" -> (e, x) -> {
                double v = arg(e, x, 0);
                // Non-positive input returns 0 instead of -infinity or NaN.
                return v <= 0 ? 0.0 : Math.log(v);
            };
            case "pow" -> (e, x) -> {
                double r = Math.pow(arg(e, x, 0), arg(e, x, 1));
                // NaN results such as pow(-8, 0.5) become 0, while infinities pass through.
                return Double.isNaN(r) ? 0.0 : r;
            };
            case "mod" -> (e, x) -> {
                double d = arg(e, x, 1);
                // A divisor of 0 returns 0; otherwise Java's % keeps the dividend's sign, so
                // mod(-7, 3) is -1.
                return d == 0 ? 0.0 : arg(e, x, 0) % d;
            };
            case "min" -> (e, x) -> Math.min(arg(e, x, 0), arg(e, x, 1));
            case "max" -> (e, x) -> Math.max(arg(e, x, 0), arg(e, x, 1));
            // Arguments are (value, min, max); when min exceeds max the result is min.
            case "clamp" -> (e, x) -> Math.max(arg(e, x, 1), Math.min(arg(e, x, 2), arg(e, x, 0)));
            case "lerp" -> (e, x) -> {
                double s = arg(e, x, 0);
                return s + (arg(e, x, 1) - s) * arg(e, x, 2);
            };
            case "inverse_lerp" -> (e, x) -> {
                double s = arg(e, x, 0), t = arg(e, x, 1);
                // Equal endpoints return 0 instead of dividing by zero; inverse_lerp(0, 10, 2.5)
                // is 0.25.
                return t == s ? 0.0 : (arg(e, x, 2) - s) / (t - s);
            };
            case "lerprotate" -> (e, x) -> {
                double s = arg(e, x, 0), t = arg(e, x, 1), f = arg(e, x, 2);
                // Follows the shorter arc: from 350 to 10, wrap(-340) is 20, so f = 0.5 gives 360
                // instead of 180.
                return s + wrap(t - s) * f;
            };
            case "min_angle" -> (e, x) -> wrap(arg(e, x, 0));
            case "hermite_blend" -> (e, x) -> {
                double t = arg(e, x, 0);
                // Uses t as given, without clamping; t = 0.5 gives 0.5 and t = 0.25 gives 0.15625.
                return 3 * t * t - 2 * t * t * t;
            };
            case "random" -> (e, x) -> {
                double lo = arg(e, x, 0), hi = arg(e, x, 1);
                return lo + ThreadLocalRandom.current().nextDouble() * (hi - lo);
            };
            case "random_integer" -> (e, x) -> {
                int lo = (int) Math.round(arg(e, x, 0)), hi = (int) Math.round(arg(e, x, 1));
                // Both bounds are rounded and inclusive; when hi is not above lo the result is lo,
                // so random_integer(5, 5) is 5.
                return hi <= lo ? lo : ThreadLocalRandom.current().nextInt(lo, hi + 1);
            };
            case "die_roll" -> (e, x) -> {
                // Sums n uniform draws from [lo, hi); n is truncated, and n <= 0 gives 0.
                int n = (int) arg(e, x, 0);
                double lo = arg(e, x, 1), hi = arg(e, x, 2), s = 0;
                for (int i = 0; i < n; i++) s += lo + ThreadLocalRandom.current().nextDouble() * (hi - lo);
                return s;
            };
            case "die_roll_integer" -> (e, x) -> {
                // Arguments are truncated rather than rounded, and each draw is inclusive, so
                // die_roll_integer(2, 1, 6) returns a value from 2 to 12.
                int n = (int) arg(e, x, 0), lo = (int) arg(e, x, 1), hi = (int) arg(e, x, 2);
                double s = 0;
                for (int i = 0; i < n; i++) s += hi <= lo ? lo : ThreadLocalRandom.current().nextInt(lo, hi + 1);
                return s;
            };
            default -> easing(name);
        };
        // unknown names evaluate to 0; pi folds to a constant.
        if (fn == null) return Expr.ZERO;
        // pi ignores its arguments and becomes a Num node; other functions keep their argument
        // nodes and evaluate them each time the lambda runs.
        return name.equals("pi") ? new Nodes.Num(Math.PI) : new Nodes.Call(fn, args);
    }

    /**
     * Reduces an angle to [-180, 180): 190 becomes -170, -190 becomes 170, and 540 becomes -180
     * because 540 % 360 is 180.
     */
    static double wrap(double deg) {
        deg %= 360.0;
        if (deg >= 180.0) deg -= 360.0;
        if (deg < -180.0) deg += 360.0;
        return deg;
    }

    /**
     * Picks a curve from t to progress, then wraps it so that each easing takes (start, end, t)
     * and returns start + (end - start) * curve(t); ease_in_quad(0, 10, 0.5) gives 2.5.
     */
    private static Nodes.NumFn easing(String name) {
        DoubleUnaryOperator f = switch (name) {
            case "ease_in_sine" -> t -> 1 - Math.cos(t * Math.PI / 2);
            case "ease_out_sine" -> t -> Math.sin(t * Math.PI / 2);
            case "ease_in_out_sine" -> t -> -(Math.cos(Math.PI * t) - 1) / 2;
            case "ease_in_quad" -> t -> t * t;
            case "ease_out_quad" -> t -> 1 - (1 - t) * (1 - t);
            case "ease_in_out_quad" -> t -> t < 0.5 ? 2 * t * t : 1 - Math.pow(-2 * t + 2, 2) / 2;
            case "ease_in_cubic" -> t -> t * t * t;
            case "ease_out_cubic" -> t -> 1 - Math.pow(1 - t, 3);
            case "ease_in_out_cubic" -> t -> t < 0.5 ? 4 * t * t * t : 1 - Math.pow(-2 * t + 2, 3) / 2;
            case "ease_in_quart" -> t -> t * t * t * t;
            case "ease_out_quart" -> t -> 1 - Math.pow(1 - t, 4);
            case "ease_in_out_quart" -> t -> t < 0.5 ? 8 * Math.pow(t, 4) : 1 - Math.pow(-2 * t + 2, 4) / 2;
            case "ease_in_quint" -> t -> Math.pow(t, 5);
            case "ease_out_quint" -> t -> 1 - Math.pow(1 - t, 5);
            case "ease_in_out_quint" -> t -> t < 0.5 ? 16 * Math.pow(t, 5) : 1 - Math.pow(-2 * t + 2, 5) / 2;
            case "ease_in_expo" -> t -> t == 0 ? 0 : Math.pow(2, 10 * t - 10);
            case "ease_out_expo" -> t -> t == 1 ? 1 : 1 - Math.pow(2, -10 * t);
            case "ease_in_out_expo" -> t -> t == 0 ? 0 : t == 1 ? 1 : t < 0.5
                    ? Math.pow(2, 20 * t - 10) / 2 : (2 - Math.pow(2, -20 * t + 10)) / 2;
            // Square-root arguments are floored at 0, so t outside [0, 1] gives a finite value
            // instead of NaN.
            case "ease_in_circ" -> t -> 1 - Math.sqrt(Math.max(0, 1 - t * t));
            case "ease_out_circ" -> t -> Math.sqrt(Math.max(0, 1 - (t - 1) * (t - 1)));
            case "ease_in_out_circ" -> t -> t < 0.5
                    ? (1 - Math.sqrt(Math.max(0, 1 - 4 * t * t))) / 2
                    : (Math.sqrt(Math.max(0, 1 - Math.pow(-2 * t + 2, 2))) + 1) / 2;
            case "ease_in_back" -> t -> 2.70158 * t * t * t - 1.70158 * t * t;
            case "ease_out_back" -> t -> 1 + 2.70158 * Math.pow(t - 1, 3) + 1.70158 * Math.pow(t - 1, 2);
            case "ease_in_out_back" -> t -> {
                double c2 = 2.5949095;
                return t < 0.5 ? Math.pow(2 * t, 2) * ((c2 + 1) * 2 * t - c2) / 2
                        : (Math.pow(2 * t - 2, 2) * ((c2 + 1) * (t * 2 - 2) + c2) + 2) / 2;
            };
            case "ease_in_elastic" -> t -> t == 0 ? 0 : t == 1 ? 1
                    : -Math.pow(2, 10 * t - 10) * Math.sin((t * 10 - 10.75) * 2.0943951023931953);
            case "ease_out_elastic" -> t -> t == 0 ? 0 : t == 1 ? 1
                    : Math.pow(2, -10 * t) * Math.sin((t * 10 - 0.75) * 2.0943951023931953) + 1;
            case "ease_in_out_elastic" -> t -> {
                double c5 = 1.3962634015954636;
                return t == 0 ? 0 : t == 1 ? 1 : t < 0.5
                        ? -(Math.pow(2, 20 * t - 10) * Math.sin((20 * t - 11.125) * c5)) / 2
                        : Math.pow(2, -20 * t + 10) * Math.sin((20 * t - 11.125) * c5) / 2 + 1;
            };
            case "ease_out_bounce" -> MolangMath::bounceOut;
            // The in and in-out bounce variants are built from bounceOut by mirroring t and the
            // output.
            case "ease_in_bounce" -> t -> 1 - bounceOut(1 - t);
            case "ease_in_out_bounce" -> t -> t < 0.5 ? (1 - bounceOut(1 - 2 * t)) / 2 : (1 + bounceOut(2 * t - 1)) / 2;
            default -> null;
        };
        if (f == null) {
            return null; // unknown name; resolve() turns it into ZERO
        }
        return (e, x) -> {
            double s = arg(e, x, 0), en = arg(e, x, 1), t = arg(e, x, 2);
            return s + (en - s) * f.applyAsDouble(t);
        };
    }

    /**
     * Piecewise parabolas over four intervals of t, where each branch shifts t to the centre of
     * its interval. The compound assignment runs before the second t is read, so each branch
     * squares the shifted value; the last branch also covers every larger t.
     */
    private static double bounceOut(double t) {
        double n1 = 7.5625, d1 = 2.75;
        if (t < 1 / d1) return n1 * t * t;
        if (t < 2 / d1) return n1 * (t -= 1.5 / d1) * t + 0.75;
        if (t < 2.5 / d1) return n1 * (t -= 2.25 / d1) * t + 0.9375;
        return n1 * (t -= 2.625 / d1) * t + 0.984375;
    }
}
