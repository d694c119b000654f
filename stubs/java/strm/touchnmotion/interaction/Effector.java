// Stand-in for the optional Touch'n'Motion mod's strm.touchnmotion.interaction.Effector (only what FreshAction reflects on).
package strm.touchnmotion.interaction;

public enum Effector {
    RIGHT_ARM, LEFT_ARM, HEAD
}
