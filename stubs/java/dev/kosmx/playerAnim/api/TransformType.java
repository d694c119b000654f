// Stand-in for the optional Player Animator mod's dev.kosmx.playerAnim.api.TransformType (only what FreshAction reflects on).
package dev.kosmx.playerAnim.api;

public enum TransformType {
    ROTATION, POSITION
}
