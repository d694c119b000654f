// Stand-in for the optional Touch'n'Motion mod's eased value (only what FreshAction reflects on).
package strm.touchnmotion.util;

public class Spring {
    public float value;
}
