// Stand-in for the optional Emotes mod's interface that its mixin adds to model parts (the extra matrix of a bent limb).
package io.github.emotes.api;

public interface ExtraHolder {
    void emotes$setExtra(Mat4 extra);
}
