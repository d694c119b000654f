// Stand-in for the optional Sword Blocking Mechanics mod's blocking state and command (the stand-in's own, no member FreshAction reads).
package fuzs.swordblockingmechanics;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class SwordBlockingMechanics {
    private static final Set<LivingEntity> BLOCKING = Collections.newSetFromMap(new WeakHashMap<>());

    private SwordBlockingMechanics() {
    }

    /** Blocking with this stack: a sword in the main hand while the entity blocks. */
    public static boolean isBlocking(LivingEntity entity, ItemStack stack) {
        return BLOCKING.contains(entity) && stack.is(ItemTags.SWORDS) && stack == entity.getMainHandItem();
    }

    /** The mod's command: {@code on} raises the main-hand sword to block, {@code off} lowers it. */
    public static String command(LivingEntity entity, String[] args) {
        if (args[0].equals("on")) BLOCKING.add(entity);
        else BLOCKING.remove(entity);
        return BLOCKING.contains(entity) ? "blocking" : "not blocking";
    }
}
