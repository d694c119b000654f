// Stand-in for the optional part-animation mod's interface that its mixin adds to model parts.
package io.github.partanim.client;

public interface PartAnimated {
    void partanim$set(VirtualPartAnimation animation);
}
