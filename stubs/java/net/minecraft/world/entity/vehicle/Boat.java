// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.vehicle.Boat (only what the mod and the stand-in host use).
package net.minecraft.world.entity.vehicle;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** A boat: its wood and paddles that turn while the host says they row. */
public class Boat extends Entity {
    /** How far a rowing paddle turns in one tick, in radians. */
    private static final float PADDLE_STEP = (float) (Math.PI / 8);

    private final boolean[] paddleState = new boolean[2];
    private final float[] paddlePositions = new float[2];
    private Type variant = Type.OAK;

    public Boat(EntityType<? extends Boat> type, Level level) {
        super(type, level);
    }

    /** One tick: each rowing paddle turns a step, an idle one rests at 0. */
    @Override
    public void tick() {
        super.tick();
        for (int i = 0; i < 2; i++) paddlePositions[i] = paddleState[i] ? paddlePositions[i] + PADDLE_STEP : 0.0F;
    }

    public void setPaddleState(boolean left, boolean right) {
        paddleState[0] = left;
        paddleState[1] = right;
    }

    public boolean getPaddleState(int side) {
        return paddleState[side];
    }

    /** The paddle's turn between the last two ticks; 0 while it does not row. */
    public float getRowingTime(int side, float partialTick) {
        return paddleState[side] ? Mth.lerp(partialTick, paddlePositions[side] - PADDLE_STEP, paddlePositions[side]) : 0.0F;
    }

    /** The first passenger steers when it is living. */
    public LivingEntity getControllingPassenger() {
        return getPassengers().isEmpty() ? null : getPassengers().get(0) instanceof LivingEntity l ? l : null;
    }

    public Type getVariant() {
        return variant;
    }

    public void setVariant(Type variant) {
        this.variant = variant;
    }

    public int getHurtTime() {
        return 0;
    }

    public int getHurtDir() {
        return 1;
    }

    public float getDamage() {
        return 0.0F;
    }

    public float getBubbleAngle(float partialTick) {
        return 0.0F;
    }

    public boolean isUnderWater() {
        return false;
    }

    public enum Type {
        OAK, SPRUCE, BIRCH, JUNGLE, ACACIA, CHERRY, DARK_OAK, MANGROVE, BAMBOO
    }
}
