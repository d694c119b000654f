// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.LivingEntity (only what the mod and the stand-in host use).
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/** Plain living state: health, equipment, item use, swing, body and head rotations. */
public abstract class LivingEntity extends Entity {
    private final Map<EquipmentSlot, ItemStack> items = new EnumMap<>(EquipmentSlot.class);
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
    public boolean swinging;
    public InteractionHand swingingArm;
    public int swingTime;
    public float attackAnim;
    public float oAttackAnim;
    public int hurtTime;
    public int deathTime;
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    private ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    private boolean usingItem;
    private boolean autoSpinAttack;
    private Direction bedOrientation;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    /** One game tick: previous rotations, item use countdown and the six-tick swing. */
    @Override
    public void tick() {
        super.tick();
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        oAttackAnim = attackAnim;
        if (usingItem && --useItemRemaining <= 0) stopUsingItem();
        // The swing always lasts six ticks here; in Minecraft the length changes with effects such
        // as haste and mining fatigue.
        if (swinging && ++swingTime >= 6) {
            swingTime = 0;
            swinging = false;
        }
        attackAnim = swinging ? swingTime / 6.0F : 0.0F;
    }

    public void swing(InteractionHand hand) {
        swingTime = 0;
        swinging = true;
        swingingArm = hand;
    }

    public float getAttackAnim(float partialTick) {
        float d = attackAnim - oAttackAnim;
        if (d < 0.0F) d++;
        return oAttackAnim + d * partialTick;
    }

    public abstract HumanoidArm getMainArm();

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return items.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        items.put(slot, stack);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    /** Starts using the stack in the hand for its use duration. */
    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || usingItem) return;
        useItem = stack;
        useItemRemaining = stack.getUseDuration(this);
        usedHand = hand;
        usingItem = true;
    }

    public void stopUsingItem() {
        usingItem = false;
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
    }

    public boolean isUsingItem() {
        return usingItem;
    }

    public ItemStack getUseItem() {
        return useItem;
    }

    public InteractionHand getUsedItemHand() {
        return usedHand;
    }

    public int getUseItemRemainingTicks() {
        return useItemRemaining;
    }

    public int getTicksUsingItem() {
        return usingItem ? useItem.getUseDuration(this) - useItemRemaining : 0;
    }

    public boolean isBlocking() {
        return usingItem && useItem.getUseAnimation() == UseAnim.BLOCK;
    }

    /**
     * Health and maximum health are fixed at 20 in this stub; Minecraft reads them from the
     * entity's data and attributes.
     */
    public float getHealth() {
        return 20.0F;
    }

    public float getMaxHealth() {
        return 20.0F;
    }

    /**
     * Always true here; in Minecraft a removed entity or one without health is not alive.
     */
    public boolean isAlive() {
        return true;
    }

    /** No scale attribute here: always full size. */
    public float getScale() {
        return 1.0F;
    }

    public boolean isBaby() {
        return false;
    }

    public boolean isFallFlying() {
        return false;
    }

    public boolean isAutoSpinAttack() {
        return autoSpinAttack;
    }

    public void setAutoSpinAttack(boolean autoSpinAttack) {
        this.autoSpinAttack = autoSpinAttack;
    }

    /** In a block tagged climbable, such as a ladder. */
    public boolean onClimbable() {
        return !isSpectator() && level().getBlockState(blockPosition()).is(BlockTags.CLIMBABLE);
    }

    public boolean isSleeping() {
        return hasPose(Pose.SLEEPING);
    }

    /** Lies down in a bed whose head faces the direction (the level holds no bed blocks). */
    public void startSleeping(Direction bedFacing) {
        setPose(Pose.SLEEPING);
        bedOrientation = bedFacing;
    }

    /** The facing of the bed slept in, or null. */
    public Direction getBedOrientation() {
        return isSleeping() ? bedOrientation : null;
    }
}
