// Stand-in for the optional riding mod's dev.horsingaround.client.render.SaddleMotion (only what FreshAction reflects on).
package dev.horsingaround.client.render;

/** How far the saddle is lifted; synthetic when the mod made the lift up rather than the horse model. */
public class SaddleMotion {
    public float lift;
    public boolean synthetic;
}
