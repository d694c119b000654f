// Stand-in for the optional Exposure camera mod's camera item (only what FreshAction reflects on, plus the mod's command).
package io.github.exposure.item;

import io.github.exposure.camera.CameraHolder;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class CameraItem extends Item {
    public static final DataComponentType<Boolean> SELFIE = new DataComponentType<>("exposure_selfie");
    public static final CameraItem CAMERA = Registry.register(BuiltInRegistries.ITEM, "exposure:camera",
            new CameraItem(new Item.Properties()));

    public CameraItem(Properties properties) {
        super(properties);
    }

    public Boolean isInSelfieMode(ItemStack stack) {
        return Boolean.TRUE.equals(stack.get(SELFIE));
    }

    /** The mod's command: {@code main|off [selfie]} raises the camera held in that hand, {@code stop} lowers it. */
    public static String command(LivingEntity entity, String[] args) {
        if (!(entity instanceof CameraHolder holder)) return "not a player";
        if (args[0].equals("stop")) {
            holder.exposure$raise(null);
            return "camera lowered";
        }
        InteractionHand hand = args[0].equals("off") ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        ItemStack stack = entity.getItemInHand(hand);
        if (!stack.is(CAMERA)) return "no camera in that hand";
        stack.set(SELFIE, args.length > 1 && args[1].equals("selfie"));
        holder.exposure$raise(hand);
        return "camera raised" + (CAMERA.isInSelfieMode(stack) ? " in selfie mode" : "");
    }
}
