/*
 * Lets a render state remember which living entity it was built for and the partial tick used.
 */
package com.welvalix.freshaction.render;

import net.minecraft.world.entity.LivingEntity;

/**
 * Carries the entity a render state was built for and the partial tick it was built with.
 */
public interface FreshRenderState {
    LivingEntity freshaction$entity();

    float freshaction$partialTick();

    void freshaction$setSource(LivingEntity entity, float partialTick);
}
