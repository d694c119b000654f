// Stand-in for the optional part-animation mod's attachable context (only what FreshAction reflects on).
package io.github.partanim.core.attachable;

import net.minecraft.client.model.EntityModel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** What is being drawn: the item in a slot of an entity, in third person, on a model's arm. */
public class AttachableContext {
    ItemStack stack = ItemStack.EMPTY;

    public AttachableContext() {
    }

    public void beginThirdPerson(LivingEntity entity, EquipmentSlot slot, HumanoidArm arm, EntityModel<?> model) {
        this.stack = entity.getItemBySlot(slot);
    }

    public void end() {
        stack = ItemStack.EMPTY;
    }
}
