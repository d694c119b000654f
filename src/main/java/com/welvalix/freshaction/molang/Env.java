/*
 * Mutable context handed to every Expr.eval, holding the entity, its EntityState, timing values,
 * the render-controller arrays in scope, scratch variable stores and control-flow flags, with a
 * return value that defaults to 0.0. vars() reads state.vars, so state must be set before any
 * variable lookup.
 */
package com.welvalix.freshaction.molang;

import com.welvalix.freshaction.runtime.EntityState;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

/**
 * Molang evaluation environment.
 */
public final class Env {

    public LivingEntity entity;
    public EntityState state;
    public float partialTick;
    public boolean attached;
    public double animTime;
    public double deltaTime;
    public double stateTime;
    public double thisValue; // value of `this`
    public boolean anyFinished;
    public boolean allFinished;

    // Render-controller arrays in scope.
    public Map<String, List<Expr>> arrays;

    // scratch stores
    public final VarStore temps = new VarStore();
    public final VarStore context = new VarStore();

    // control-flow flags
    public boolean ret, brk, cont;
    public Object retVal = 0.0;

    public VarStore vars() {
        return state.vars;
    }
}
