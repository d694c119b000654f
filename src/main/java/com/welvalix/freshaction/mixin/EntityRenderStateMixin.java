/*
 * Adds a source living entity and a partial tick to every EntityRenderState and exposes them
 * through FreshRenderState. Both fields hold whatever freshaction$setSource last stored; until it
 * is called, the entity is null and the tick is 0, so readers must check for null.
 */
package com.welvalix.freshaction.mixin;

import com.welvalix.freshaction.render.FreshRenderState;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/** Carries the source entity + partial tick on every {@link EntityRenderState}. */
@Mixin(EntityRenderState.class)
public abstract class EntityRenderStateMixin implements FreshRenderState {

    @Unique private LivingEntity freshaction$entity;
    @Unique private float freshaction$partialTick;

    @Override
    public LivingEntity freshaction$entity() {
        return this.freshaction$entity;
    }

    @Override
    public float freshaction$partialTick() {
        return this.freshaction$partialTick;
    }

    @Override
    public void freshaction$setSource(LivingEntity entity, float partialTick) {
        this.freshaction$entity = entity;
        this.freshaction$partialTick = partialTick;
    }
}
