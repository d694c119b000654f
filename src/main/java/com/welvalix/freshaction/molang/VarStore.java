/*
 * Gives each variable name a process-wide integer slot and keeps per-instance values in parallel
 * arrays indexed by that slot. Callers resolve a name once with id, then read and write by slot.
 * Slot numbers are shared by every store, while each store has its own arrays. A non-null obj
 * entry marks a slot holding a non-number.
 */
package com.welvalix.freshaction.molang;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Variable storage indexed by integer slot instead of by name.
 *
 * <p>Every variable name is given a stable integer slot the first time it is seen. Slots are shared
 * globally, so get and set are array indexing rather than hashing.
 *
 * <p>Numbers live in a primitive double[], with defined-ness in a boolean beside it. The object slot
 * is only used for values that are not numbers.
 */
public final class VarStore {
    // The global name-to-slot table.
    private static final Map<String, Integer> IDS = new HashMap<>();
    /**
     * Next slot to hand out. Slots start at zero and are never removed or reused, so a name keeps
     * its slot for the life of the process.
     */
    private static int nextId = 0;

    /** The integer slot for a variable name, assigned on first sight. */
    public static synchronized int id(String name) {
        Integer i = IDS.get(name);
        if (i == null) {
            // A new name takes the counter's current value, so names get 0, 1, 2 in first-sight
            // order.
            i = nextId++;
            IDS.put(name, i);
        }
        return i;
    }

    // The values themselves. The arrays grow as higher slots are written, and reading a slot this
    // store has never seen reports undefined.
    private double[] num = new double[256];
    private Object[] obj = new Object[256];
    private boolean[] def = new boolean[256];

    /**
     * Grows all three arrays together so they always share one length, which becomes the larger of
     * id + 1 and double the old length. Example: length 256 with id 300 gives 512, while id 600
     * gives 601.
     */
    private void ensure(int id) {
        if (id >= num.length) {
            int n = Math.max(id + 1, num.length * 2);
            num = Arrays.copyOf(num, n);
            obj = Arrays.copyOf(obj, n);
            def = Arrays.copyOf(def, n);
        }
    }

    /** Whether this variable has been written since the last clear. */
    public boolean isDefined(int id) {
        // Slots past the arrays were never written in this store, so they count as undefined
        // without growing anything.
        return id < def.length && def[id];
    }

    /** The variable as a number; undefined or non-numeric values read as zero. */
    public double getNum(int id) {
        if (id >= def.length || !def[id]) {
            return 0;
        }
        // A set object entry marks a non-number, which reads as 0 here.
        return obj[id] != null ? 0 : num[id];
    }

    /** The variable as an object, a number goes out as a Double, anything else as itself. */
    public Object getObj(int id) {
        if (id >= def.length || !def[id]) {
            // Undefined reads as the boxed 0.0, matching getNum, so callers never get null for a
            // missing variable.
            return 0.0;
        }
        return obj[id] != null ? obj[id] : Double.valueOf(num[id]);
    }

    /** Write a number, the primitive path, no boxing anywhere. */
    public void setNum(int id, double v) {
        ensure(id);
        num[id] = v;
        // Clearing obj marks the slot numeric again after an earlier setObj stored a non-number.
        obj[id] = null;
        def[id] = true;
    }

    /** Write a value that may not be a number. Any Number lands in the primitive slot, everything
     *  else takes an object slot. */
    public void setObj(int id, Object v) {
        ensure(id);
        if (v instanceof Double d) {
            num[id] = d;
            obj[id] = null;
        } else if (v instanceof Number n) {
            num[id] = n.doubleValue();
            obj[id] = null;
        } else {
            obj[id] = v;
            num[id] = 0;
        }
        def[id] = true;
    }

    /** Forget every value, keeping the allocated arrays. */
    public void clear() {
        // num is left as it was; with def false those stale numbers are never read, and the next
        // write overwrites them.
        Arrays.fill(def, false);
        Arrays.fill(obj, null);
    }
}
